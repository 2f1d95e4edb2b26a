package com.quavorio.picklejobsltd.model;

/**
 * A job category. type is 1-based: the EJobCategoryType ordinal plus one. Equal categories have
 * the same type, so a set keeps one of each. The selected flag is list state only.
 */
public class Category {

    private int type;
    private String name;
    private transient boolean selected;

    public Category(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
