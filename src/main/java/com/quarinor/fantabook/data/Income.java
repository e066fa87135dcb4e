package com.quarinor.fantabook.data;

/**
 * Mutable record of a day string and three independent flags, with bean-style getters and setters.
 * The no-argument constructor leaves day null and every flag false until the setters are called.
 */
public class Income {
    private String day;
    private boolean isOk;
    private boolean isNoFormation;
    private boolean isAlreadyTaken;

    public Income() {

    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }

    public boolean isNoFormation() {
        return isNoFormation;
    }

    public void setNoFormation(boolean noFormation) {
        isNoFormation = noFormation;
    }

    public boolean isAlreadyTaken() {
        return isAlreadyTaken;
    }

    public void setAlreadyTaken(boolean alreadyTaken) {
        isAlreadyTaken = alreadyTaken;
    }
}
