// Plain stand-in for FantaBook's game server, which cannot be had here: the formation endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class FormationApi {

    static void install(GameServer server) {
        GameState s = server.state();

        // the last two started days and the next three open ones
        server.route("formation", call -> {
            if (!call.rest().isEmpty()) return;
            JsonArray days = new JsonArray();
            int next = s.nextDay();
            for (GameState.Day d : s.days) {
                if (d.id < next - 2 || d.id > next + 2) continue;
                GameState.Formation f = call.user().formations.get(d.id);
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                o.addProperty("timelimit", d.timelimit);
                o.addProperty("started", d.started);
                o.addProperty("user_has_formation", f != null);
                if (f != null) o.add("formation", formation(s, f));
                days.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("formation_days", days);
            call.ok(o);
        });

        // the tactics and the user's roster by role
        server.route("formation/day", call -> {
            JsonArray tactics = new JsonArray();
            for (GameState.Tactic t : s.tactics) tactics.add(tactic(t));
            JsonObject o = new JsonObject();
            o.add("tactics", tactics);
            for (int r = 1; r <= 4; r++) o.add("r" + r, MarketApi.players(s, call.user(), r, true));
            call.ok(o);
        });

        // {day_id, tactic_id, r1..r4: "id,id,...", starters first}
        server.route("formation/save", call -> {
            GameState.User u = call.user();
            GameState.Day d = s.day(Integer.parseInt(call.param("day_id")));
            GameState.Tactic t = s.tactic(Integer.parseInt(call.param("tactic_id")));
            GameState.Formation f = new GameState.Formation(t == null ? 0 : t.id);
            String error = d == null ? "Giornata non valida" : d.started ? "La giornata è già iniziata" : t == null ? "Scegli una tattica" : null;
            for (int r = 1; r <= 4 && error == null; r++) {
                for (String id : String.valueOf(call.param("r" + r)).split(","))
                    if (!id.isEmpty()) f.r.get(r).add(Integer.valueOf(id));
                for (int id : f.r.get(r))
                    if (!u.team.contains(id) || s.player(id).role != r) error = "Giocatore non presente nella tua rosa";
                if (f.r.get(r).size() != t.needed[r]) error = "Formazione non valida per la tattica " + t.name;
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", error == null);
            if (error != null) o.addProperty("error", error);
            else u.formations.put(d.id, f);
            call.ok(o);
        });
    }

    public static JsonObject player(GameState.Player p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("club", p.club);
        o.addProperty("price", p.price);
        o.addProperty("role", p.role);
        return o;
    }

    public static JsonObject tactic(GameState.Tactic t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        for (int r = 1; r <= 4; r++) {
            o.addProperty("r" + r, t.r[r]);
            o.addProperty("r" + r + "_needed", t.needed[r]);
        }
        return o;
    }

    /** {tactic, r1..r4: players, starters first}. */
    public static JsonObject formation(GameState s, GameState.Formation f) {
        JsonObject o = new JsonObject();
        o.add("tactic", tactic(s.tactic(f.tacticId)));
        for (int r = 1; r <= 4; r++) {
            JsonArray a = new JsonArray();
            for (int id : f.r.get(r)) a.add(player(s.player(id)));
            o.add("r" + r, a);
        }
        return o;
    }
}
