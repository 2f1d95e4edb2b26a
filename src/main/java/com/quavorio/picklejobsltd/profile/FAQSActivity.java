/*
 * Shows the FAQ text, parsed from an HTML string resource, on a button whose links can be tapped;
 * the close view finishes the activity.
 */
package com.quavorio.picklejobsltd.profile;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;

public class FAQSActivity extends PickleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqs);
		bindViews();
	}

	private void bindViews() {
		Button bFaqs =  (Button) findViewById(R.id.lblFaqs);
	    bFaqs.setText(Html.fromHtml(getString(R.string.faqs_questions_answers)));
	    //Linkify the html text
	    Linkify.addLinks(bFaqs, Linkify.ALL);
	    // Linkify marks web, email, phone and map patterns in the parsed text, and without
	    // LinkMovementMethod those spans would show but not respond to taps.
	    bFaqs.setMovementMethod(LinkMovementMethod.getInstance());
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imClose:
			finish();
			break;
		

		default:
			break;
		}
		
	}
}
