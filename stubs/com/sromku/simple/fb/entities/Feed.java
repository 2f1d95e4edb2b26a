package com.sromku.simple.fb.entities;

/*
 * Stand-in for Simple Facebook's Feed (not served by any registry): a post to publish. The
 * getters let a test read what SimpleFacebook.published holds.
 */
public class Feed {

    private final String name;
    private final String description;
    private final String picture;
    private final String link;

    private Feed(Builder builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.picture = builder.picture;
        this.link = builder.link;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPicture() {
        return picture;
    }

    public String getLink() {
        return link;
    }

    public static class Builder {
        private String name;
        private String description;
        private String picture;
        private String link;

        public Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
