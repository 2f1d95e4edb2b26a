package com.sromku.simple.fb.listeners;

/*
 * Stand-in for Simple Facebook's OnPublishListener (not served by any registry): told the id of a
 * post kept by SimpleFacebook.publish.
 */
public class OnPublishListener {

    public void onComplete(String postId) {
    }
}
