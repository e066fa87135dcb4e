/*
 * Holds one formation as plain fields: an id, a tactic string, a time limit, four int fields r1 to
 * r4, the day, the challenger's name and team, flags for whether it is signed and whether its day
 * has started, and the chosen players. No method validates or links these values; each getter
 * returns exactly what its setter stored, and unset fields stay null, zero or false.
 */
package com.quarinor.fantabook.data;

import java.util.ArrayList;
import java.util.HashMap;

public class Formation {
    private int id;
    private String timelimit;
    private boolean signedFormation;
    private String tactic;
    private int r1, r2, r3, r4;
    private String day;
    /**
     * Players are grouped into lists under string keys; getPlayers returns this same map, so
     * changes made through it affect this Formation.
     */
    private HashMap<String, ArrayList<Player>> players;
    private boolean dayStarted;
    private String challengerName;
    private String challengerTeam;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(String timelimit) {
        this.timelimit = timelimit;
    }

    public boolean isSignedFormation() {
        return signedFormation;
    }

    public void setSignedFormation(boolean signedFormation) {
        this.signedFormation = signedFormation;
    }

    public String getTactic() {
        return tactic;
    }

    public void setTactic(String tactic) {
        this.tactic = tactic;
    }

    public int getR1() {
        return r1;
    }

    public void setR1(int r1) {
        this.r1 = r1;
    }

    public int getR2() {
        return r2;
    }

    public void setR2(int r2) {
        this.r2 = r2;
    }

    public int getR3() {
        return r3;
    }

    public void setR3(int r3) {
        this.r3 = r3;
    }

    public int getR4() {
        return r4;
    }

    public void setR4(int r4) {
        this.r4 = r4;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public HashMap<String, ArrayList<Player>> getPlayers() {
        return players;
    }

    public void setPlayers(HashMap<String, ArrayList<Player>> players) {
        this.players = players;
    }

    /**
     * Reads the dayStarted flag written by setDayStarted; false until set.
     */
    public boolean ifDayStarted() {
        return dayStarted;
    }

    public void setDayStarted(boolean dayStarted) {
        this.dayStarted = dayStarted;
    }

    public String getChallengerName() {
        return challengerName;
    }

    public void setChallengerName(String challengerName) {
        this.challengerName = challengerName;
    }

    public String getChallengerTeam() {
        return challengerTeam;
    }

    public void setChallengerTeam(String challengerTeam) {
        this.challengerTeam = challengerTeam;
    }
}
