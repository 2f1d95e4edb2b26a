package com.quavorio.picklejobsltd.model.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model object send as request body when retrieving a list of jobs from the server
 */
public class Jobs {

    /**
     * Field names differ from the JSON keys: longitude goes out as locationLongitude and
     * jobFilterType as type.
     */
    @SerializedName("locationLongitude")
    private double longitude;

    @SerializedName("locationLatitude")
    private double latitude;
    private double radius;

    @SerializedName("type")
    private int jobFilterType;

    private ArrayList<String> categories;

    /**
     * Argument order is longitude first, then latitude.
     */
    public Jobs(double longitude, double latitude, double radius, int jobFilterType, ArrayList<String> categories) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.radius = radius;
        this.jobFilterType = jobFilterType;
        this.categories = categories;
    }
}
