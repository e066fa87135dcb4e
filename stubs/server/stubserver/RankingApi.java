// Plain stand-in for FantaBook's game server, which cannot be had here: the global ranking (from
// the users' scores) and the Champions and Europa League tables (cup points; absent = not ranked).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingApi {

    static void install(GameServer server) {
        GameState s = server.state();
        Map<GameState.User, Integer> champions = new LinkedHashMap<>(), europa = new LinkedHashMap<>();
        champions.put(s.user("anna@example.com"), 41);
        champions.put(s.user("mario@example.com"), 35);
        champions.put(s.user("luigi@example.com"), 22);
        europa.put(s.user("luigi@example.com"), 30);
        europa.put(s.user("anna@example.com"), 27);

        server.route("rankings/global", call -> {
            Map<GameState.User, Integer> scores = new LinkedHashMap<>();
            for (GameState.User u : s.users) if (u.confirmed) scores.put(u, u.score);
            call.ok(ranking(scores, call.user()));
        });
        server.route("rankings/champions", call -> call.ok(ranking(champions, call.user())));
        server.route("rankings/europa_league", call -> call.ok(ranking(europa, call.user())));
    }

    /** {my_score (null when not ranked), ranking: [{name, score, fb}] best first}. */
    static JsonObject ranking(Map<GameState.User, Integer> scores, GameState.User me) {
        List<GameState.User> users = new ArrayList<>(scores.keySet());
        users.sort((a, b) -> scores.get(b) - scores.get(a));
        JsonArray rows = new JsonArray();
        for (GameState.User u : users) {
            JsonObject o = new JsonObject();
            o.addProperty("name", u.name);
            o.addProperty("score", scores.get(u));
            o.addProperty("fb", u.fb);
            rows.add(o);
        }
        JsonObject o = new JsonObject();
        if (scores.containsKey(me)) o.addProperty("my_score", scores.get(me));
        else o.add("my_score", JsonNull.INSTANCE);
        o.add("ranking", rows);
        return o;
    }
}
