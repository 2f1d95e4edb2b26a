/*
 * Checks the splash screen's start. Online, it fills the local database with default skills and
 * categories and moves on to sign-up with the name field shown; offline, it only shows the
 * no-connection toast and starts nothing.
 */
package com.quavorio.picklejobsltd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.signup.SignUpActivity;
import com.quavorio.picklejobsltd.signup.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void j1_firstStartSeedsDefaultsAndOpensSignUp() {
        SplashActivity splash = launch();

        assertTrue(DBAdapter.getInstance().getDefaultSkills().getCount() > 0);
        // The default categories are seeded as exactly 21 rows, while the skills need only be
        // non-empty.
        assertEquals(21, DBAdapter.getInstance().getDefaultCategory().getCount());
        SignUpActivity signUp = next(splash, SignUpActivity.class);
        EditText name = signUp.findViewById(R.id.lblName);
        assertTrue(name.isShown());
    }

    @Test
    public void j1_offlineStartOnlyShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before launch is what makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = launch();

        assertEquals(splash.getString(R.string.common_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // No next activity was started, so the splash screen goes nowhere.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
