/*
 * Holds one friend's profile as plain fields: ids, name, team name, city, score, money and coin
 * amounts, ratings, a VIP flag and an award percentage. Every value except vip is a String stored
 * exactly as set, so callers parse numbers themselves. It implements Serializable, so instances
 * can travel in Intent extras or Bundles; with no serialVersionUID declared, the runtime derives
 * one from the class shape, so adding or removing fields makes copies serialized earlier
 * unreadable.
 */
package com.quarinor.fantabook.data;

import java.io.Serializable;

public class Friend implements Serializable {
    private String id;
    private String name;
    private String teamName;
    /**
     * Kept separate from id; nothing here ties the two together.
     */
    private String fbID;
    private String score;
    private String eur;
    private String usd;
    private String coins;
    private String rating1;
    private String rating2;
    /**
     * vip is the only non-String field and defaults to false.
     */
    private boolean vip;
    private String awardPercent;
    private String rat1;
    private String rat2;
    private String city;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getFbID() {
        return fbID;
    }

    public void setFbID(String fbID) {
        this.fbID = fbID;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getEur() {
        return eur;
    }

    public void setEur(String eur) {
        this.eur = eur;
    }

    public String getUsd() {
        return usd;
    }

    public void setUsd(String usd) {
        this.usd = usd;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getRating1() {
        return rating1;
    }

    public void setRating1(String rating1) {
        this.rating1 = rating1;
    }

    public String getRating2() {
        return rating2;
    }

    public void setRating2(String rating2) {
        this.rating2 = rating2;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getAwardPercent() {
        return awardPercent;
    }

    public void setAwardPercent(String awardPercent) {
        this.awardPercent = awardPercent;
    }

    public void setRat1(String rat1) {
        this.rat1 = rat1;
    }

    public void setRat2(String rat2) {
        this.rat2 = rat2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
