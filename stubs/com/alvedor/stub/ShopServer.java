/*
 * Serves the app's /api/ calls on a local HTTP server from a JSON data file, and hands /gateway/
 * calls to PaymentGateway; the cart, applied coupon, tip and placed orders are shared static
 * state. start() must run first: each call reloads the file and resets that state, but the server
 * is created only once. Every /api/ call other than login needs the bearer token issued by the
 * latest login, or it gets a 401. Cart totals apply the store offer to the sub total, then the
 * coupon to what remains, then each tax to that discounted amount, then add the delivery charge
 * and tip, and finally subtract reward points, capped at the total.
 */
package com.alvedor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the shop's server, not the real one: answers the app's ApiService calls on
 * 127.0.0.1:8089 (ApiClient.BASE_URL) from the data file stubs/shop.json. It keeps the customer's
 * cart, coupon, tip and orders in memory and computes every amount from that data.
 */
public class ShopServer {

    public static final int PORT = 8089;
    /** The clock the timeslots are built against; tests may fix it. */
    public static Clock clock;
    public static final List<JsonObject> orders = new ArrayList<>();
    /** The data file as loaded; tests may change it before the app asks. */
    public static JsonObject data;

    private static HttpServer server;
    private static String token;
    /** The applied coupon from the data file, or null. */
    private static JsonObject coupon;
    private static double tip;

    /** Starts the server once and (re)loads the data file, so every caller begins from it. */
    public static synchronized void start() throws IOException {
        try (FileReader reader = new FileReader("stubs/shop.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        clock = Clock.systemDefaultZone();
        token = null;
        coupon = null;
        tip = 0;
        orders.clear();
        PaymentGateway.approve = false;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/api/", ShopServer::handle);
            server.createContext("/gateway/", PaymentGateway::handle);
            server.start();
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (path.equals("login")) {
            token = UUID.randomUUID().toString();
            JsonObject answer = ok();
            answer.addProperty("token", token);
            answer.add("customer_id", customer().get("id"));
            answer.add("store", store());
            send(exchange, 200, answer);
        } else if (token == null || auth == null || !auth.replaceFirst("^Bearer ", "").equals(token)) {
            send(exchange, 401, failure("Please sign in again"));
        } else {
            send(exchange, 200, answer(path, p));
        }
    }

    private static JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "cart":
                return cartAnswer(p);
            case "cart/update":
            case "cart/remove":
                for (Iterator<JsonElement> it = customer().getAsJsonArray("cart").iterator(); it.hasNext(); ) {
                    JsonObject item = it.next().getAsJsonObject();
                    if (item.get("id").getAsString().equals(p.get("item_id"))) {
                        int quantity = path.equals("cart/update") ? item.get("quantity").getAsInt() + Integer.parseInt(p.get("quantity")) : 0;
                        item.addProperty("quantity", quantity);
                        if (quantity <= 0) {
                            it.remove();
                        }
                    }
                }
                return cartAnswer(p);
            case "coupon/apply":
                for (JsonElement c : data.getAsJsonArray("coupons")) {
                    if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(p.get("coupon_code"))) {
                        coupon = c.getAsJsonObject();
                        return cartAnswer(p);
                    }
                }
                return failure("Invalid coupon code");
            case "coupon/remove":
                coupon = null;
                return cartAnswer(p);
            case "addresses": {
                JsonObject answer = ok();
                answer.add("addresses", customer().get("addresses"));
                return answer;
            }
            case "timeslots": {
                JsonObject answer = ok();
                answer.add("timeslots", timeslots());
                return answer;
            }
            case "orders":
                return placeOrder(p);
            default:
                return failure("Unknown call " + path);
        }
    }

    /** The cart with its totals; the tip is kept from the last call that sent one. */
    private static JsonObject cart(Map<String, String> p) {
        JsonObject store = store();
        if (p.containsKey("tip")) {
            tip = Double.parseDouble(p.get("tip"));
        }
        JsonArray items = new JsonArray();
        double subTotal = 0;
        for (JsonElement e : customer().getAsJsonArray("cart")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            subTotal += item.get("price").getAsDouble() * item.get("quantity").getAsInt();
            item.addProperty("price", money(item.get("price").getAsDouble()));
            items.add(item);
        }
        JsonObject cart = new JsonObject();
        cart.add("items", items);
        cart.addProperty("sub_total", money(subTotal));
        double offer = round(subTotal * store.get("offer_percent").getAsDouble() / 100);
        double total = subTotal - offer;
        if (offer > 0) {
            cart.addProperty("offer_discount", money(offer));
        }
        if (coupon != null) {
            double discount = round(total * coupon.get("percent").getAsDouble() / 100);
            cart.add("coupon_code", coupon.get("code"));
            cart.addProperty("coupon_discount", money(discount));
            total -= discount;
        }
        JsonArray taxes = new JsonArray();
        double taxable = total;
        for (JsonElement t : store.getAsJsonArray("taxes")) {
            double amount = round(taxable * t.getAsJsonObject().get("percent").getAsDouble() / 100);
            JsonObject tax = new JsonObject();
            tax.addProperty("name", t.getAsJsonObject().get("name").getAsString());
            tax.addProperty("amount", money(amount));
            taxes.add(tax);
            total += amount;
        }
        cart.add("tax", taxes);
        String orderType = p.getOrDefault("order_type", "delivery");
        cart.addProperty("delivery_type", orderType);
        if (orderType.equals("delivery")) {
            double charge = store.get("delivery_charge").getAsDouble();
            cart.addProperty("delivery_charges", money(charge));
            total += charge;
        }
        if (tip > 0) {
            cart.addProperty("order_tip", money(tip));
            total += tip;
        }
        int points = customer().get("reward_points").getAsInt();
        if (points > 0) {
            cart.addProperty("reward_points", points);
            if ("1".equals(p.get("use_reward_points"))) {
                double usage = Math.min(round(points * store.get("reward_point_value").getAsDouble()), total);
                cart.addProperty("reward_usage", money(usage));
                total -= usage;
            }
        }
        cart.addProperty("total", round(total));
        return cart;
    }

    private static JsonObject cartAnswer(Map<String, String> p) {
        JsonObject answer = ok();
        answer.add("cart", cart(p));
        return answer;
    }

    /** Days from today on; a closed day, or a slot that starts within the lead time, is disabled. */
    private static JsonArray timeslots() {
        JsonObject schedule = data.getAsJsonObject("schedule");
        LocalDateTime earliest = LocalDateTime.now(clock).plusMinutes(schedule.get("lead_minutes").getAsInt());
        JsonArray days = new JsonArray();
        for (int d = 0; d < schedule.get("days").getAsInt(); d++) {
            LocalDate date = LocalDate.now(clock).plusDays(d);
            boolean closed = schedule.getAsJsonArray("closed").toString().contains(date.getDayOfWeek().name());
            boolean allDisabled = true;
            JsonArray slots = new JsonArray();
            for (JsonElement s : schedule.getAsJsonArray("slots")) {
                JsonObject slot = new JsonObject();
                slot.add("start_time", s.getAsJsonArray().get(0));
                slot.add("end_time", s.getAsJsonArray().get(1));
                boolean disable = closed || date.atTime(LocalTime.parse(s.getAsJsonArray().get(0).getAsString())).isBefore(earliest);
                slot.addProperty("disable", disable);
                allDisabled &= disable;
                slots.add(slot);
            }
            JsonObject day = new JsonObject();
            day.addProperty("date", date.toString());
            day.addProperty("disable", allDisabled);
            day.add("slots", slots);
            days.add(day);
        }
        return days;
    }

    /**
     * Creates the order from the cart and what the app sent, then empties the cart. A card
     * gateway's order needs a token that the gateway issued.
     */
    private static JsonObject placeOrder(Map<String, String> p) {
        JsonObject cart = cart(p);
        if (cart.getAsJsonArray("items").size() == 0) {
            return failure("Your cart is empty");
        }
        String gateway = p.get("payment_gateway");
        if (!gateway.equals("cod") && !PaymentGateway.redeem(p.get("token"))) {
            return failure("Payment was not confirmed");
        }
        JsonObject order = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            order.addProperty(e.getKey(), e.getValue());
        }
        order.addProperty("id", 1001 + orders.size());
        order.add("items", cart.get("items"));
        JsonArray totals = new JsonArray();
        String[][] names = {{"sub_total", "Sub total"}, {"offer_discount", "Offer discount"}, {"coupon_discount", "Coupon discount"},
                {"delivery_charges", "Delivery charges"}, {"order_tip", "Tip"}, {"reward_usage", "Reward usage"}};
        for (String[] name : names) {
            if (cart.has(name[0])) {
                totals.add(total(name[1], cart.get(name[0]).getAsString()));
            }
        }
        for (JsonElement t : cart.getAsJsonArray("tax")) {
            totals.add(total(t.getAsJsonObject().get("name").getAsString(), t.getAsJsonObject().get("amount").getAsString()));
        }
        totals.add(total("Total", money(cart.get("total").getAsDouble())));
        order.add("order_totals", totals);
        orders.add(order);
        customer().add("cart", new JsonArray());
        coupon = null;
        tip = 0;
        JsonObject answer = ok();
        answer.add("order", order);
        return answer;
    }

    private static JsonObject total(String name, String amount) {
        JsonObject total = new JsonObject();
        total.addProperty("name", name);
        total.addProperty("amount", amount);
        return total;
    }

    private static JsonObject store() {
        return data.getAsJsonObject("store");
    }

    private static JsonObject customer() {
        return data.getAsJsonObject("customer");
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    /** The query string and a form body, decoded. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
