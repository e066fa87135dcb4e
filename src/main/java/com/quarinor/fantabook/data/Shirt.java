package com.quarinor.fantabook.data;

/**
 * Immutable record of a shirt's id, name, price, two income values, level and image URL, all kept
 * as strings and each exposed by its own getter.
 */
public class Shirt {
    private String name;
    private String id;
    private String price;
    private String income1;
    private String income2;
    private String level;
    private String imgURL;

    /**
     * Takes id before name even though the fields declare name first, and income1 before income2;
     * callers must keep to this argument order, since swapped strings still compile.
     */
    public Shirt(String id, String name, String price, String income1, String income2, String level, String imgURL) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.income1 = income1;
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

    public String getLevel() {
        return level;
    }

    public String getPrice() {
        return price;
    }

    public String getIncome1() {
        return income1;
    }

    public String getIncome2() {
        return income2;
    }
}
