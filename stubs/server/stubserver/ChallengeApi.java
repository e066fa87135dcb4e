// Plain stand-in for FantaBook's game server, which cannot be had here: challenges between users.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ChallengeApi {

    /** accepted null while pending; scores set once the day's results are in. */
    static class Challenge {
        int id, day;
        GameState.User from, to;
        Boolean accepted;
        String fromScore, toScore;
    }

    static void install(GameServer server) {
        GameState s = server.state();
        List<Challenge> challenges = new ArrayList<>();
        GameState.User mario = s.user("mario@example.com"), luigi = s.user("luigi@example.com"),
                anna = s.user("anna@example.com"), nuovo = s.user("nuovo@example.com");
        add(challenges, 6, mario, nuovo, null, null, null);
        add(challenges, 6, anna, mario, null, null, null);
        add(challenges, 6, luigi, mario, null, null, null);
        add(challenges, 5, luigi, mario, true, null, null);
        add(challenges, 4, mario, luigi, true, "72.5", "64");
        add(challenges, 4, anna, mario, true, "80", "66.5");
        add(challenges, 4, mario, nuovo, true, "70", "70");
        luigi.formations.put(5, lineup(s, s.tactic(3)));

        server.route("challenges", call -> {
            if (!call.rest().isEmpty()) return;
            String dayId = call.query("day_id");
            GameState.Day d = s.day(dayId == null ? Math.min(s.nextDay(), s.days.size()) : Integer.parseInt(dayId));
            if (d == null) {
                call.error(404, "Giornata non trovata");
                return;
            }
            GameState.User me = call.user();
            JsonArray list = new JsonArray();
            for (Challenge c : challenges) {
                if (c.day != d.id || (c.from != me && c.to != me)) continue;
                boolean mine = c.from == me;
                GameState.User other = mine ? c.to : c.from;
                String my = mine ? c.fromScore : c.toScore, their = mine ? c.toScore : c.fromScore;
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("created_by_me", mine);
                JsonObject ou = new JsonObject();
                ou.addProperty("id", other.id);
                ou.addProperty("name", other.name);
                ou.addProperty("team_name", other.teamName);
                o.add("other_user", ou);
                o.addProperty("status", c.accepted == null ? (mine ? "pending_other" : "pending_me") : my == null ? "pending_result"
                        : Double.parseDouble(my) > Double.parseDouble(their) ? "won"
                        : Double.parseDouble(my) < Double.parseDouble(their) ? "lost" : "draw");
                o.addProperty("my_score", my);
                o.addProperty("other_score", their);
                GameState.Formation f = other.formations.get(d.id);
                if (c.accepted != null && f != null) {
                    JsonObject fo = FormationApi.formation(s, f);
                    fo.addProperty("id", d.id);
                    o.add("other_formation", fo);
                } else {
                    o.add("other_formation", null);
                }
                list.add(o);
            }
            JsonObject day = new JsonObject();
            day.addProperty("id", d.id);
            day.add("challenges", list);
            JsonObject o = new JsonObject();
            o.add("day", day);
            call.ok(o);
        });

        server.route("challenges/create", call -> {
            GameState.User me = call.user(), other = s.userById(Integer.parseInt(call.param("user_id")));
            GameState.Day d = s.day(Integer.parseInt(call.param("day_id")));
            String error = other == null || other == me ? "Utente non valido"
                    : d == null || d.started ? "La giornata è già iniziata" : null;
            for (Challenge c : challenges)
                if (error == null && c.day == d.id && (c.from == me && c.to == other || c.from == other && c.to == me))
                    error = "Hai già una sfida con " + other.name + " in questa giornata";
            if (error == null) add(challenges, d.id, me, other, null, null, null);
            call.ok(result(error));
        });

        server.route("challenges/accept", call -> answer(call, challenges, true));
        server.route("challenges/refuse", call -> answer(call, challenges, false));
    }

    /** Only the challenged user answers a pending challenge; a refused one is dropped. */
    static void answer(GameServer.Call call, List<Challenge> challenges, boolean accept) throws Exception {
        for (Challenge c : challenges)
            if (String.valueOf(c.id).equals(call.query("id")) && c.to == call.user() && c.accepted == null) {
                if (accept) c.accepted = true;
                else challenges.remove(c);
                call.ok(result(null));
                return;
            }
        call.ok(result("Sfida non trovata"));
    }

    static JsonObject result(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", error == null);
        if (error != null) o.addProperty("error", error);
        return o;
    }

    static void add(List<Challenge> list, int day, GameState.User from, GameState.User to, Boolean accepted, String fromScore, String toScore) {
        Challenge c = new Challenge();
        c.id = list.stream().mapToInt(o -> o.id).max().orElse(0) + 1;
        c.day = day;
        c.from = from;
        c.to = to;
        c.accepted = accepted;
        c.fromScore = fromScore;
        c.toScore = toScore;
        list.add(c);
    }

    /** A formation of the last players of each role, for seeded opponents without a roster. */
    static GameState.Formation lineup(GameState s, GameState.Tactic t) {
        GameState.Formation f = new GameState.Formation(t.id);
        for (int i = s.players.size() - 1; i >= 0; i--) {
            GameState.Player p = s.players.get(i);
            if (f.r.get(p.role).size() < t.needed[p.role]) f.r.get(p.role).add(p.id);
        }
        return f;
    }
}
