package com.quavorio.picklejobsltd.model.requests;

/**
 * Model class used to send a new text message in a chat
 */
public class Chat {

    /**
     * Text of the message to send; no constructor or setter here assigns it.
     */
    private String body;
}
