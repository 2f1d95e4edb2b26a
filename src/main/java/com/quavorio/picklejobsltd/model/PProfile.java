/*
 * Bundles a name, profile image data, skill and buddy lists and optional social media links; the
 * constructors store the given lists and map as references, not copies.
 */
package com.quavorio.picklejobsltd.model;

import java.util.ArrayList;
import java.util.Map;

public class PProfile {
    private String name;
    private String profileImageData;
    private ArrayList<Skill> skills;
    private ArrayList<Buddy> buddies;
    private Map<String,String> socialMedia;
    /**
     * This constructor leaves socialMedia null.
     */
    public PProfile(String name, String profileImageData, ArrayList<Skill> skills, ArrayList<Buddy> buddies) {
        this.name = name;
        this.profileImageData = profileImageData;
        this.skills = skills;
        this.buddies = buddies;
    }
    public PProfile(String name, String profileImageData, ArrayList<Skill> skills, ArrayList<Buddy> buddies, Map<String,String> media) {
        this.name = name;
        this.profileImageData = profileImageData;
        this.skills = skills;
        this.buddies = buddies;
        this.socialMedia = media;
    }
}
