/*
 * Carries the fields of a job being posted, with title and description written under the JSON keys
 * title and description through Gson's SerializedName. Price and goods arrive as floats but are
 * kept as formatted strings, so the object holds text from construction on and getPrice returns
 * that text.
 */
package com.quavorio.picklejobsltd.model;

import com.google.gson.annotations.SerializedName;
import com.quavorio.picklejobsltd.utils.NumericParser;

public class PPostJob {
    private boolean asap;
    @SerializedName("title")
    private String jobTitle;
    @SerializedName("description")
    private String jobDescription;
    private String price;
    private int category;
    private String dateDue;
    private boolean isNegotiationPrivate;
    private boolean allowPhoneCalls;
    private boolean canNegotiate;
    private double locationLongitude;
    private double locationLatitude;
    private String addressText;
    private String goods;

    /**
     * Latitude comes before longitude in this parameter list, the reverse of the field order
     * above, so positional callers must pass them in this order; price and goods are passed as
     * float.
     */
    public PPostJob(String addressText, boolean allowPhoneCalls, boolean canNegotiate, int category, String dateDue, String jobDescription,
                    boolean isNegotiationPrivate, double locationLatitude, double locationLongitude, String jobTitle,
                    float price, float goods, boolean asap) {
        this.addressText = addressText;
        this.allowPhoneCalls = allowPhoneCalls;
        this.canNegotiate = canNegotiate;
        this.category = category;
        this.dateDue = dateDue;
        this.jobDescription = jobDescription;
        this.isNegotiationPrivate = isNegotiationPrivate;
        this.locationLongitude = locationLongitude;
        this.locationLatitude = locationLatitude;
        this.jobTitle = jobTitle;
        // Amounts are sent as two-decimal strings with a point, e.g. 12.5f becomes "12.50" and
        // 3.456f becomes "3.46", whatever the device locale.
        this.price = NumericParser.formatStringPrice(price);
        // goods gets the same two-decimal formatting as price.
        this.goods = NumericParser.formatStringPrice(goods);
        this.asap = asap;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public String getPrice() {
        return price;
    }

    public String getDateDue() {
        return dateDue;
    }

    /**
     * dateDue and category are the only fields with setters, so everything else is fixed once the
     * constructor returns.
     */
    public void setDateDue(String dateDue) {
        this.dateDue = dateDue;
    }

    public boolean getCanNegotiate(){
        return canNegotiate;
    }

    public boolean getIsNegotiationPrivate() {
        return isNegotiationPrivate;
    }

    public boolean getAllowPhoneCalls(){
        return allowPhoneCalls;
    }

    public double getLocationLongitude(){return locationLongitude;}

    public double getLocationLatitude(){return locationLatitude;}

    public int getCategory(){return category;}

    public void setCategory(int category){this.category = category;}

    public String getAddressText(){return addressText;}


}
