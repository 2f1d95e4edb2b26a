package com.quavorio.picklejobsltd.model;

import java.io.Serializable;

/**
 * A picked skill as it travels back from the skills screen inside a SkillWrapper.
 */
public class PSkill implements Serializable {

    private int type;
    private String name;

    public PSkill(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
