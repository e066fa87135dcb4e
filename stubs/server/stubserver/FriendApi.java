// Plain stand-in for FantaBook's game server, which cannot be had here: searching users and
// adding or removing FantaBook friends (the lists themselves come with users/me).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class FriendApi {

    static void install(GameServer server) {
        GameState s = server.state();

        server.route("users/search", call -> {
            String key = call.query("key") == null ? "" : call.query("key").toLowerCase();
            JsonArray users = new JsonArray();
            for (GameState.User u : s.users)
                if (u != call.user() && u.confirmed && u.name.toLowerCase().contains(key))
                    users.add(UserApi.friend(s, u));
            JsonObject o = new JsonObject();
            o.add("users", users);
            call.ok(o);
        });

        // a new friend answers with users/me; one already there with success false
        server.route("users/add_friend", call -> {
            GameState.User me = call.user(), other = other(s, call);
            if (other == null || other == me) {
                call.error(404, "Utente non trovato");
            } else if (me.friends.contains(other)) {
                call.ok(ChallengeApi.result("Amico già presente"));
            } else {
                me.friends.add(other);
                other.friends.add(me);
                call.ok(UserApi.me(s, me));
            }
        });

        server.route("users/remove_friend", call -> {
            GameState.User me = call.user(), other = other(s, call);
            if (other == null || !me.friends.remove(other)) {
                call.error(404, "Amico non trovato");
                return;
            }
            other.friends.remove(me);
            call.ok(ChallengeApi.result(null));
        });
    }

    static GameState.User other(GameState s, GameServer.Call call) throws Exception {
        String id = call.param("other_user_id");
        return id == null ? null : s.userById(Integer.parseInt(id));
    }
}
