/*
 * Stand-in backend (test only): the GetServices SOAP operation (SaleService.asmx), answered from
 * the seed's "sales" catalog: each catalog item becomes a Service (ID, ProductID: the id the cart
 * takes, Name, Price, OnlinePrice, TaxRate, CategoryID, Count); ServiceCategoryIDs, when sent,
 * keeps only those categories, and ClassID only the items that pay for that class's or workshop's
 * program.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.util.HashSet;
import java.util.Set;

final class SoapServices {

    private SoapServices() {
    }

    static JsonArray services(StandInBackend backend, JsonObject site, Document request) {
        Set<String> categories = new HashSet<>();
        NodeList ids = request.getElementsByTagNameNS("*", "ServiceCategoryIDs");
        if (ids.getLength() > 0) {
            NodeList ints = ((org.w3c.dom.Element) ids.item(0)).getElementsByTagNameNS("*", "int");
            for (int i = 0; i < ints.getLength(); i++) {
                categories.add(ints.item(i).getTextContent().trim());
            }
        }
        String classId = SoapApi.text(request, "ClassID");
        JsonElement program = classId != null ? program(backend, site, Integer.parseInt(classId)) : null;
        JsonArray services = new JsonArray();
        for (JsonElement e : backend.data.getAsJsonObject("sales").getAsJsonArray("catalog")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject item = entry.getAsJsonObject("entry").getAsJsonObject("item");
            String categoryId = entry.get("categoryId").getAsString();
            if (item == null || (!categories.isEmpty() && !categories.contains(categoryId))
                    || (classId != null && !paysFor(entry.getAsJsonObject("entry"), program))) {
                continue;
            }
            JsonObject service = new JsonObject();
            service.add("ID", item.get("id"));
            service.add("ProductID", item.get("id"));
            service.add("Name", item.get("name"));
            service.add("Price", item.get("salePrice"));
            service.add("OnlinePrice", item.get("salePrice"));
            service.add("TaxRate", item.get("taxRate"));
            service.addProperty("CategoryID", categoryId);
            service.add("Count", item.get("sessionCount"));
            services.add(service);
        }
        return services;
    }

    /** The program of the site's class or the workshop of that ID, or null for neither. */
    static JsonElement program(StandInBackend backend, JsonObject site, int classId) {
        JsonObject schedule = StandInBackend.find(site.getAsJsonArray("classes"), "ID", String.valueOf(classId / 1000));
        JsonObject workshop = StandInBackend.find(backend.data.getAsJsonObject("bookings").getAsJsonArray("workshops"),
                "ID", String.valueOf(classId));
        return schedule != null ? schedule.get("ProgramID") : workshop != null ? workshop.get("ProgramID") : null;
    }

    /** Whether the catalog entry (an item, or a package of items) pays for the program. */
    static boolean paysFor(JsonObject entry, JsonElement program) {
        JsonArray items = new JsonArray();
        if (entry.has("item")) {
            items.add(entry.get("item"));
        } else {
            items.addAll(entry.getAsJsonObject("package").getAsJsonArray("items"));
        }
        for (JsonElement item : items) {
            if (program != null && program.equals(item.getAsJsonObject().get("programId"))) {
                return true;
            }
        }
        return false;
    }
}
