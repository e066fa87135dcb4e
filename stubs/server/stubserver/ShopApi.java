// Plain stand-in for FantaBook's game server, which cannot be had here: shirts and stadiums
// (owned, official, store, buy) and the plain one-colour PNGs it serves as their images.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ShopApi {

    static class Item {
        final int id, price, level, income1, income2, color;
        final String name;
        Item(int id, String name, int price, int level, int income1, int income2, int color) {
            this.id = id; this.name = name; this.price = price; this.level = level;
            this.income1 = income1; this.income2 = income2; this.color = color;
        }
    }

    /** One kind of goods: "shirt" or "stadium"; owned.get(user).get(0) is the official one. */
    static class Shop {
        final String kind;
        final List<Item> items = new ArrayList<>();
        final Map<GameState.User, List<Item>> owned = new HashMap<>();
        Shop(String kind) { this.kind = kind; }

        Item item(String id) {
            for (Item i : items) if (String.valueOf(i.id).equals(id)) return i;
            return null;
        }

        /** Every user starts with the first item as official. */
        List<Item> owned(GameState.User u) {
            return owned.computeIfAbsent(u, k -> new ArrayList<>(List.of(items.get(0))));
        }
    }

    static void install(GameServer server) {
        GameState s = server.state();
        Shop shirts = new Shop("shirt"), stadiums = new Shop("stadium");
        shirts.items.add(new Item(1, "Maglia Classica", 0, 1, 20, 5, 0x1565c0));
        shirts.items.add(new Item(2, "Maglia a Righe", 80, 2, 45, 10, 0xc62828));
        shirts.items.add(new Item(3, "Maglia Verde", 150, 2, 60, 15, 0x2e7d32));
        shirts.items.add(new Item(4, "Maglia d'Oro", 900, 5, 250, 60, 0xf9a825));
        stadiums.items.add(new Item(1, "Campo Comunale", 0, 1, 300, 100, 0x6d4c41));
        stadiums.items.add(new Item(2, "Stadio del Porto", 120, 2, 800, 400, 0x00838f));
        stadiums.items.add(new Item(3, "Arena Nord", 200, 3, 1500, 900, 0x6a1b9a));
        stadiums.items.add(new Item(4, "Stadio Olimpico Nuovo", 1200, 5, 5000, 3000, 0xef6c00));
        GameState.User mario = s.user("mario@example.com");
        shirts.owned(mario).add(shirts.items.get(1));
        stadiums.owned(mario).add(stadiums.items.get(1));

        for (Shop shop : new Shop[]{shirts, stadiums}) {
            String base = shop.kind + "s";
            server.route(base + "/me", call -> {
                List<Item> mine = shop.owned(call.user());
                int total = 0;
                for (Item i : mine) total += i.income1 + (shop == stadiums ? i.income2 : 0);
                JsonArray others = new JsonArray();
                for (Item i : mine.subList(1, mine.size())) others.add(json(server, shop, i));
                JsonObject o = new JsonObject();
                o.addProperty(shop.kind + "_num", mine.size());
                o.addProperty(shop.kind + "_income", total);
                o.add(shop.kind, json(server, shop, mine.get(0)));
                o.add("other_" + base, others);
                call.ok(o);
            });

            server.route(base + "/store", call -> {
                JsonArray a = new JsonArray();
                for (Item i : shop.items)
                    if (!shop.owned(call.user()).contains(i)) a.add(json(server, shop, i));
                JsonObject o = new JsonObject();
                o.add(base, a);
                call.ok(o);
            });

            server.route(base + "/buy", call -> {
                GameState.User u = call.user();
                Item i = shop.item(call.param("id"));
                JsonObject o = new JsonObject();
                if (i == null || shop.owned(u).contains(i)) {
                    o.addProperty("error", "Articolo non disponibile");
                } else if (u.coins < i.price) {
                    o.addProperty("error", "Gettoni insufficienti: ne servono " + i.price + ", ne hai " + u.coins);
                } else {
                    u.coins -= i.price;
                    shop.owned(u).add(i);
                    o.addProperty("coins", u.coins);
                }
                o.addProperty("success", !o.has("error"));
                call.ok(o);
            });

            server.route(base + "/set_official", call -> {
                List<Item> mine = shop.owned(call.user());
                Item i = shop.item(call.param("id"));
                if (i == null || !mine.contains(i)) {
                    call.error(422, "Non possiedi questo articolo");
                    return;
                }
                mine.remove(i);
                mine.add(0, i);
                call.ok(new JsonObject());
            });

            server.routePublic("/images/" + base, call -> {
                Item i = shop.item(call.rest().replace(".png", ""));
                if (i == null) return;
                BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 16; x++)
                    for (int y = 0; y < 16; y++) img.setRGB(x, y, i.color);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                call.send(200, "image/png", png.toByteArray());
            });
        }
    }

    static JsonObject json(GameServer server, Shop shop, Item i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("name", i.name);
        o.addProperty("price", i.price);
        o.addProperty("level", i.level);
        if (shop.kind.equals("shirt")) {
            o.addProperty("income1", i.income1);
        } else {
            o.addProperty("people_income", i.income1);
            o.addProperty("tv_income", i.income2);
        }
        o.addProperty("income2", i.income2);
        o.addProperty("image_url", server.url() + "images/" + shop.kind + "s/" + i.id + ".png");
        return o;
    }
}
