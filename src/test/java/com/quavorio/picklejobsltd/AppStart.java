package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.picklejobsltd.signup.SignUpActivity;

import org.junit.Test;

/**
 * Starts the app on its host: the launcher activity with the backend replacement running, then
 * prints the screen it reaches and the texts on it. Run with `mvn -q test -Dtest=AppStart`.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        Activity screen = next(launch(), SignUpActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
