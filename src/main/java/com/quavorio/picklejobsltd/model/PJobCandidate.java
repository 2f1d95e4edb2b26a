package com.quavorio.picklejobsltd.model;

import android.widget.Checkable;

/**
 * A user who accepted a job at its listed price (JSON: user, job, dateCreated). The checked state
 * is list-selection state only and starts false.
 */
public class PJobCandidate implements Checkable {

    private PUser user;
    private PJob job;
    private String dateCreated;
    private transient boolean isChecked;

    public PJobCandidate(PUser user, PJob job, String dateCreated) {
        this.user = user;
        this.job = job;
        this.dateCreated = dateCreated;
    }

    public PUser getUser() {
        return user;
    }

    public PJob getJob() {
        return job;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    @Override
    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }
}
