/*
 * Callback that delivers the whole set of selected skills after a change.
 */
package com.quavorio.picklejobsltd.interfaces;

import com.quavorio.picklejobsltd.model.Skill;

import java.util.Set;

public interface OnSkillSelectListener {
	void OnSkillSelect(Set<Skill> selectedSkills);
}
