/*
 * Skill checkboxes whose selection lives in three places kept in step: each Skill's flag, the
 * selectedLists set reported to the listener, and userSkills, the caller's list of skills already
 * held. The constructor matches list entries to userSkills by name, marks them and reports once;
 * clicks toggle a skill, with new picks refused once the set reaches selectionLimit; getView
 * restyles each row from its flag and then re-selects it if its name is still in userSkills.
 * Deselecting removes the skill from userSkills as well, so a redraw does not bring it back.
 */
package com.quavorio.picklejobsltd.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.interfaces.OnSkillSelectListener;
import com.quavorio.picklejobsltd.model.Skill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checkbox list of skills with a cap on how many can be picked. selectionLimit is that cap, and skills
 * the user already has are shown pre-selected.
 */
public class SkillsAdapter extends ArrayAdapter<Skill> {
    private final Activity context;
    private final List<Skill> list;
    /**
     * The listener always receives this same set instance.
     */
    private Set<Skill> selectedLists;
    /**
     * The caller's list, changed in place when a skill is deselected.
     */
    private final ArrayList<Skill> userSkills;
    /**
     * Values for selectionLimit, used as a count: 0 allows no new picks, 1 allows one, 3 allows three.
     */
    public static int NONE = 0;
    public static int SINGLE_SELECTION = 1;
    public static int SKILLS_SELECTOR = 3;
    private int selectionLimit;
    private OnSkillSelectListener onSkillSelectListener;

    class ViewHolder {
        protected CheckBox checkbox;
    }

    public SkillsAdapter(Activity context, ArrayList<Skill> list,ArrayList<Skill> userSkills, OnSkillSelectListener onSkillSelectListener,int selectionLimit ) {
        super(context, R.layout.list_skill, list);
        this.context = context;
        this.list = list;
        this.userSkills = userSkills;
        selectedLists = new HashSet<Skill>();
        this.selectionLimit = selectionLimit;
        this.onSkillSelectListener = onSkillSelectListener;
        // The user's skills count towards the cap and are reported from the start, whether their
        // rows have been drawn or not.
        for (Skill skill : list) {
            // Names are compared, so a user skill with no matching name in the list is ignored and
            // never counts toward the cap.
            for (Skill userSkill : userSkills) {
                if (userSkill.getName().equals(skill.getName())) {
                    skill.setSelected(true);
                    selectedLists.add(skill);
                }
            }
        }
        onSkillSelectListener.OnSkillSelect(selectedLists);
    }

    /**
     * Also sets the row text, which selectForegoingSkills later compares with user skill names.
     */
    public void selected(ViewHolder viewHolder,Skill skill) {
        viewHolder.checkbox.setTextColor(context.getResources().getColor(R.color.pDarkGreen));
        viewHolder.checkbox.setTypeface(null, Typeface.BOLD);
        viewHolder.checkbox.setButtonDrawable(R.drawable.filter_selected);
        viewHolder.checkbox.setText(skill.getName());
    }

    public void notSelected(ViewHolder viewHolder,Skill skill) {
        viewHolder.checkbox.setTextColor(context.getResources().getColor(R.color.pFontBlue));
        viewHolder.checkbox.setTypeface(null, Typeface.NORMAL);
        viewHolder.checkbox.setButtonDrawable(R.drawable.filter_not_selected);
        viewHolder.checkbox.setText(skill.getName());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        final ViewHolder holder;
        // Captured per call, so the click handler installed below acts on this position's skill
        // even when the row view is recycled.
        final Skill skill = list.get(position);
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.list_skill, parent, false);
            holder = new ViewHolder();
            holder.checkbox = (CheckBox) row.findViewById(R.id.checkSkill);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // checkbox click event handler
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting always succeeds; only selecting is guarded by the cap.
                if(skill.isSelected()){
                    notSelected(holder,skill);
                    skill.setSelected(false);
                    selectedLists.remove(skill);
                    removeFromUserSkills(skill);
                }else{
                    // User skills already count. For example with limit 3 and one user skill, two
                    // more picks are taken; a fourth click leaves the row unchanged, though the
                    // listener still gets the unchanged set.
                    if(selectedLists.size() < selectionLimit){
                        selected(holder,skill);
                        skill.setSelected(true);
                        selectedLists.add(skill);
                    }
                }
                onSkillSelectListener.OnSkillSelect(selectedLists);
            }
        });
        // fill data
        holder.checkbox.setTag(position);
        holder.checkbox.setChecked(skill.isSelected());

        if (!skill.isSelected() ) {
            notSelected(holder,skill);
            skill.setSelected(false);
        } else {
            selected(holder,skill);
            skill.setSelected(true);
        }
        selectForegoingSkills(holder,skill);


        return row;
    }
    private boolean ifContainsElement(Skill element){
        boolean isContains = false;
        for (Skill obj : selectedLists) {
            if (obj.getName().equals(element.getName()) ) {
                isContains = true;
                break;
            }else{
                isContains = false;
            }
        }
        return isContains;
    }
    /**
     * Matches by name, so a different Skill object carrying the same name is also removed.
     */
    private void removeFromUserSkills(Skill skill){
        for (int i = 0; i < userSkills.size(); i++) {
            if (userSkills.get(i).getName().equals(skill.getName()) ){
                userSkills.remove(i);
            }
        }
    }

    /**
     * Runs after the row text has been set to extSkill's name, so a match means the user holds
     * this skill; it is then forced selected and reported again on every draw, without checking
     * the cap.
     */
    private void selectForegoingSkills(ViewHolder holder,Skill extSkill){
        // check for foregoing skills
        for (int i = 0; i < userSkills.size(); i++) {
            Skill skill = userSkills.get(i);
            // The styling uses the user's Skill object, but the set receives extSkill, the list's
            // own instance.
            if(holder.checkbox.getText().equals(skill.getName())){
                selected(holder,skill);
                selectedLists.add(extSkill);
                onSkillSelectListener.OnSkillSelect(selectedLists);
                extSkill.setSelected(true);
            }
        }
    }
}
