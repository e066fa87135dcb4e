// Plain stand-in for FantaBook's game server, which cannot be had here: registration, login,
// and the user endpoints (users/me, add_device, status, update_profile).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public class UserApi {

    static void install(GameServer server) {
        GameState s = server.state();

        server.routePublic("registrations/via_email", call -> {
            String email = call.param("email");
            if (email == null || s.user(email) != null) {
                call.error(401, "E-mail già registrata");
                return;
            }
            GameState.User u = s.addUser(email, call.param("password"), call.param("name"));
            System.out.println("[stand-in] confirmation code for " + email + ": " + u.code);
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("email", email);
            call.json(201, o);
        });

        server.routePublic("registrations/confirm_email", call -> {
            GameState.User u = s.user(String.valueOf(call.param("email")));
            if (u == null || !u.code.equals(call.param("code"))) {
                call.error(422, "Codice di conferma non valido");
                return;
            }
            u.confirmed = true;
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            call.ok(o);
        });

        server.routePublic("sessions/login", call -> {
            GameState.User u = s.user(String.valueOf(call.param("email")));
            if (u == null || !u.password.equals(call.param("password"))) {
                call.error(401, "E-mail o password errati");
            } else if (!u.confirmed) {
                call.error(401, "Account non confermato");
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("token", s.newToken(u));
                o.addProperty("profile_complete", u.profileComplete());
                call.ok(o);
            }
        });

        server.route("users/me", call -> call.ok(me(s, call.user())));

        server.route("users/add_device", call -> {
            call.user().pushToken = call.param("push_token");
            call.ok(new JsonObject());
        });

        server.route("status", call -> {
            GameState.User u = call.user();
            boolean given = !LocalDate.now().equals(u.bonusDay);
            if (given) {
                u.bonusDay = LocalDate.now();
                u.coins += GameState.DAILY_BONUS;
            }
            JsonObject o = new JsonObject();
            o.addProperty("daily_bonus_given", given);
            call.ok(o);
        });

        server.route("users/update_profile", call -> {
            String team = call.param("team_name"), city = call.param("city");
            if (team == null || team.trim().isEmpty() || city == null || city.trim().isEmpty()) {
                call.error(422, "Inserisci il nome della squadra e la città");
                return;
            }
            GameState.User u = call.user();
            u.teamName = team.trim();
            u.city = s.cityNamed(city.trim());
            call.ok(me(s, u));
        });
    }

    static JsonObject city(GameState.City c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c == null ? 0 : c.id);
        o.addProperty("name", c == null ? "" : c.name);
        return o;
    }

    /** The fields users/me and the friend lists share. */
    static JsonObject profile(GameState s, GameState.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("team_name", u.teamName);
        o.addProperty("score", u.score);
        o.addProperty("eur", u.eur);
        o.addProperty("usd", u.usd);
        o.addProperty("coins", u.coins);
        o.addProperty("vip", u.vip);
        o.addProperty("awards_percent", s.awardsPercent(u));
        o.add("city", city(u.city));
        return o;
    }

    /** A friend row as HomeFragment and FriendsAdapter parse it. */
    public static JsonObject friend(GameState s, GameState.User u) {
        JsonObject o = profile(s, u);
        o.addProperty("fb", u.fb);
        o.addProperty("rat1", u.rat1);
        o.addProperty("rat2", u.rat2);
        o.addProperty("rating1_txt", u.rat1 + "° Champions");
        o.addProperty("rating2_txt", u.rat2 + "° Europa League");
        return o;
    }

    public static JsonObject me(GameState s, GameState.User u) {
        JsonObject o = profile(s, u);
        JsonArray awards = new JsonArray();
        for (GameState.Award a : s.awards) {
            JsonObject ao = new JsonObject();
            ao.addProperty("active", u.awards.contains(a.name));
            ao.addProperty("name", a.name);
            ao.addProperty("descr", a.descr);
            awards.add(ao);
        }
        o.add("awards", awards);
        o.add("fb_friends", friends(s, u.fbFriends));
        o.add("own_friends", friends(s, u.friends));
        return o;
    }

    public static JsonArray friends(GameState s, Iterable<GameState.User> users) {
        JsonArray a = new JsonArray();
        for (GameState.User f : users) a.add(friend(s, f));
        return a;
    }
}
