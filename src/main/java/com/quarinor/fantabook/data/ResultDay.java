/*
 * Holds one day's result: score and day as strings, the tactic, and players grouped in lists under
 * string keys, the same shape Formation uses. All fields are null until set, and getPlayers
 * returns the stored map itself.
 */
package com.quarinor.fantabook.data;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultDay {
    private String score;
    private String day;
    private String tactic;
    private HashMap<String, ArrayList<Player>> players;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTactic() {
        return tactic;
    }

    public void setTactic(String tactic) {
        this.tactic = tactic;
    }

    public HashMap<String, ArrayList<Player>> getPlayers() {
        return players;
    }

    public void setPlayers(HashMap<String, ArrayList<Player>> players) {
        this.players = players;
    }
}
