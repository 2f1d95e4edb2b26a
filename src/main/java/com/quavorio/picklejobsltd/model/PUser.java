/*
 * Holds a user account: identity and contact fields, Stripe account ids and tokens, status flags,
 * a rating, job alert settings, social handles and lists of skills, buddies and tracked
 * categories. The constructor copies its arguments and then derives firstName and lastName by
 * splitting name. skills, buddies and trackedJobTypes are not constructor arguments and stay null
 * until their setters run, and password has no setter at all.
 */
package com.quavorio.picklejobsltd.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PUser {

    private String email;
    private String name;
    private String firstName;
    private String lastName;
    private String username;
    private String phoneNumber;
    private String phoneCountryCode;
    private String profileImageUrl;
    private String stripeUserId;
    /**
     * Gson maps this field and the next to the keys publicStripeAccessToken and
     * publicStripeRefreshToken, while StripeDetails reads its fields of the same names from
     * access_token and refresh_token.
     */
    @SerializedName("publicStripeAccessToken")
    private String stripeAccessToken;
    @SerializedName("publicStripeRefreshToken")
    private String stripeRefreshToken;
    private String stripePublishableKey;
    /**
     * These flags are boxed Boolean and can be null, so unboxing what isPendingVerification,
     * isBanned, isHasRecovery or isVerified returns in a condition can throw NullPointerException.
     */
    private  Boolean isPendingVerification;
    private  float rating;
    private  Boolean isBanned;
    private  Boolean hasRecovery;
    private  Boolean isVerified;
    private  int jobAlertDistance;
    private  float jobAlertMinPrice;
    private  float jobAlertMaxPrice;
    private  String facebook;
    private  String twitter;
    private String password;
    private ArrayList<Skill> skills;
    private ArrayList<Buddy> buddies;
    private ArrayList<Category> trackedJobTypes;

    public PUser(String email, String username, String name, String phoneNumber, String phoneCountryCode,
                 String profileImageUrl, String stripeUserId, String stripeAccessToken, String stripeRefreshToken,
                 String stripePublishableKey, Boolean isPendingVerification, float rating, Boolean isBanned,
                 Boolean hasRecovery, Boolean isVerified, int jobAlertDistance, float jobAlertMinPrice, float jobAlertMaxPrice,
                 String facebook, String twitter) {
        this.email = email;
        this.name = name;
        this.username = username;
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = phoneCountryCode;
        this.profileImageUrl = profileImageUrl;
        this.stripeUserId = stripeUserId;
        this.stripeAccessToken = stripeAccessToken;
        this.stripeRefreshToken = stripeRefreshToken;
        this.stripePublishableKey = stripePublishableKey;
        this.isPendingVerification = isPendingVerification;
        this.rating = rating;
        this.isBanned = isBanned;
        this.hasRecovery = hasRecovery;
        this.isVerified = isVerified;
        this.jobAlertDistance = jobAlertDistance;
        this.jobAlertMinPrice = jobAlertMinPrice;
        this.jobAlertMaxPrice = jobAlertMaxPrice;
        this.twitter = twitter;
        this.facebook = facebook;



        // name must not be null, or split throws NullPointerException. Splitting on single spaces:
        // "Ann Lee Smith" gives firstName Ann and lastName Lee, dropping Smith; "Ann" gives
        // firstName Ann and leaves lastName null; two spaces in a row make an empty part, so "Ann
        // Lee" leaves lastName empty rather than Lee.
        String[] nameSplit = name.split(" ");
        if(nameSplit[0] != null) {
            setFirstName(nameSplit[0]);
        } else {
            setFirstName(name);
        }
        // The length check keeps a one-word name from indexing past the end of the array.
        if(nameSplit.length > 1 && nameSplit[1] != null) {
            setLastName(nameSplit[1]);
        }


    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public String getUsername() { return username; }
    public String getName() {
        return name;
    }

    /**
     * setName does not recompute firstName or lastName, so after a rename they keep the values
     * split from the constructor's name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getStripeUserId() {
        return stripeUserId;
    }

    public String getStripeAccessToken() {
        return stripeAccessToken;
    }

    public String getStripeRefreshToken() {
        return stripeRefreshToken;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public float getRating() {
        return rating;
    }


    public int getJobAlertDistance() { return jobAlertDistance; }

    public float getJobAlertMinPrice() { return jobAlertMinPrice; }

    public float getJobAlertMaxPrice() { return jobAlertMaxPrice; }

    public ArrayList<Skill> getSkills() {
        return skills;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getSkills.
     */
    public void setSkills(ArrayList<Skill> skills) {
        this.skills = skills;
    }

    public ArrayList<Buddy> getBuddies() {
        return buddies;
    }

    public void setBuddies(ArrayList<Buddy> buddies) {
        this.buddies = buddies;
    }

    public String getEmail() {
        return email;
    }

    public Boolean isPendingVerification() { return isPendingVerification; }


    public Boolean isBanned() { return isBanned; }

    public Boolean isHasRecovery() { return hasRecovery; }

    public Boolean isVerified() {
        return isVerified;
    }

    public String getPassword() { return password; }

    public ArrayList<Category> getTrackedJobTypes() { return trackedJobTypes; }

    public void setTrackedJobTypes(ArrayList<Category> trackedJobTypes) { this.trackedJobTypes = trackedJobTypes; }

    public String getTwitter() { return twitter; }

    public void setTwitter(String twitter) { this.twitter = twitter; }

    public String getFacebook() { return facebook; }

    public void setFacebook(String facebook) { this.facebook = facebook; }
}
