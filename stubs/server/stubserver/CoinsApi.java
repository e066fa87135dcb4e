// Plain stand-in for FantaBook's game server, which cannot be had here: coins, VIP, the coin
// exchange for Fanta€ and the coin packages paid through the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

public class CoinsApi {

    public static final int COINS_FOR_VIP = 200;
    /** {id, coins, eur, fake_eur} */
    static final int[][] RATES = {{1, 50, 2000, 1500}, {2, 100, 5000, 3500}, {3, 500, 30000, 17500}};
    /** store_id, eur_price, coins */
    static final String[][] PACKAGES = {{"coins_100", "0,99", "100"}, {"coins_550", "4,99", "550"}, {"coins_1200", "9,99", "1200"}};

    static void install(GameServer server) {
        Set<String> transactions = new HashSet<>();

        server.route("coins", call -> {
            if (!call.rest().isEmpty()) return;
            GameState.User u = call.user();
            JsonArray rates = new JsonArray();
            for (int[] r : RATES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", r[0]);
                o.addProperty("coins", r[1]);
                o.addProperty("eur", r[2]);
                o.addProperty("fake_eur", r[3]);
                rates.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("coins", u.coins);
            o.addProperty("vip", u.vip);
            o.addProperty("coins_for_vip", COINS_FOR_VIP);
            o.add("coin_eur_rates", rates);
            call.ok(o);
        });

        server.route("coins/become_vip", call -> {
            GameState.User u = call.user();
            if (u.vip) {
                call.error(422, "Sei già un giocatore VIP");
            } else if (!u.teamOk) {
                call.error(422, "BECOME_VIP_no_team_ok");
            } else if (u.coins < COINS_FOR_VIP) {
                call.error(422, "Non hai abbastanza gettoni per diventare VIP");
            } else {
                u.coins -= COINS_FOR_VIP;
                u.vip = true;
                u.awards.add("VIP");
                call.ok(UserApi.me(server.state(), u));
            }
        });

        server.route("coins/exchange", call -> {
            GameState.User u = call.user();
            for (int[] r : RATES) {
                if (!String.valueOf(r[1]).equals(call.param("coins"))) continue;
                if (u.coins < r[1]) {
                    call.error(422, "Non hai abbastanza gettoni per questo scambio");
                    return;
                }
                u.coins -= r[1];
                u.eur += r[2];
                call.ok(UserApi.me(server.state(), u));
                return;
            }
            call.error(422, "Cambio non disponibile");
        });

        server.route("android_payments/packages", call -> {
            JsonArray data = new JsonArray();
            for (String[] p : PACKAGES) {
                JsonObject o = new JsonObject();
                o.addProperty("store_id", p[0]);
                o.addProperty("eur_price", p[1]);
                o.addProperty("coins", Integer.parseInt(p[2]));
                data.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            call.ok(o);
        });

        server.route("android_payments/pay", call -> {
            String[] pack = null;
            for (String[] p : PACKAGES) if (p[0].equals(call.param("package_id"))) pack = p;
            if (pack == null || !transactions.add(String.valueOf(call.param("store_transaction_id")))) {
                call.error(422, "Pagamento non valido");
                return;
            }
            call.user().coins += Integer.parseInt(pack[2]);
            call.ok(UserApi.me(server.state(), call.user()));
        });
    }
}
