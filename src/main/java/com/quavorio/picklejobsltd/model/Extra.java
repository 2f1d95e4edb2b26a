/*
 * Mutable holder of ids and a name that travels with network requests. Any field left unset stays
 * at 0 or null; RatingAlertView, for one, sets only the job id.
 */
package com.quavorio.picklejobsltd.model;

public class Extra {
    private int notificationID;
    private int jobID;
    private String username;
    private int ratingType;

    public int getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }

    public int getJobID() {
        return jobID;
    }

    public void setJobID(int jobID) {
        this.jobID = jobID;
    }

    public String getUserName() {
        return username;
    }

    public void setUserName(String username) {this.username = username;}

    public int getRatingType() {
        return ratingType;
    }

    public void setRatingType(int type) {this.ratingType = type;}

}
