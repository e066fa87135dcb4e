// Plain stand-in for FantaBook's game server, which cannot be had here: its in-memory state,
// seeded with plain invented game data. Other endpoint files add the fields they need.
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameState {

    public static class City {
        public final int id;
        public final String name;
        City(int id, String name) { this.id = id; this.name = name; }
    }

    public static class Award {
        public final String name, descr;
        Award(String name, String descr) { this.name = name; this.descr = descr; }
    }

    public static class Player {
        public final int id, role, price;
        public final String name, club;
        Player(int id, String name, String club, int price, int role) {
            this.id = id; this.name = name; this.club = club; this.price = price; this.role = role;
        }
    }

    /** r[1..4] starters per role, needed[1..4] starters plus reserves per role. */
    public static class Tactic {
        public final int id;
        public final String name;
        public final int[] r, needed;
        Tactic(int id, String name, int r1, int r2, int r3, int r4) {
            this.id = id; this.name = name;
            r = new int[]{0, r1, r2, r3, r4};
            needed = new int[]{0, r1 + 1, r2 + 2, r3 + 2, r4 + 2};
        }
    }

    public static class Day {
        public final int id;
        public final String timelimit;
        public boolean started;
        Day(int id, String timelimit, boolean started) { this.id = id; this.timelimit = timelimit; this.started = started; }
    }

    /** A sent formation: r.get(1..4) hold player ids, starters first, then reserves. */
    public static class Formation {
        public int tacticId;
        public final List<List<Integer>> r = new ArrayList<>();
        public Formation(int tacticId) {
            this.tacticId = tacticId;
            for (int i = 0; i < 5; i++) r.add(new ArrayList<>());
        }
    }

    public static class User {
        public int id;
        public String email, password, name, code, pushToken;
        public boolean confirmed, vip, teamOk;
        public String teamName = "", fb = "", token;
        public City city;
        public int score, eur = 400000, usd, coins = 50, rat1, rat2;
        public LocalDate bonusDay;
        public final Set<String> awards = new LinkedHashSet<>();
        public final List<Integer> team = new ArrayList<>();
        public final Map<Integer, Formation> formations = new HashMap<>();
        public final List<User> friends = new ArrayList<>(), fbFriends = new ArrayList<>();

        public boolean profileComplete() { return !teamName.isEmpty() && city != null; }
    }

    public static final int DAILY_BONUS = 10;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    public final List<User> users = new ArrayList<>();
    public final List<City> cities = new ArrayList<>();
    public final List<Award> awards = new ArrayList<>();
    public final List<Player> players = new ArrayList<>();
    public final List<Tactic> tactics = new ArrayList<>();
    public final List<Day> days = new ArrayList<>();
    public final Map<String, User> tokens = new HashMap<>();
    public boolean marketClosed;
    final Random random = new Random();

    public GameState() {
        for (String c : new String[]{"Milano", "Roma", "Napoli", "Torino", "Bologna", "Firenze"})
            cities.add(new City(cities.size() + 1, c));
        awards.add(new Award("Esordio", "Hai inviato la prima formazione"));
        awards.add(new Award("Mercante", "Hai comprato il primo giocatore"));
        awards.add(new Award("Sfidante", "Hai lanciato la prima sfida"));
        awards.add(new Award("Amico", "Hai aggiunto un amico"));
        awards.add(new Award("Collezionista", "Hai comprato una maglia"));
        awards.add(new Award("VIP", "Sei diventato VIP"));
        tactics.add(new Tactic(1, "3-4-3", 1, 3, 4, 3));
        tactics.add(new Tactic(2, "4-4-2", 1, 4, 4, 2));
        tactics.add(new Tactic(3, "4-3-3", 1, 4, 3, 3));
        tactics.add(new Tactic(4, "3-5-2", 1, 3, 5, 2));
        // days 1..5 have started, 6..38 are open; one week apart, day 6 closes in three days
        LocalDate first = LocalDate.now().plusDays(3 - 5 * 7);
        for (int d = 1; d <= 38; d++)
            days.add(new Day(d, first.plusWeeks(d - 1).format(TIME) + " 15:00", d <= 5));
        String[] clubs = {"Aquile Blu", "Leoni Rossi", "Delfini Verdi", "Lupi Neri", "Falchi Gialli", "Tori Grigi"};
        String[] surnames = {"Bianchi", "Ferri", "Galli", "Marini", "Conti", "Greco", "Lombardi", "Moretti",
                "Barbieri", "Fontana", "Santoro", "Mariani", "Rinaldi", "Caruso", "Ferrara", "Gatti"};
        int[] counts = {0, 6, 14, 14, 10}, prices = {0, 8000, 10000, 14000, 18000};
        for (int role = 1; role <= 4; role++)
            for (int i = 0; i < counts[role]; i++) {
                int n = players.size();
                players.add(new Player(n + 1, (char) ('A' + n % 20) + ". " + surnames[(n * 7) % surnames.length],
                        clubs[n % clubs.length], prices[role] + (i % 5) * 3000, role));
            }

        User mario = seed("mario@example.com", "password1", "Mario Rossi", "Rossoblu FC", 5, "token-mario");
        mario.score = 124; mario.eur = 250000; mario.usd = 1500; mario.coins = 300; mario.rat1 = 3; mario.rat2 = 7;
        mario.awards.add("Esordio"); mario.awards.add("Mercante");
        int[] owned = {0, 3, 8, 8, 6};
        for (Player p : players)
            if (owned[p.role]-- > 0) mario.team.add(p.id);
        mario.formations.put(4, formation(mario, tactics.get(1)));
        mario.formations.put(6, formation(mario, tactics.get(0)));
        User luigi = seed("luigi@example.com", "password2", "Luigi Verdi", "Verdazzurri", 1, "token-luigi");
        luigi.score = 98; luigi.eur = 120000; luigi.usd = 400; luigi.coins = 80; luigi.rat1 = 5; luigi.rat2 = 2;
        luigi.awards.add("Amico");
        User anna = seed("anna@example.com", "password3", "Anna Neri", "Stelle Nere", 2, "token-anna");
        anna.score = 143; anna.eur = 90000; anna.usd = 800; anna.coins = 150; anna.vip = true; anna.fb = "1000001";
        anna.rat1 = 1; anna.rat2 = 4; anna.awards.add("VIP");
        seed("nuovo@example.com", "password4", "Nuovo Utente", "", 0, "token-nuovo");
        User pending = seed("attesa@example.com", "password5", "Utente In Attesa", "", 0, null);
        pending.confirmed = false;
        pending.code = "123456";
        mario.friends.add(luigi);
        luigi.friends.add(mario);
        mario.fbFriends.add(anna);
    }

    User seed(String email, String password, String name, String team, int cityId, String token) {
        User u = addUser(email, password, name);
        u.confirmed = true;
        u.teamName = team;
        u.city = city(cityId);
        if (token != null) {
            u.token = token;
            tokens.put(token, u);
        }
        return u;
    }

    /** The user's first players of each role, as many as the tactic needs. */
    Formation formation(User u, Tactic t) {
        Formation f = new Formation(t.id);
        for (int id : u.team) {
            Player p = player(id);
            if (f.r.get(p.role).size() < t.needed[p.role]) f.r.get(p.role).add(id);
        }
        return f;
    }

    public User addUser(String email, String password, String name) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.password = password;
        u.name = name;
        u.code = digits(6);
        users.add(u);
        return u;
    }

    public String newToken(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(u.token, u);
        return u.token;
    }

    public String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    public String confirmationCode(String email) {
        User u = user(email);
        return u == null ? null : u.code;
    }

    public User user(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public City city(int id) {
        for (City c : cities) if (c.id == id) return c;
        return null;
    }

    public City cityNamed(String name) {
        for (City c : cities) if (c.name.equalsIgnoreCase(name)) return c;
        City c = new City(cities.size() + 1, name);
        cities.add(c);
        return c;
    }

    public Player player(int id) {
        for (Player p : players) if (p.id == id) return p;
        return null;
    }

    public Tactic tactic(int id) {
        for (Tactic t : tactics) if (t.id == id) return t;
        return null;
    }

    public Day day(int id) {
        for (Day d : days) if (d.id == id) return d;
        return null;
    }

    /** The first day not yet started (39 when all have). */
    public int nextDay() {
        for (Day d : days) if (!d.started) return d.id;
        return days.size() + 1;
    }

    public int awardsPercent(User u) {
        return u.awards.size() * 100 / awards.size();
    }
}
