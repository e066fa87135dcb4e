/*
 * Holds one competition's id, name, type, prize list and cost, plus a rankings list of Friend
 * objects that is attached later through setRankings. getPrizes joins the prize list into one
 * display string.
 */
package com.quarinor.fantabook.data;

import java.util.ArrayList;
import java.util.Iterator;

public class Competition {
    private String id;
    private String name;
    private String type;
    private ArrayList<String> prizes;
    private String cost;
    private ArrayList<Friend> rankings;

    public Competition(String id, String name, String type, ArrayList<String> prizes, String cost) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.prizes = prizes;
        this.cost = cost;
    }

    /**
     * Leaves type, prizes, cost and rankings null, so getPrizes needs an object built with the
     * five-argument constructor.
     */
    public Competition(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setRankings(ArrayList<Friend> rankings) {
        this.rankings = rankings;

    }

    /**
     * Puts a line break before each prize: prizes {"A","B"} give "\nA\nB", and an empty list gives
     * an empty string.
     */
    public String getPrizes() {
        String prizesList = "";
        Iterator<String> iterator = this.prizes.iterator();
        while (iterator.hasNext())
            prizesList = prizesList + "\n" + iterator.next();
        return prizesList;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Friend> getRankings() {
        return rankings;
    }

    public String getCost() {
        return cost;
    }
}
