package com.alvedor.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Stripe and Paystack token endpoints, not the real gateways: served by
 * ShopServer under /gateway/NAME/tokens (ApiClient.GATEWAY_URL). As a billing stand-in it declines
 * every card unless a test's own call sets approve; an approved card gets a one-time token, which
 * ShopServer redeems when the order is placed.
 */
public class PaymentGateway {

    public static boolean approve;
    private static final Set<String> issued = new HashSet<>();

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = ShopServer.params(exchange);
        String gateway = exchange.getRequestURI().getPath().split("/")[2];
        // Any non-empty card_number passes here, with no check of its digits, expiry or security
        // code, whereas Stripe and Paystack reject a card number that is not valid.
        if (!approve || p.getOrDefault("card_number", "").isEmpty() || Double.parseDouble(p.get("amount")) <= 0) {
            ShopServer.send(exchange, 200, ShopServer.failure("Your card was declined"));
            return;
        }
        String token = gateway + "_tok_" + UUID.randomUUID();
        issued.add(token);
        JsonObject answer = ShopServer.ok();
        answer.addProperty("token", token);
        answer.addProperty("token_type", "card");
        ShopServer.send(exchange, 200, answer);
    }

    static synchronized boolean redeem(String token) {
        return token != null && issued.remove(token);
    }
}
