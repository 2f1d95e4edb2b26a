package com.sromku.simple.fb.entities;

/*
 * Stand-in for Simple Facebook's Profile (not served by any registry): the local identity that
 * the stand-in SimpleFacebook signs in as.
 */
public class Profile {

    private final String id;
    private final String email;
    private final String name;

    public Profile(String id, String email, String name) {
        this.id = id;
        this.email = email;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
