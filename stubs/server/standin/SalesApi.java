/*
 * Stand-in backend (test only): the sales (POS) JSON API under /sales/sites/{siteId}/, at the paths
 * SalesUrls builds and in the JSON of com.galrelor.android.api.sales.model.*:
 *   GET  paymentconfiguration, paymentmethods[/{id}]   the member's stored methods and the site's
 *                                accepted card types;  POST paymentmethods/creditcards  stores a card
 *                                (only its type, last four digits and expiry);  DELETE paymentmethods/{id}
 *   POST catalogfeeds[/categories/{id}]   a feed reference over the site's catalog (by category;
 *                                with $filter "classId eq N", what pays for the program of that class
 *                                or workshop); a contract starting on the purchase date starts today;
 *   POST catalogfeeds/appointments        the same over the items sold for the searched session type
 *                                ("appointment_items", not in the browsable catalog);
 *   GET  catalogfeeds/{feedId}?skip&take  "Pending" on the first poll, then the page
 *   GET|DELETE cart;  POST cart/items[/{id}];  POST|PUT cart/packages;  POST|PUT cart/payments;
 *   DELETE cart/payments/{id};  POST cart/discounts;  DELETE cart/discounts/{id};
 *   PUT  cart/contracts/{id}/signature   keeps that the contract is signed
 *   POST cart/checkout           records the purchase (what was paid, tax included) and the pass it
 *                                grants for its program (into the "account" purchases and client
 *                                services), then empties the cart
 * A card is refused without its number or expiry date.
 * Items are priced and taxed as the seed's catalog sells them. The cart's subtotal, tax and total are worked out from its items on every read. Nothing is charged.
 * Every call needs a member's "Authorization: Bearer" token.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SalesApi extends StandInBackend.Api {

    private static final Pattern SITE = Pattern.compile("^/sales/sites/(\\d+)/(.*)$");

    /** Feed id to its items; a feed answers "Pending" once before its page. */
    private final Map<String, JsonArray> feeds = new HashMap<>();
    private final Map<String, Boolean> polled = new HashMap<>();
    /** The open cart of each member (by user id). */
    private final Map<Integer, JsonObject> carts = new HashMap<>();

    SalesApi(StandInBackend backend) {
        super(backend);
    }

    @Override
    Reply answer(HttpExchange ex, String method, String path, String body) throws Exception {
        Matcher m = SITE.matcher(path);
        StandInBackend.Grant grant = backend.bearer(ex);
        if (!m.matches()) {
            return super.answer(ex, method, path, body);
        } else if (grant == null || grant.userId == null) {
            return error(401, "no member token");
        }
        JsonObject sales = backend.data.getAsJsonObject("sales");
        JsonObject member = backend.memberById(grant.userId);
        JsonArray methods = member.has("payment_methods") ? member.getAsJsonArray("payment_methods") : new JsonArray();
        member.add("payment_methods", methods);
        String route = method + " " + m.group(2);
        JsonObject cart = carts.computeIfAbsent(grant.userId, k -> newCart());

        if (route.equals("GET paymentconfiguration")) {
            JsonObject config = new JsonObject();
            config.add("paymentMethods", methods);
            JsonObject rules = new JsonObject();
            rules.add("creditCardTypesAccepted", sales.get("card_types_accepted"));
            config.add("creditCardRules", rules);
            config.addProperty("taxInclusivePricing", false);
            return json(200, config);
        } else if (route.equals("GET paymentmethods")) {
            return json(200, methods);
        } else if (route.equals("POST paymentmethods/creditcards")) {
            return addCard(methods, JsonParser.parseString(body).getAsJsonObject());
        } else if (route.matches("(GET|DELETE) paymentmethods/[^/]+")) {
            JsonObject found = StandInBackend.find(methods, "id", last(path));
            if (found == null) {
                return error(404, "no payment method " + last(path));
            }
            if (method.equals("DELETE")) {
                methods.remove(found);
                return json(200, "{}");
            }
            return json(200, found);
        } else if (route.equals("POST catalogfeeds") || route.matches("POST catalogfeeds/categories/\\d+")) {
            Matcher forClass = Pattern.compile("classId eq (\\d+)").matcher(query(ex).getOrDefault("$filter", ""));
            JsonElement program = forClass.matches()
                    ? SoapServices.program(backend, backend.site(Integer.parseInt(m.group(1))), Integer.parseInt(forClass.group(1)))
                    : null;
            JsonArray items = new JsonArray();
            for (JsonElement e : sales.getAsJsonArray("catalog")) {
                JsonObject entry = e.getAsJsonObject().getAsJsonObject("entry");
                if ((!route.contains("categories") || last(path).equals(e.getAsJsonObject().get("categoryId").getAsString()))
                        && (!forClass.matches() || SoapServices.paysFor(entry, program))) {
                    items.add(startingToday(entry));
                }
            }
            return newFeed(items);
        } else if (route.equals("POST catalogfeeds/appointments")) {
            // The appointment search: the items sold for the searched session type.
            JsonElement sessionType = JsonParser.parseString(body).getAsJsonObject().get("sessionTypeId");
            JsonArray items = new JsonArray();
            for (JsonElement e : sales.getAsJsonArray("appointment_items")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.getAsJsonArray("sessionTypeIds").contains(sessionType)) {
                    items.add(entry.get("entry"));
                }
            }
            return newFeed(items);
        } else if (route.matches("GET catalogfeeds/[^/]+")) {
            return feedPage(last(path), query(ex));
        } else if (route.equals("GET cart")) {
            return json(200, priced(cart));
        } else if (route.equals("DELETE cart")) {
            carts.remove(grant.userId);
            return json(200, "{}");
        } else if (route.equals("POST cart/items")) {
            // The item is priced (and taxed) as the catalog sells it, not as the app sends it.
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            JsonObject entry = sent.has("id") ? catalogItem(sales, sent.get("id").getAsString()) : null;
            JsonObject cartItem = new JsonObject();
            cartItem.addProperty("id", String.valueOf(backend.nextId()));
            cartItem.add("item", entry != null ? entry : sent);
            cart.getAsJsonArray("items").add(cartItem);
            return json(200, cartItem);
        } else if (route.matches("POST cart/items/[^/]+")) {
            JsonObject entry = catalogItem(sales, last(path));
            if (entry == null) {
                return error(404, "no catalog item " + last(path));
            }
            JsonObject cartItem = new JsonObject();
            cartItem.addProperty("id", String.valueOf(backend.nextId()));
            cartItem.add("item", entry);
            cart.getAsJsonArray("items").add(cartItem);
            return json(200, cartItem);
        } else if (route.matches("(POST|PUT) cart/packages")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject cartPackage = method.equals("PUT") ? request : new JsonObject();
            if (method.equals("POST")) {
                cartPackage.addProperty("id", String.valueOf(backend.nextId()));
                cartPackage.add("catalogPackage", request.get("catalogPackage"));
            }
            cartPackage.add("pricing", packagePricing(sales, cartPackage.getAsJsonObject("catalogPackage")));
            JsonArray packages = cart.getAsJsonArray("packages");
            JsonObject old = StandInBackend.find(packages, "id", cartPackage.get("id").getAsString());
            if (old != null) {
                packages.remove(old);
            } else if (method.equals("PUT")) {
                return error(404, "no package in the cart");
            }
            packages.add(cartPackage);
            return json(200, cartPackage);
        } else if (route.matches("(POST|PUT) cart/payments")) {
            JsonObject payment = JsonParser.parseString(body).getAsJsonObject();
            JsonObject paymentMethod = method.equals("POST") ? payment : payment.getAsJsonObject("paymentMethod");
            BigDecimal amount = method.equals("PUT") ? payment.getAsJsonObject("consumption").get("amount").getAsBigDecimal()
                    : total(cart);
            JsonObject item = new JsonObject();
            item.add("paymentMethod", paymentMethod);
            JsonObject consumption = new JsonObject();
            consumption.addProperty("amount", amount);
            item.add("consumption", consumption);
            JsonArray payments = cart.getAsJsonArray("payments");
            removePayment(payments, paymentMethod.get("id").getAsString());
            payments.add(item);
            return json(200, item);
        } else if (route.matches("DELETE cart/payments/[^/]+")) {
            removePayment(cart.getAsJsonArray("payments"), last(path));
            return json(200, "{}");
        } else if (route.equals("POST cart/discounts")) {
            JsonObject discount = new JsonObject();
            discount.addProperty("id", JsonParser.parseString(body).getAsString());
            cart.getAsJsonArray("discounts").add(discount);
            return json(200, discount);
        } else if (route.matches("DELETE cart/discounts/[^/]+")) {
            cart.getAsJsonArray("discounts").remove(StandInBackend.find(cart.getAsJsonArray("discounts"), "id", last(path)));
            return json(200, "");
        } else if (route.matches("PUT cart/contracts/[^/]+/signature")) {
            String contractId = path.split("/")[path.split("/").length - 2];
            cart.getAsJsonArray("signed_contracts").add(contractId);
            return json(200, "");
        } else if (route.equals("POST cart/checkout")) {
            return checkout(member, cart, grant.userId, m.group(1));
        }
        return super.answer(ex, method, path, body);
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JsonObject newCart() {
        JsonObject cart = new JsonObject();
        cart.addProperty("state", "Open");
        cart.add("items", new JsonArray());
        cart.add("packages", new JsonArray());
        cart.add("payments", new JsonArray());
        cart.add("discounts", new JsonArray());
        cart.add("signed_contracts", new JsonArray());
        return cart;
    }

    /** The item of that id in the catalog or among the items sold for appointments, or null. */
    private static JsonObject catalogItem(JsonObject sales, String id) {
        JsonArray sold = sales.getAsJsonArray("catalog").deepCopy();
        sold.addAll(sales.getAsJsonArray("appointment_items"));
        for (JsonElement e : sold) {
            JsonObject item = e.getAsJsonObject().getAsJsonObject("entry").getAsJsonObject("item");
            if (item != null && item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A cart package's pricing (CartPackage.Pricing) from the catalog package of that name: the
     * asking price, the discount down to its discount price, the tax at its rate, what is paid
     * today and the autopay price.
     */
    private static JsonObject packagePricing(JsonObject sales, JsonObject catalogPackage) {
        JsonObject listed = null;
        for (JsonElement e : sales.getAsJsonArray("catalog")) {
            JsonObject pkg = e.getAsJsonObject().getAsJsonObject("entry").getAsJsonObject("package");
            if (pkg != null && pkg.get("name").equals(catalogPackage.get("name"))) {
                listed = pkg.getAsJsonObject("pricing");
            }
        }
        JsonObject pricing = listed != null ? listed : catalogPackage.getAsJsonObject("pricing");
        BigDecimal asking = pricing.get("basePrice").getAsBigDecimal();
        BigDecimal price = pricing.has("discountPrice") ? pricing.get("discountPrice").getAsBigDecimal() : asking;
        BigDecimal tax = pricing.has("taxRate") ? price.multiply(pricing.get("taxRate").getAsBigDecimal()) : BigDecimal.ZERO;
        tax = tax.setScale(2, RoundingMode.HALF_UP);
        JsonObject out = new JsonObject();
        out.addProperty("askingPrice", asking);
        out.addProperty("discount", asking.subtract(price));
        out.addProperty("tax", tax);
        out.addProperty("purchasingPrice", price.add(tax));
        out.add("autopayPrice", pricing.has("autopayPrice") ? pricing.get("autopayPrice") : pricing.get("basePrice"));
        return out;
    }

    /**
     * The catalog entry as sold today: a contract that starts on the purchase date gets today as
     * its start date.
     */
    private static JsonObject startingToday(JsonObject entry) {
        JsonObject template = entry.has("package") ? entry.getAsJsonObject("package").getAsJsonObject("contractTemplate") : null;
        if (template == null || !"PurchaseDate".equals(template.get("startType").getAsString())) {
            return entry;
        }
        JsonObject sold = entry.deepCopy();
        sold.getAsJsonObject("package").getAsJsonObject("contractTemplate").addProperty("startDate",
                new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(new Date()));
        return sold;
    }

    private static void removePayment(JsonArray payments, String methodId) {
        for (JsonElement p : payments) {
            if (methodId.equals(p.getAsJsonObject().getAsJsonObject("paymentMethod").get("id").getAsString())) {
                payments.remove(p);
                return;
            }
        }
    }

    /** Keeps the items as a new catalog feed and answers its reference. */
    private Reply newFeed(JsonArray items) {
        String feedId = "feed-" + backend.nextId();
        feeds.put(feedId, items);
        JsonObject reference = new JsonObject();
        reference.addProperty("catalogFeedId", feedId);
        reference.addProperty("expiresIn", 300);
        return json(200, reference);
    }

    /** The first poll of a feed is pending; later ones give the items from skip, at most take. */
    private Reply feedPage(String feedId, Map<String, String> query) {
        JsonArray items = feeds.get(feedId);
        if (items == null) {
            return error(404, "no feed " + feedId);
        }
        JsonObject page = new JsonObject();
        if (polled.put(feedId, true) == null) {
            page.addProperty("status", "Pending");
            return json(200, page);
        }
        int skip = Integer.parseInt(query.getOrDefault("skip", "0"));
        int take = Integer.parseInt(query.getOrDefault("take", String.valueOf(items.size())));
        JsonArray slice = new JsonArray();
        for (int i = skip; i < Math.min(items.size(), skip + take); i++) {
            slice.add(items.get(i));
        }
        page.addProperty("status", "Ready");
        page.add("items", slice);
        return json(200, page);
    }

    /** Stores a card as its type, last four digits and expiry; the number itself is not kept. */
    private Reply addCard(JsonArray methods, JsonObject request) {
        String number = request.has("cardNumber") ? request.get("cardNumber").getAsString().replaceAll("\\s", "") : "";
        if (!number.matches("\\d{13,19}")) {
            return error(400, "card number missing or malformed");
        } else if (!request.has("expirationDate")) {
            return error(400, "card expiry date missing");
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", String.valueOf(backend.nextId()));
        card.addProperty("type", "CreditCard");
        card.addProperty("cardType", number.startsWith("4") ? "Visa" : number.matches("3[47].*") ? "AmericanExpress"
                : number.startsWith("5") ? "MasterCard" : number.startsWith("6") ? "Discover" : "");
        card.addProperty("cardLastFour", number.substring(number.length() - 4));
        card.add("expirationDate", request.get("expirationDate"));
        methods.add(card);
        return json(200, card);
    }

    /** Sum of the items' and packages' prices before tax, and their tax at each item's rate. */
    private static BigDecimal[] subtotalAndTax(JsonObject cart) {
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (JsonElement e : cart.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().getAsJsonObject("item");
            BigDecimal price = item.get("salePrice").getAsBigDecimal();
            subtotal = subtotal.add(price);
            if (item.has("taxRate")) {
                tax = tax.add(price.multiply(item.get("taxRate").getAsBigDecimal()));
            }
        }
        for (JsonElement e : cart.getAsJsonArray("packages")) {
            JsonObject pricing = e.getAsJsonObject().getAsJsonObject("pricing");
            subtotal = subtotal.add(pricing.get("askingPrice").getAsBigDecimal().subtract(pricing.get("discount").getAsBigDecimal()));
            tax = tax.add(pricing.get("tax").getAsBigDecimal());
        }
        return new BigDecimal[] {subtotal.setScale(2, RoundingMode.HALF_UP), tax.setScale(2, RoundingMode.HALF_UP)};
    }

    private static BigDecimal total(JsonObject cart) {
        BigDecimal[] st = subtotalAndTax(cart);
        return st[0].add(st[1]);
    }

    /** The cart as the app reads it, with its totals worked out from the items. */
    private static JsonObject priced(JsonObject cart) {
        JsonObject out = cart.deepCopy();
        BigDecimal[] st = subtotalAndTax(cart);
        JsonObject totals = new JsonObject();
        totals.addProperty("subtotal", st[0]);
        totals.addProperty("tax", st[1]);
        totals.addProperty("total", st[0].add(st[1]));
        out.add("totals", totals);
        return out;
    }

    /**
     * Records the purchase and the pass each item grants (its session count, in the program of its
     * program type), when the payments cover the total and every contract is signed; the cart is
     * then emptied.
     */
    private Reply checkout(JsonObject member, JsonObject cart, int userId, String siteId) {
        BigDecimal total = total(cart);
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonElement p : cart.getAsJsonArray("payments")) {
            paid = paid.add(p.getAsJsonObject().getAsJsonObject("consumption").get("amount").getAsBigDecimal());
        }
        if (cart.getAsJsonArray("items").size() + cart.getAsJsonArray("packages").size() == 0) {
            return error(400, "the cart is empty");
        } else if (paid.compareTo(total) != 0) {
            return error(400, "payments " + paid + " do not cover the total " + total);
        }
        for (JsonElement e : cart.getAsJsonArray("packages")) {
            JsonObject cartPackage = e.getAsJsonObject();
            if (cartPackage.getAsJsonObject("catalogPackage").has("contractTemplate")
                    && !cart.getAsJsonArray("signed_contracts").contains(cartPackage.get("id"))) {
                return error(400, "the contract is not signed");
            }
        }
        // Each item bought with what was paid for it: its price and its tax (a package's tax is
        // shared out over its items by their prices).
        JsonArray bought = new JsonArray();
        List<BigDecimal> amounts = new ArrayList<>();
        for (JsonElement e : cart.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().getAsJsonObject("item");
            bought.add(item);
            amounts.add(item.get("salePrice").getAsBigDecimal().multiply(BigDecimal.ONE.add(
                    item.has("taxRate") ? item.get("taxRate").getAsBigDecimal() : BigDecimal.ZERO)));
        }
        for (JsonElement e : cart.getAsJsonArray("packages")) {
            JsonObject pricing = e.getAsJsonObject().getAsJsonObject("pricing");
            BigDecimal net = pricing.get("askingPrice").getAsBigDecimal().subtract(pricing.get("discount").getAsBigDecimal());
            for (JsonElement i : e.getAsJsonObject().getAsJsonObject("catalogPackage").getAsJsonArray("items")) {
                bought.add(i);
                BigDecimal price = i.getAsJsonObject().get("salePrice").getAsBigDecimal();
                amounts.add(net.signum() == 0 ? price
                        : price.add(pricing.get("tax").getAsBigDecimal().multiply(price).divide(net, 2, RoundingMode.HALF_UP)));
            }
        }
        // Recorded where My purchases and My account read them: the client's purchases and passes.
        JsonObject account = backend.data.getAsJsonObject("account");
        String clientId = StandInBackend.find(member.getAsJsonArray("sites"), "site_id", siteId).get("client_id").getAsString();
        for (int b = 0; b < bought.size(); b++) {
            JsonObject item = bought.get(b).getAsJsonObject();
            JsonObject purchase = new JsonObject();
            purchase.addProperty("client_id", clientId);
            purchase.add("Description", item.get("name"));
            purchase.addProperty("AmountPaid", amounts.get(b).setScale(2, RoundingMode.HALF_UP));
            purchase.addProperty("days_ago", 0);
            account.getAsJsonArray("purchases").add(purchase);
            if (item.has("programId") && item.has("sessionCount") && item.get("sessionCount").getAsInt() > 0) {
                JsonObject pass = new JsonObject();
                pass.addProperty("ID", backend.nextId());
                pass.addProperty("client_id", clientId);
                pass.add("program_id", item.get("programId"));
                pass.add("Name", item.get("name"));
                pass.addProperty("paid_days_ago", 0);
                pass.addProperty("expires_in_days", 365);
                pass.add("Count", item.get("sessionCount"));
                pass.add("Remaining", item.get("sessionCount"));
                pass.addProperty("Current", true);
                account.getAsJsonArray("client_services").add(pass);
            }
        }
        carts.remove(userId);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("total", total);
        receipt.add("items", bought);
        return json(200, receipt);
    }
}
