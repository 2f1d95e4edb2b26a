/*
 * Shows the terms and conditions text, rendered from an HTML string resource with clickable links,
 * and closes when the close control is pressed.
 */
package com.quavorio.picklejobsltd.signup;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;

public class TermsConditions extends PickleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        bindViews();
    }

    private void bindViews() {
        Button bTerms = (Button) findViewById(R.id.lblTerms);
        // Html.fromHtml turns the markup into styled text; Linkify then marks web, email, phone
        // and map text as links, and LinkMovementMethod is needed for taps on those links to be
        // handled.
        bTerms.setText(Html.fromHtml(getString(R.string.terms_conditions_text)));
        Linkify.addLinks(bTerms, Linkify.ALL);
        bTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imClose:
                finish();
                break;
        }
    }
}
