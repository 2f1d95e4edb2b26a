package com.quavorio.picklejobsltd.model.requests;

/**
 * Model object send as request body when a user is posting a new job on the platform
 */
public class JobPost {

    /**
     * Coordinates and price are strings here, unlike the double coordinates in Jobs.
     */
    private String locationLatitude;
    private String locationLongitude;
    private String addressText;
    private String description;
    private String dateDue;
    private String category;
    private String title;
    private String price;
    private boolean canNegotiate;
    private boolean isNegotiationPrivate;
    private boolean allowPhoneCalls;
}
