/*
 * One entry of a job feed, holding the job's id, title, category, notification count, an unread
 * flag and a sent date, plus the full PJob. Every value is fixed at construction, and the class
 * exposes only getters.
 */
package com.quavorio.picklejobsltd.model;

public class PJobFeed {

    /**
     * jobID and jobCategory are passed in apart from job, so nothing here keeps them equal to that
     * PJob's own id and category.
     */
    private int jobID, jobCategory, notificationCount;
    private String jobTitle, dateSent;
    private boolean anyUnReadNotifications;
    private PJob job;

    public PJobFeed(int pJobID, String pJobTitle, int pJobCategory,
                    int pNotificationCount, boolean pAnyUnReadNotifications,
                    String pDateSent, PJob job) {
        super();
        this.jobID = pJobID;
        this.jobTitle = pJobTitle;
        this.jobCategory = pJobCategory;
        this.notificationCount = pNotificationCount;
        this.anyUnReadNotifications = pAnyUnReadNotifications;
        this.dateSent = pDateSent;
        this.job = job;
    }

    public String getDateSent() {
        return dateSent;
    }


    public int getJobID() {
        return jobID;
    }


    public String getJobTitle() {
        return jobTitle;
    }


    public int getJobCategory() {
        return jobCategory;
    }


    public int getNotificationCount() {
        return notificationCount;
    }


    public boolean isAnyUnReadNotifications() {
        return anyUnReadNotifications;
    }


    public PJob getJob() {
        return job;
    }

}
