/*
 * Holds one notification record: its id, an int type, when it was sent, whether it was read, the
 * sending and receiving users and the related job, with getters and setters for most of these.
 */
package com.quavorio.picklejobsltd.model;

public class PNotification {
    private boolean isRead;
    private int notificationId;
    private int type;
    private PJob job;
    private PUser fromUser;
    private PUser toUser;
    private String dateSent;
    /**
     * Starts at -1 with either constructor, because field initializers run before the constructor
     * body; only setDeletedFromFeed changes it afterwards.
     */
    private int deletedFromFeed = -1;
    private boolean asap;

    public PNotification(int notificationId, int type, String dateSent, boolean isRead, PUser fromUser, PUser toUser, PJob job) {
        this.notificationId = notificationId;
        this.type = type;
        this.dateSent = dateSent;
        this.isRead = isRead;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.job = job;
    }

    /**
     * Short form for records without people or job: fromUser, toUser and job stay null until their
     * setters run, so callers of getFromUser, getToUser and getJob must handle null.
     */
    public PNotification(int notificationId, int type, String dateSent, boolean isRead) {
        this.notificationId = notificationId;
        this.type = type;
        this.dateSent = dateSent;
        this.isRead = isRead;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public boolean isRead() {
        return isRead;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDateSent() {
        return dateSent;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    /**
     * The only way to change the read flag after construction; isRead returns whatever was last
     * set here.
     */
    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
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

    public PJob getJob() {
        return job;
    }

    public void setJob(PJob job) {
        this.job = job;
    }

    public int getDeletedFromFeed() {
        return deletedFromFeed;
    }

    public void setDeletedFromFeed(int deletedFrimFeed) {
        this.deletedFromFeed = deletedFrimFeed;
    }
}
