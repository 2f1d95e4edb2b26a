package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/*
 * Stand-in for Simple Facebook's OnProfileListener (not served by any registry): told the signed-in
 * profile by SimpleFacebook.getProfile.
 */
public class OnProfileListener {

    public void onComplete(Profile response) {
    }
}
