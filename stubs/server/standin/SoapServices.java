/*
 * Stand-in backend (test only): the GetServices SOAP operation (SaleService.asmx), answered from
 * the seed's "sales" catalog: each catalog item becomes a Service (ID, Name, Price, OnlinePrice,
 * TaxRate, CategoryID, Count); ServiceCategoryIDs, when sent, keeps only those categories.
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

    static JsonArray services(StandInBackend backend, Document request) {
        Set<String> categories = new HashSet<>();
        NodeList ids = request.getElementsByTagNameNS("*", "ServiceCategoryIDs");
        if (ids.getLength() > 0) {
            NodeList ints = ((org.w3c.dom.Element) ids.item(0)).getElementsByTagNameNS("*", "int");
            for (int i = 0; i < ints.getLength(); i++) {
                categories.add(ints.item(i).getTextContent().trim());
            }
        }
        JsonArray services = new JsonArray();
        for (JsonElement e : backend.data.getAsJsonObject("sales").getAsJsonArray("catalog")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject item = entry.getAsJsonObject("entry").getAsJsonObject("item");
            String categoryId = entry.get("categoryId").getAsString();
            if (item == null || (!categories.isEmpty() && !categories.contains(categoryId))) {
                continue;
            }
            JsonObject service = new JsonObject();
            service.add("ID", item.get("id"));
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
}
