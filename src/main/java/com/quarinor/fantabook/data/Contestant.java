package com.quarinor.fantabook.data;

/**
 * Immutable record of a contestant's name, image code and score, all kept as strings exactly as
 * they were passed to the constructor.
 */
public class Contestant {
    private String name;
    private String imgCode;
    private String score;

    public Contestant(String name, String imgCode, String score) {
        this.name = name;
        this.imgCode = imgCode;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public String getImgCode() {
        return imgCode;
    }

    public String getScore() {
        return score;
    }
}
