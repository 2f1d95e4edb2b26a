package com.quavorio.picklejobsltd.model.requests;

import com.quavorio.picklejobsltd.model.Skill;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model object sent as request body when the user is updating their profile
 */
public class UserUpdate {

    private String name;

    /**
     * Sent under the key profileImageData rather than image.
     */
    @SerializedName("profileImageData")
    private String image;

    private ArrayList<Skill> skills;
}
