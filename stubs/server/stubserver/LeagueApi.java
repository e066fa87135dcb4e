// Plain stand-in for FantaBook's game server, which cannot be had here: private leagues (list,
// details, join, owner's remove, generation as a sum, round or return league with its calendar).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LeagueApi {

    static final int MIN_MEMBERS = 3, MIN_SUM_DAYS = 3;

    static class League {
        final int id;
        final String name;
        final GameState.User owner;
        final List<GameState.User> members = new ArrayList<>();
        String type;
        int d1, d2;
        final List<JsonObject> calendar = new ArrayList<>();
        League(int id, String name, GameState.User owner) {
            this.id = id; this.name = name; this.owner = owner;
            members.add(owner);
        }
    }

    static void install(GameServer server) {
        GameState s = server.state();
        List<League> leagues = new ArrayList<>();
        GameState.User mario = s.user("mario@example.com"), luigi = s.user("luigi@example.com"),
                anna = s.user("anna@example.com");
        League friends = new League(1, "Lega degli Amici", mario), bar = new League(2, "Lega del Bar", luigi),
                office = new League(3, "Lega dell'Ufficio", mario), gym = new League(4, "Lega della Palestra", mario);
        friends.members.addAll(List.of(luigi, anna, s.user("nuovo@example.com")));
        bar.members.add(anna);
        office.members.addAll(List.of(anna, luigi));
        leagues.addAll(List.of(friends, bar, office, gym));

        server.route("leagues", call -> {
            GameState.User u = call.user();
            String rest = call.rest();
            String id = rest.matches("\\d+") ? rest : call.param("league_id");
            League l = null;
            for (League x : leagues) if (String.valueOf(x.id).equals(id)) l = x;
            int maxDays = s.days.size() + 1 - s.nextDay();
            if (rest.isEmpty()) {
                JsonArray a = new JsonArray();
                for (League x : leagues) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", x.id);
                    o.addProperty("name", x.name);
                    a.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("leagues", a);
                call.ok(o);
                return;
            }
            if (l == null) {
                call.error(404, "Lega non trovata");
            } else if (rest.matches("\\d+")) {
                call.ok(details(s, l, u, maxDays));
            } else if (l.type != null) {
                call.error(422, "La lega è già iniziata");
            } else if (rest.equals("join")) {
                if (l.members.contains(u)) {
                    call.error(422, "Sei già iscritto a questa lega");
                    return;
                }
                l.members.add(u);
                call.ok(new JsonObject());
            } else if (l.owner != u) {
                call.error(403, "Solo il proprietario della lega può farlo");
            } else if (rest.equals("remove_member")) {
                GameState.User m = s.userById(Integer.parseInt(call.param("member_id")));
                if (m == u || !l.members.remove(m)) {
                    call.error(422, "Non puoi rimuovere questo giocatore");
                    return;
                }
                call.ok(new JsonObject());
            } else if (l.members.size() < MIN_MEMBERS) {
                call.error(422, "Sono necessari almeno " + MIN_MEMBERS + " giocatori");
            } else if (rest.equals("gen_sum")) {
                int days = Integer.parseInt(call.param("days"));
                if (days < MIN_SUM_DAYS || days > maxDays) {
                    call.error(422, "Il numero di giornate deve essere tra " + MIN_SUM_DAYS + " e " + maxDays);
                    return;
                }
                l.type = "LeagueSum";
                l.d1 = s.nextDay();
                l.d2 = l.d1 + days - 1;
                call.ok(new JsonObject());
            } else if (rest.equals("gen_round") || rest.equals("gen_return")) {
                generate(l, s.nextDay(), rest.equals("gen_return"));
                call.ok(new JsonObject());
            }
        });
    }

    /** Round robin by the circle method (a bye when the members are odd), mirrored for a return. */
    static void generate(League l, int firstDay, boolean back) {
        List<GameState.User> ring = new ArrayList<>(l.members);
        if (ring.size() % 2 == 1) ring.add(null);
        int n = ring.size(), rounds = n - 1;
        for (int leg = 0; leg < (back ? 2 : 1); leg++)
            for (int r = 0; r < rounds; r++) {
                for (int i = 0; i < n / 2; i++) {
                    GameState.User home = ring.get(i), away = ring.get(n - 1 - i);
                    if (home == null || away == null) continue;
                    JsonObject m = new JsonObject();
                    m.addProperty("day", firstDay + leg * rounds + r);
                    m.addProperty("home_team", (leg == 0 ? home : away).teamName);
                    m.addProperty("away_team", (leg == 0 ? away : home).teamName);
                    m.addProperty("score", "-");
                    l.calendar.add(m);
                }
                ring.add(1, ring.remove(n - 1));
            }
        l.type = back ? "LeagueReturn" : "LeagueRound";
        l.d1 = firstDay;
        l.d2 = firstDay + (back ? 2 : 1) * rounds - 1;
    }

    static JsonObject details(GameState s, League l, GameState.User u, int maxDays) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("name", l.name);
        JsonArray members = new JsonArray();
        for (GameState.User m : l.members) members.add(member(m));
        if (l.type == null) {
            o.add("type", JsonNull.INSTANCE);
            o.addProperty("curr_user_is_owner", l.owner == u);
            o.addProperty("curr_user_is_member", l.members.contains(u));
            o.addProperty("can_generate", l.members.size() >= MIN_MEMBERS);
            o.addProperty("sum_league_min_days", MIN_SUM_DAYS);
            o.addProperty("sum_league_max_days", maxDays);
            o.add("members", members);
            return o;
        }
        o.addProperty("type", l.type);
        o.addProperty("d1", s.day(l.d1).timelimit.substring(0, 10));
        o.addProperty("d2", s.day(l.d2).timelimit.substring(0, 10));
        if (!l.type.equals("LeagueSum")) {
            JsonArray calendar = new JsonArray();
            for (JsonObject m : l.calendar) calendar.add(m);
            o.add("calendar", calendar);
        }
        // nothing is played yet: everyone on 0, in joining order
        for (int i = 0; i < members.size(); i++) members.get(i).getAsJsonObject().addProperty("score", 0);
        o.add("ranking", members);
        return o;
    }

    static JsonObject member(GameState.User m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("fb", m.fb);
        o.addProperty("team_name", m.teamName);
        o.addProperty("name", m.name);
        return o;
    }
}
