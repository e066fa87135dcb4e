// Plain stand-in for FantaBook's game server, which cannot be had here: the market endpoints
// (roster, role lists, buy, sell) and users/save_team.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class MarketApi {

    public static final int SELL_PC = 60;
    /** Players per role: a roster is complete at ROSTER, and holds at most ROSTER (VIP: ROSTER_VIP). */
    static final int[] ROSTER = {0, 3, 8, 8, 6}, ROSTER_VIP = {0, 4, 10, 10, 8};

    static void install(GameServer server) {
        GameState s = server.state();

        server.route("market", call -> {
            GameState.User u = call.user();
            String rest = call.rest();
            JsonObject o = new JsonObject();
            if (rest.equals("me")) {
                o.addProperty("t_ok", u.teamOk);
                o.addProperty("sell_pc", SELL_PC);
                for (int r = 1; r <= 4; r++) o.add("r" + r, players(s, u, r, true));
                call.ok(o);
            } else if (rest.matches("[1-4]")) {
                o.addProperty("market_closed", s.marketClosed);
                if (!s.marketClosed) o.add("players", players(s, u, Integer.parseInt(rest), false));
                call.ok(o);
            } else if (rest.matches("buy/\\d+")) {
                GameState.Player p = s.player(Integer.parseInt(rest.substring(4)));
                String error = s.marketClosed ? "Il mercato è chiuso"
                        : p == null || u.team.contains(p.id) ? "Giocatore non disponibile"
                        : count(s, u, p.role) >= (u.vip ? ROSTER_VIP : ROSTER)[p.role] ? "Hai già abbastanza giocatori in questo ruolo"
                        : u.eur < p.price ? "Non hai abbastanza Fanta€ per questo giocatore" : null;
                o.addProperty("success", error == null);
                if (error != null) {
                    o.addProperty("error", error);
                } else {
                    u.eur -= p.price;
                    u.team.add(p.id);
                }
                call.ok(o);
            } else if (rest.matches("sell/\\d+")) {
                Integer id = Integer.valueOf(rest.substring(5));
                if (s.marketClosed || !u.team.contains(id)) {
                    call.error(422, s.marketClosed ? "Il mercato è chiuso" : "Giocatore non presente nella tua rosa");
                    return;
                }
                u.team.remove(id);
                u.eur += s.player(id).price * SELL_PC / 100;
                o.addProperty("success", true);
                o.addProperty("eur", u.eur);
                call.ok(o);
            }
        });

        server.route("users/save_team", call -> {
            GameState.User u = call.user();
            for (int r = 1; r <= 4; r++)
                if (count(s, u, r) < ROSTER[r]) {
                    call.error(422, "La tua rosa non è completa");
                    return;
                }
            u.teamOk = true;
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            call.ok(o);
        });
    }

    static int count(GameState s, GameState.User u, int role) {
        int n = 0;
        for (int id : u.team) if (s.player(id).role == role) n++;
        return n;
    }

    /** The role's players of the user's roster (owned) or of the market (the others). */
    static JsonArray players(GameState s, GameState.User u, int role, boolean owned) {
        JsonArray a = new JsonArray();
        for (GameState.Player p : s.players)
            if (p.role == role && u.team.contains(p.id) == owned) a.add(FormationApi.player(p));
        return a;
    }
}
