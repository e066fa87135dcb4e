// Plain stand-in for FantaBook's game server, which cannot be had here: the results of the
// started days, scored from the user's sent formations (starters only; some players unrated).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ResultApi {

    static final String[] ROLES = {"", "Portiere", "Difesa", "Centrocampo", "Attacco"};

    static void install(GameServer server) {
        GameState s = server.state();

        server.route("results", call -> {
            GameState.User u = call.user();
            if (!call.rest().isEmpty()) {
                GameState.Day d = s.day(Integer.parseInt(call.rest()));
                GameState.Formation f = d == null || !d.started ? null : u.formations.get(d.id);
                if (f == null) {
                    call.error(404, "Nessuna formazione per questa giornata");
                    return;
                }
                JsonArray roles = new JsonArray();
                GameState.Tactic t = s.tactic(f.tacticId);
                for (int r = 1; r <= 4; r++) {
                    JsonArray players = new JsonArray();
                    for (int id : f.r.get(r).subList(0, t.r[r])) {
                        JsonObject p = new JsonObject();
                        p.addProperty("name", s.player(id).name);
                        if (vote(id, d.id) != null) p.addProperty("score", num(vote(id, d.id)));
                        players.add(p);
                    }
                    JsonObject role = new JsonObject();
                    role.addProperty("name", ROLES[r]);
                    role.add("players", players);
                    roles.add(role);
                }
                JsonObject formation = new JsonObject();
                formation.addProperty("tactic", t.name);
                formation.add("roles", roles);
                JsonObject o = new JsonObject();
                o.addProperty("day_id", d.id);
                o.addProperty("score", num(total(s, f, d.id)));
                o.add("formation", formation);
                call.ok(o);
                return;
            }
            JsonArray days = new JsonArray();
            for (GameState.Day d : s.days) {
                if (!d.started) continue;
                GameState.Formation f = u.formations.get(d.id);
                JsonObject o = new JsonObject();
                o.addProperty("day", d.id);
                o.addProperty("score", f == null ? 0 : num(total(s, f, d.id)));
                o.addProperty("formation", f != null);
                days.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("days", days);
            call.ok(o);
        });
    }

    /** A player's mark on a day, 5.0 to 8.5; null (unrated) for one player in six. */
    static Double vote(int playerId, int day) {
        return (playerId + day) % 6 == 0 ? null : (10 + (playerId * 7 + day * 3) % 8) / 2.0;
    }

    /** Whole marks without ".0", as the app shows them. */
    static Number num(double d) {
        return d == Math.rint(d) ? (Number) (int) d : d;
    }

    static double total(GameState s, GameState.Formation f, int day) {
        double sum = 0;
        for (int r = 1; r <= 4; r++)
            for (int id : f.r.get(r).subList(0, s.tactic(f.tacticId).r[r]))
                if (vote(id, day) != null) sum += vote(id, day);
        return sum;
    }
}
