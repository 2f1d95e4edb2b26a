/*
 * One chat message, tied to the job it belongs to and the user who sent it. The constructor sets
 * every field, and each field can later be replaced through its setter.
 */
package com.quavorio.picklejobsltd.model;

public class PChat {

    private int chatMessageId;
    private PUser user;
    /**
     * Kept as text, with no parsing or format check here.
     */
    private String dateSent;
    private String body;
    private PJob job;

    public int getChatMessageId() {
        return chatMessageId;
    }

    public void setChatMessageId(int chatMessageId) {
        this.chatMessageId = chatMessageId;
    }

    public PUser getUser() {
        return user;
    }

    public void setUser(PUser user) {
        this.user = user;
    }

    public String getDateSent() {
        return dateSent;
    }

    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public PJob getJob() {
        return job;
    }

    public void setJob(PJob job) {
        this.job = job;
    }

    public PChat(int chatMessageId, PUser user, String dateSent, String body,
                 PJob job) {
        this.chatMessageId = chatMessageId;
        this.user = user;
        this.dateSent = dateSent;
        this.body = body;
        this.job = job;
    }
}
