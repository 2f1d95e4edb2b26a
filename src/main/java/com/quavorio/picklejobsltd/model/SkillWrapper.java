/*
 * Wraps a PSkill list as one Serializable object; serializing it works only if each PSkill is
 * serializable.
 */
package com.quavorio.picklejobsltd.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SkillWrapper implements Serializable {

    private ArrayList<PSkill> selectedSkills;

    public ArrayList<PSkill> getSelectedSkills() {
        return selectedSkills;
    }

    public SkillWrapper(ArrayList<PSkill> data){ selectedSkills = data; }
}
