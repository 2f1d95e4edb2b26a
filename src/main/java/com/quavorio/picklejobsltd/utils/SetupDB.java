/*
 * Seeds default data from app resources into the database through the shared DBAdapter.
 * setUpSkills passes the skill names and their type ids, two parallel resource arrays.
 * setupJobCategory passes the job category names.
 */
package com.quavorio.picklejobsltd.utils;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.database.DBAdapter;

public class SetupDB {
	public static DBAdapter dbAdapter = DBAdapter.getInstance();
	public static void setUpSkills(){
		String[] skills = PApplication.getContext().getResources().getStringArray(R.array.skills_list);
		int[] skillTypeIds = PApplication.getContext().getResources().getIntArray(R.array.skills_type_id_list);
		dbAdapter.getDefaultSkills().addDefaultSkills(skills, skillTypeIds);
	}
	
	public static void setupJobCategory(){
		String[] jobCategory = PApplication.getContext().getResources().getStringArray(R.array.job_category_list);
		dbAdapter.getDefaultCategory().addDefaultCategory(jobCategory);
	}
}
