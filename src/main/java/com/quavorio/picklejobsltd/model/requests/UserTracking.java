package com.quavorio.picklejobsltd.model.requests;

import com.quavorio.picklejobsltd.utils.NumericParser;

import java.util.ArrayList;

/**
 * Model object send on request body when the user is saving his job tracking settings
 */
public class UserTracking {

    private int trackingRadius;
    private String trackingMinPrice;
    private String trackingMaxPrice;
    private ArrayList<Integer> trackingCategories;

    /**
     * Min and max come in as doubles and are stored as formatted price strings. Radius and
     * categories are kept as given.
     */
    public UserTracking(int trackingRadius, double min, double max, ArrayList<Integer> trackingCategories) {
        this.trackingRadius = trackingRadius;
        this.trackingMinPrice = NumericParser.formatStringPrice(min);
        this.trackingMaxPrice = NumericParser.formatStringPrice(max);
        this.trackingCategories = trackingCategories;
    }
}
