package com.quarinor.fantabook.data;

/**
 * Immutable record of a stadium's id, name, price, people income, TV income, a second income
 * value, level and image URL, all kept as strings. It works like Shirt, with income split into
 * people and TV parts.
 */
public class Stadium {
    private String name;
    private String id;
    private String price;
    private String peopleIncome;
    private String tvIncome;
    private String income2;
    private String level;
    private String imgURL;

    /**
     * Takes eight strings with id before name and assigns each to the field of the same name;
     * because every argument is a string, a wrong order still compiles.
     */
    public Stadium(String id, String name, String price, String peopleIncome, String tvIncome, String income2, String level,String imgURL) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.peopleIncome = peopleIncome;
        this.tvIncome = tvIncome;
        this.income2 = income2;
        this.level = level;
        this.imgURL = imgURL;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getImageURL() {
        return imgURL;
    }

    public String getPeopleIncome() {
        return peopleIncome;
    }

    public String getTvIncome() {
        return tvIncome;
    }

    public String getLevel() {
        return level;
    }

    public String getPrice() {
        return price;
    }
}
