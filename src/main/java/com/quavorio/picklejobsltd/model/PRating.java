/*
 * Holds one rating one user gave another: a float score, the date as text, an int type, and the
 * from and to users, each readable and replaceable through a getter and setter pair.
 */
package com.quavorio.picklejobsltd.model;

public class PRating {
    private float rating;
    private String dateRated;
    private int type;
    private PUser fromUser;
    private PUser toUser;

    /**
     * Nothing is checked here: any float, including a negative value or NaN, and null users are
     * stored as given.
     */
    public PRating(float rating, String dateRated, int type, PUser fromUser, PUser toUser) {
        this.rating = rating;
        this.dateRated = dateRated;
        this.type = type;
        this.fromUser = fromUser;
        this.toUser = toUser;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getDateRated() {
        return dateRated;
    }

    public void setDateRated(String dateRated) {
        this.dateRated = dateRated;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(PUser fromUser) {
        this.fromUser = fromUser;
    }

    public PUser getToUser() {
        return toUser;
    }

    public void setToUser(PUser toUser) {
        this.toUser = toUser;
    }
}
