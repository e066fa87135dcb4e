/*
 * Holds one challenge against a Friend: an id, a status string, both sides' scores and the other
 * side's Formation. Status and scores are strings stored exactly as set, with no parsing or
 * checks, and every field stays null (createdByMe false) until its setter runs.
 */
package com.quarinor.fantabook.data;

public class Challenge {
    private String id;
    private boolean createdByMe;
    private Friend friend;
    private String status;
    /**
     * Scores are strings, so any formatting or empty value is kept as given and callers parse it
     * themselves.
     */
    private String myScore;
    private String otherScore;
    private Formation otherFormation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedByMe(boolean createdByMe) {
        this.createdByMe = createdByMe;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMyScore() {
        return myScore;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public String getOtherScore() {
        return otherScore;
    }

    public void setOtherScore(String otherScore) {
        this.otherScore = otherScore;
    }

    public Formation getOtherFormation() {
        return otherFormation;
    }

    public void setOtherFormation(Formation otherFormation) {
        this.otherFormation = otherFormation;
    }
}
