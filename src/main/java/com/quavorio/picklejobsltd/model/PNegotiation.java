/*
 * One price offer made on a job by a user, with creation and availability dates, a declined flag
 * and an asap flag. It implements Checkable so list views can mark and toggle a selection on it.
 * That checked state is separate from the offer data: it starts false, is never set by the
 * constructor and lives only in this object.
 */
package com.quavorio.picklejobsltd.model;

import android.widget.Checkable;

public class PNegotiation implements Checkable {
    private float price;
    private String dateCreated, dateAvailable;
    private PJob job;
    /**
     * declined and asap are fixed by the constructor and have no setters, unlike the price, dates,
     * job and user.
     */
    private boolean isChecked, declined, asap;
    private PUser user;

    public PNegotiation(float price, boolean declined, String dateCreated, String dateAvailable,
                        PJob job, PUser user, boolean asap) {
        super();
        this.price = price;
        this.declined = declined;
        this.dateCreated = dateCreated;
        this.dateAvailable = dateAvailable;
        this.job = job;
        this.user = user;
        this.asap = asap;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDateCreated() {
        return dateCreated;
    }


    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }


    public String getDateAvailable() {
        return dateAvailable;
    }


    public void setDateAvailable(String dateAvailable) {
        this.dateAvailable = dateAvailable;
    }


    public PJob getJob() {
        return job;
    }

    public boolean getAsap() {
        return asap;
    }


    public void setJob(PJob job) {
        this.job = job;
    }


    public PUser getUser() {
        return user;
    }


    public void setUser(PUser user) {
        this.user = user;
    }

    public boolean isDeclined() {
        return declined;
    }


    /**
     * Only the in-memory selection changes, and nothing about the offer itself is touched.
     */
    @Override
    public void setChecked(boolean checked) {
        this.isChecked = checked;

    }


    @Override
    public boolean isChecked() {
        return this.isChecked;
    }


    /**
     * Toggles by calling setChecked, so an override of setChecked also sees toggles.
     */
    @Override
    public void toggle() {
        setChecked(!isChecked);

    }
}
