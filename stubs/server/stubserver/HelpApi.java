// Plain stand-in for FantaBook's game server, which cannot be had here: the help texts (HTML),
// with the rules built from the game's tactics and days.
package stubserver;

import com.google.gson.JsonObject;

public class HelpApi {

    static void install(GameServer server) {
        GameState s = server.state();
        server.route("help", call -> {
            StringBuilder tactics = new StringBuilder();
            for (GameState.Tactic t : s.tactics) tactics.append(tactics.length() == 0 ? "" : ", ").append(t.name);
            JsonObject o = new JsonObject();
            o.addProperty("about", "<h3>FantaBook</h3><p>Il fantacalcio da giocare con i tuoi <b>amici</b>.</p>");
            o.addProperty("rules", "<h3>Regole</h3><p>Il campionato ha " + s.days.size()
                    + " giornate. Moduli ammessi: " + tactics + ".</p>");
            o.addProperty("howto", "<p>Compra i giocatori al mercato e invia la formazione prima di ogni giornata.</p>");
            call.ok(o);
        });
    }
}
