/*
 * Sets a drawable resource as the background of a Button or any View, choosing the call by API
 * level. Above level 15, as Utils.getAPILevel reports it, it uses setBackground, which exists from
 * API 16. Otherwise it uses the older setBackgroundDrawable.
 */
package com.quavorio.picklejobsltd.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.quavorio.picklejobsltd.baseclasses.PApplication;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class UIUtils {
	public static void setBackgroundForButton(Button button, int drawableId) {
		if (Utils.getAPILevel() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			button.setBackground(PApplication.getContext().getResources()
					.getDrawable(drawableId));
		} else {
			button.setBackgroundDrawable(PApplication.getContext()
					.getResources().getDrawable(drawableId));
		}
	}
	
	public static void setBackgroundForView(View view, int drawableId) {
		if (Utils.getAPILevel() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			view.setBackground(PApplication.getContext()
					.getResources().getDrawable(drawableId));
		} else {
			view.setBackgroundDrawable(PApplication.getContext()
					.getResources().getDrawable(drawableId));
		}
	}
}
