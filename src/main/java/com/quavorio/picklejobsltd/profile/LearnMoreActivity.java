/*
 * Shows a guide screen whose verification text comes from an HTML string resource; the close icon
 * finishes it.
 */
package com.quavorio.picklejobsltd.profile;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;

public class LearnMoreActivity extends PickleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more);
        bindViews();
    }

    private void bindViews() {
        Button bVerificationProcess = (Button) findViewById(R.id.lblVerificationProcess);
        // Html.fromHtml turns the markup into styled text, so the button shows formatting rather
        // than raw tags.
        bVerificationProcess.setText(Html.fromHtml(getString(R.string.profile_verify_guide)));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imClose:
                finish();
                break;
            default:
                break;
        }
    }
}
