// Plain stand-in for FantaBook's game server, which cannot be had here: the bank, which changes
// Fanta€ (in millions) into Fanta$.
package stubserver;

import com.google.gson.JsonObject;

public class BankApi {

    /** Fanta$ for one million Fanta€, and the most millions one change may take. */
    static final int RATE = 2, MAX_CHANGE = 5000;

    static void install(GameServer server) {
        server.route("bank/change", call -> {
            GameState.User u = call.user();
            JsonObject o = new JsonObject();
            o.addProperty("exchange_rate", "1 milione = " + RATE + " Fanta$");
            o.addProperty("eur", u.eur);
            o.addProperty("usd", u.usd);
            o.addProperty("max_change", Math.min(u.eur, MAX_CHANGE));
            call.ok(o);
        });

        server.route("bank/do_change", call -> {
            GameState.User u = call.user();
            int millions = Integer.parseInt(call.param("millions"));
            JsonObject o = new JsonObject();
            if (millions < 1 || millions > Math.min(u.eur, MAX_CHANGE)) {
                o.addProperty("success", false);
                o.addProperty("error", "Puoi cambiare da 1 a " + Math.min(u.eur, MAX_CHANGE) + " milioni");
            } else {
                u.eur -= millions;
                u.usd += millions * RATE;
                o.addProperty("success", true);
            }
            call.ok(o);
        });
    }
}
