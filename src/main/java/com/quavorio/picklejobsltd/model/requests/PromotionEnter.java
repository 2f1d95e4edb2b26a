/*
 * Builds a promotion request whose metadata travels as a JSON string nested inside the outer JSON.
 * The constructor serializes a Metadata object into metadataString with VPAPIRequest's Gson.
 * toJsonString uses a Gson that drops every field lacking @Expose, so the raw metadata object is
 * left out and only the string appears, under the key metadata.
 */
package com.quavorio.picklejobsltd.model.requests;

import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model object sent as request body when a user is logging in promotion code
 */
public class PromotionEnter {

    @Expose
    @SerializedName("metadata")
    private String metadataString;

    private Metadata metadata;

    public PromotionEnter(String service, String username) {
        metadata = new Metadata(service, username);
        metadataString = VPAPIRequest.GSON().toJson(metadata);
    }

    public String toJsonString() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    public static class Metadata {

        @Expose
        String service;

        @Expose
        String username;

        public Metadata(String service, String username) {
            this.service = service;
            this.username = username;
        }
    }
}
