/*
 * Lets the user pick skills from the default list stored in the local database, shows how many of
 * three picks remain, and returns the choice to the caller. Skills the user already has arrive as
 * the selected_skills extra and are handed to the adapter. The adapter reports the current
 * selection through OnSkillSelect. Done converts the selection into PSkill objects inside a
 * SkillWrapper result, and close finishes without setting a result.
 */
package com.quavorio.picklejobsltd.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.adapters.SkillsAdapter;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.interfaces.OnSkillSelectListener;
import com.quavorio.picklejobsltd.model.PSkill;
import com.quavorio.picklejobsltd.model.Skill;
import com.quavorio.picklejobsltd.model.SkillWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AddSkillsActivity extends PickleActivity implements
		OnSkillSelectListener {

	/**
	 * Fixed allowance for the counter; the number shown is this minus the size of the current
	 * selection.
	 */
	private static int remainingSkills = 3;
	private static DBAdapter dbAdapter = DBAdapter.getInstance();

	private ListView lSkills;
	private TextView tSkillsRemaining;
	private ArrayList<Skill> skills;
	private SkillsAdapter skillsAdapter;
	private ArrayList<Skill> userSkills;

	private Set<Skill> selectedSkills = new HashSet<Skill>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_skills);
		PApplication.getInstance().sendAnalyticsAction(getResources().getString(R.string.add_skills));
		bindViews();
	}

	private void bindViews() {
		lSkills = (ListView) findViewById(R.id.lSkills);
		tSkillsRemaining = (TextView) findViewById(R.id.txtSkillsRemaining);
		initViews();
	}

	private void initViews() {
		tSkillsRemaining.setText(String.format(
				getString(R.string.skills_remaining), remainingSkills));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras userSkills stays null, and the adapter receives null.
			userSkills = extras
					.getParcelableArrayList("selected_skills");
		}
		skills = dbAdapter.getDefaultSkills().getDefaultSkills();
		skillsAdapter = new SkillsAdapter(this, skills, userSkills, this,
				SkillsAdapter.SKILLS_SELECTOR);
		lSkills.setAdapter(skillsAdapter);
		lSkills.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lSkills.setItemsCanFocus(false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imClose:
			finish();
			break;

		case R.id.imDone:
			Intent intent = new Intent();
			ArrayList<PSkill> skills = new ArrayList<PSkill>();
			for (Skill skill : selectedSkills) {
				skills.add(new PSkill(skill.getType(), skill.getName()));
			}
			// The caller reads the result under the key_skills string key, so both sides must use
			// that same resource.
			intent.putExtra(getString(R.string.key_skills),
					new SkillWrapper(skills));
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;

		}
	}

	@Override
	public void OnSkillSelect(Set<Skill> skillList) {
		// The adapter's set replaces the field rather than being merged into it, so it must hold
		// the full selection each time; two chosen skills show 3 − 2 = 1 remaining.
		selectedSkills = skillList;
		tSkillsRemaining.setText(String.format(
				getString(R.string.skills_remaining),
				remainingSkills - skillList.size()));

	}

}
