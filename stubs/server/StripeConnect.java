/*
 * Stand-in for Stripe Connect's OAuth token exchange (Stripe is a billing service and is not
 * rebuilt here). PickleServer answers it at POST /oauth/token on its own port, where the app's
 * stripe_token_url setting points. The platform's secret key stays with the backend, so the app
 * sends only the code. From the authorisation code that the browser's return hands the app, it
 * makes a linked test account: the same code gives the same account, each exchange new tokens.
 * A missing or empty code is refused, as a turned-down link is.
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class StripeConnect {

    private StripeConnect() {
    }

    /** The body carries the code and grant_type; the answer is the linked account. */
    static JsonObject exchange(JsonObject body) {
        String code = Store.str(body, "code");
        Store.need(code != null && !code.isBlank(), 400, "invalid_grant: no authorization code");
        String account = UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        JsonObject json = new JsonObject();
        json.addProperty("stripe_user_id", "acct_" + account.substring(0, 16));
        json.addProperty("access_token", "sk_test_" + UUID.randomUUID().toString().replace("-", ""));
        json.addProperty("refresh_token", "rt_" + UUID.randomUUID().toString().replace("-", ""));
        json.addProperty("stripe_publishable_key", "pk_test_" + account);
        return json;
    }
}
