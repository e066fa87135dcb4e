/*
 * Holds one player: name, team, score, price, role, id, a checked button and a bench number. Both
 * constructors leave checkedButton at -1, the value meaning no button is checked, and
 * removeCheckedButton restores it.
 */
package com.quarinor.fantabook.data;

public class Player {
    private String name;
    private String team;
    private String score;
    private int price;
    private int role;
    private int id;
    private int checkedButton = -1;
    private int benchedNumber;

    public Player() {

    }

    /**
     * The club argument is stored in the team field; score stays null and benchedNumber 0 until
     * set.
     */
    public Player(String name, String club, int price, int role, int id) {
        this.name = name;
        this.team = club;
        this.price = price;
        this.role = role;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getRole() {
        return role;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCheckedButton() {
        return checkedButton;
    }

    public void setCheckedButton(int checkedButton) {
        this.checkedButton = checkedButton;
    }

    public void removeCheckedButton() {
        this.checkedButton = -1;
    }

    /**
     * Returns benchedNumber as written by setBenchedNumber; 0 until set.
     */
    public int getBenchedNum() {
        return benchedNumber;
    }

    public void setBenchedNumber(int benchedNumber) {
        this.benchedNumber = benchedNumber;
    }
}
