/*
 * Robolectric tests that drive the profile screens step by step. Each test signs up a user and
 * reaches ProfileActivity from the map. It works the views with clicks and typed text, feeds
 * picked pictures and child-screen results back by hand, and then checks both the widgets and the
 * user record in server.store(). The store is shared state: tests read it directly, and the writes
 * that set up a case happen inside synchronized (server.store()). Child screens are built by the
 * private helpers at the end, from the intent the profile started, and their results are handed
 * back with returnResult, so a test has to open and close them in that order.
 */
package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.profile.AddSkillsActivity;
import com.quavorio.picklejobsltd.profile.BriefMyBuddyActivity;
import com.quavorio.picklejobsltd.profile.JobTrackerActivity;
import com.quavorio.picklejobsltd.profile.ProfileActivity;
import com.quavorio.picklejobsltd.profile.ProfileRatingActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Format;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leans on AppTestCase for signUp, next, started, window, setText, returnResult, waitFor, settle,
 * resume and the server field, which hold the running app and its store.
 */
public class ProfileTest extends AppTestCase {

    @Test
    public void j27_nameGalleryPhotoAndSkillsAreSavedAndShownAgain() throws Exception {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        // the map sends a user without a picture to the profile
        ProfileActivity profile = next(map, ProfileActivity.class);
        // The name has letters outside ASCII, so the save and the later reload show that such
        // characters survive the round trip through the server.
        setText(profile, R.id.lblName, "Zo\u00eb \u0141ukasz");
        // Tapping the picture opens a window with library and camera buttons, and window(id) finds
        // the button in that window.
        profile.findViewById(R.id.imProfilePicture).performClick();
        window(R.id.btnLibrary).performClick();
        // The gallery pick is wrapped in a chooser, so the test unwraps EXTRA_INTENT to see that
        // the inner action is ACTION_PICK.
        Intent pick = started(profile, Intent.ACTION_CHOOSER);
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Delivers RESULT_OK with a file Uri for a 60 x 40 PNG, so a picture that is not square
        // reaches the crop checked at the end.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image(60, 40, "png"))));
        // a fourth skill is refused
        AddSkillsActivity skills = openSkills(profile);
        // Four rows are tapped. With a limit of three, the counter reads 0 after the third tap and
        // stays at 0 after the fourth, and only rows 0 to 2 show up in the list below.
        tapSkills(skills, 0, 1, 2, 3);
        assertEquals("0 skills remaining", ((TextView) skills.findViewById(R.id.txtSkillsRemaining)).getText().toString());
        skills.findViewById(R.id.imDone).performClick();
        // The skills screen was built on its own, so its result is passed back to the profile by
        // hand before the profile's text can change.
        returnResult(skills, profile);
        // Chosen skills are joined with ",\n" in row order.
        assertEquals("Admin,\nBabysitter,\nBuilding", ((TextView) profile.findViewById(R.id.txtSkills)).getText().toString());

        profile.findViewById(R.id.imDone).performClick();
        // The toast and the stored record are read only once the profile is finishing, after the
        // save has gone through.
        waitFor(profile::isFinishing);
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        // Reads the user straight from the server's store, keyed by the signed-up account's
        // username.
        Store.User me = server.store().user(account().username);
        assertEquals("Zo\u00eb \u0141ukasz", me.name);
        assertEquals(3, me.skills.size());
        // cropped to a square (the host's MediaStore decodes any picture as 100 x 100)
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(me.image));
        // Width is compared with height, not with fixed numbers, because the host decodes every
        // picture at the same size whatever the source was.
        assertEquals(stored.getWidth(), stored.getHeight());

        // reopened, the profile shows the picture the server serves back
        map.findViewById(R.id.btnProfile).performClick();
        // The profile is now opened by the map's button, because the user has a picture.
        ProfileActivity again = next(map, ProfileActivity.class);
        ImageView photo = again.findViewById(R.id.imProfilePicture);
        // The picture comes back from the server rather than from the file picked, so the test
        // waits until a BitmapDrawable is set.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Zo\u00eb \u0141ukasz", ((EditText) again.findViewById(R.id.lblName)).getText().toString());
        assertEquals("Admin,\nBabysitter,\nBuilding", ((TextView) again.findViewById(R.id.txtSkills)).getText().toString());
        // The close button shows now, where a new profile keeps it INVISIBLE (see the test of what
        // Done needs).
        assertEquals(View.VISIBLE, again.findViewById(R.id.imClose).getVisibility());
        // the name stays on the next start
        resume(account());
        assertEquals("Zo\u00eb \u0141ukasz", server.store().user(account().username).name);
    }

    @Test
    public void j27_cameraPhotoAndBackingOutOfSkillsKeepsThem() throws Exception {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        ProfileActivity profile = next(map, ProfileActivity.class);
        AddSkillsActivity skills = openSkills(profile);
        // Rows 0 and 1 give the "Admin,\nBabysitter" text checked later.
        tapSkills(skills, 0, 1);
        skills.findViewById(R.id.imDone).performClick();
        returnResult(skills, profile);
        // The edit button opens the same picture window as tapping the picture does.
        profile.findViewById(R.id.btnEdit).performClick();
        window(R.id.btnCamera).performClick();
        // the camera app writes the photo where it was asked to
        Intent shot = started(profile, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 30 x 50 JPEG at the path given in EXTRA_OUTPUT, as the camera app would.
        ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // Data is null because a capture given EXTRA_OUTPUT leaves the photo at that path instead
        // of in the result.
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
        ImageView photo = profile.findViewById(R.id.imProfilePicture);
        waitFor(() -> photo.getDrawable() != null);
        profile.findViewById(R.id.imDone).performClick();
        waitFor(profile::isFinishing);
        Store.User me = server.store().user(account().username);
        // The stored picture keeps the height 50 that was written at the camera's output path.
        assertEquals(50, ImageIO.read(new ByteArrayInputStream(me.image)).getHeight());
        assertEquals(2, me.skills.size());

        // backing out of the skills screen keeps the skills shown and sent
        map.findViewById(R.id.btnProfile).performClick();
        profile = next(map, ProfileActivity.class);
        skills = openSkills(profile);
        // Closing the skills screen without Done still hands a result back, and the profile then
        // shows the two saved skills.
        skills.findViewById(R.id.imClose).performClick();
        returnResult(skills, profile);
        assertEquals("Admin,\nBabysitter", ((TextView) profile.findViewById(R.id.txtSkills)).getText().toString());
        setText(profile, R.id.lblName, "Ann Jones");
        // profile is reassigned above, so a final copy is needed for the lambda, which can only
        // capture effectively final locals.
        ProfileActivity shown = profile;
        waitFor(() -> ((ImageView) shown.findViewById(R.id.imProfilePicture)).getDrawable() != null);
        profile.findViewById(R.id.imDone).performClick();
        waitFor(profile::isFinishing);
        // Reuses the me fetched before this second save, so the check holds only if the store
        // changes that same User object in place.
        assertEquals("Ann Jones", me.name);
        assertEquals(2, me.skills.size());
    }

    @Test
    public void j27_skillsOutOfSightCountTowardsTheLimit() {
        signUp("Ann Smith", "07700900123", "ann@example.com");
        // Locks the store while changing the user's skills, so the write does not overlap the
        // server reading the same record.
        synchronized (server.store()) {
            // Sets three skills straight into the store, filling the limit of three before the
            // screen opens.
            server.store().user(account().username).skills = JsonParser.parseString("[{\"type\":24,\"name\":\"With car\"},"
                    + "{\"type\":25,\"name\":\"With motorbike\"},{\"type\":26,\"name\":\"With van\"}]").getAsJsonArray();
        }
        // After the restart, the map still sends this user, who has no picture, to the profile.
        ProfileActivity profile = next(resume(account()), ProfileActivity.class);
        AddSkillsActivity skills = openSkills(profile);
        // only the rows in sight are drawn; the user's skills are at the end of the list
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) skills.findViewById(R.id.lSkills)).getChildAt(0).findViewById(R.id.checkSkill).performClick();
        assertEquals("0 skills remaining", ((TextView) skills.findViewById(R.id.txtSkillsRemaining)).getText().toString());
        skills.findViewById(R.id.imDone).performClick();
        returnResult(skills, profile);
        assertEquals("With car,\nWith motorbike,\nWith van", ((TextView) profile.findViewById(R.id.txtSkills)).getText().toString());
    }

    @Test
    public void j27_doneNeedsAPictureAndAName() throws Exception {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        ProfileActivity profile = next(map, ProfileActivity.class);
        // A profile without a picture hides the close button.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.imClose).getVisibility());
        // Done is pressed with no picture, so the first check to fail is the picture check.
        profile.findViewById(R.id.imDone).performClick();
        assertEquals("Please add a profile picture.", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.imProfilePicture).performClick();
        window(R.id.btnLibrary).performClick();
        shadowOf(profile).receiveResult(started(profile, Intent.ACTION_CHOOSER),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(20, 20, "png"))));
        // The picture is given now, so the empty name is what Done stops on.
        setText(profile, R.id.lblName, "");
        profile.findViewById(R.id.imDone).performClick();
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        // settle lets any pending work run, so the next checks show that nothing was saved or
        // sent, not just that it had not happened yet.
        settle();
        assertTrue(!profile.isFinishing());
        assertNull(server.store().user(account().username).image);
    }

    @Test
    public void j28_setUpRecoveryThenChangeItsEmail() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        ProfileActivity profile = next(map, ProfileActivity.class);
        Button recovery = profile.findViewById(R.id.btnRecoverySetup);
        // The button shows OFF until recovery is set up.
        assertEquals("Account recovery OFF", recovery.getText().toString());
        recovery.performClick();
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
        // The setup dialog starts with the email given at sign-up.
        assertEquals("ann@example.com", text(setup, R.id.edtEmailAddress));
        setText(setup, R.id.edtEmailAddress, "ann.backup@example.com");
        setText(setup, R.id.edtPassword, "tomato7");
        setText(setup, R.id.edtConfirmPassword, "tomato7");
        setup.findViewById(R.id.imRecoverySetup).performClick();
        waitFor(() -> !setup.isShowing());
        assertEquals("Account recovery is set up.", ShadowToast.getTextOfLatestToast());
        // Once set up, the button text has two lines: the state and the recovery email.
        assertEquals("Account recovery ON\nann.backup@example.com", recovery.getText().toString());
        assertEquals("ann.backup@example.com", server.store().user(account().username).recoveryEmail);

        // later, on a new start of the app
        profile = next(resume(account()), ProfileActivity.class);
        recovery = profile.findViewById(R.id.btnRecoverySetup);
        recovery.performClick();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ann.backup@example.com", text(change, R.id.edtEmailAddress));
        setText(change, R.id.edtNewEmailAddress, "ann.new@example.com");
        // A wrong password keeps the dialog open and shows a toast, so the test waits for that
        // toast rather than for the dialog to close.
        setText(change, R.id.edtRePassword, "potato7");
        change.findViewById(R.id.imChangeRecovery).performClick();
        waitFor(() -> "Incorrect password.".equals(ShadowToast.getTextOfLatestToast()));
        setText(change, R.id.edtRePassword, "tomato7");
        change.findViewById(R.id.imChangeRecovery).performClick();
        waitFor(() -> !change.isShowing());
        assertEquals("Your recovery email has been updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Account recovery ON\nann.new@example.com", recovery.getText().toString());
        assertEquals("ann.new@example.com", server.store().user(account().username).recoveryEmail);
    }

    @Test
    public void j28_setUpDoneNeedsAValidEmailAndMatchingPasswords() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        ProfileActivity profile = next(map, ProfileActivity.class);
        profile.findViewById(R.id.btnRecoverySetup).performClick();
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
        View done = setup.findViewById(R.id.imRecoverySetup);
        setText(setup, R.id.edtPassword, "tomato7");
        setText(setup, R.id.edtConfirmPassword, "tomato8");
        // Done is disabled while the two passwords differ.
        assertTrue(!done.isEnabled());
        setText(setup, R.id.edtConfirmPassword, "tomato7");
        // The email field still holds its valid sign-up address, so matching passwords are enough
        // to enable Done here.
        assertTrue(done.isEnabled());
        setText(setup, R.id.edtEmailAddress, "ann@example");
        // An address without a dot after the @ disables Done again, even with matching passwords.
        assertTrue(!done.isEnabled());
    }

    @Test
    public void j28_aRecoveryDialogClosedWithBackLeavesTheProfileSaveAlone() throws Exception {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        ProfileActivity profile = next(map, ProfileActivity.class);
        profile.findViewById(R.id.btnRecoverySetup).performClick();
        // Back closes the recovery dialog without its Done, and the save after it must still end
        // in the "Done." toast.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        givePicture(profile);
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j29_jobTrackerSettingsAreSavedAndShownAgain() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        ProfileActivity profile = next(map, ProfileActivity.class);
        JobTrackerActivity tracker = openTracker(profile);
        // The settings panel is GONE while the switch is off, and the click below shows it.
        assertEquals(View.GONE, tracker.findViewById(R.id.relJobTracker).getVisibility());
        tracker.findViewById(R.id.sJobTracker).performClick();
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.relJobTracker).getVisibility());
        ((Spinner) tracker.findViewById(R.id.spnDistance)).setSelection(24);
        tracker.findViewById(R.id.btnFromPrice).performClick();
        pickPrice(10);
        tracker.findViewById(R.id.btnToPrice).performClick();
        // 9 is below the minimum of 10 chosen just before, so it is refused with a toast and the
        // picker stays for the valid 50 that follows.
        pickPrice(9);
        assertEquals("The price is below the minimum.", ShadowToast.getTextOfLatestToast());
        pickPrice(50);
        ListView categories = tracker.findViewById(R.id.listInterestedJobs);
        shadowOf(categories).populateItems();
        // Rows 1 and 3 are ticked, giving the two stored categories.
        categories.getChildAt(1).findViewById(R.id.checkSkill).performClick();
        categories.getChildAt(3).findViewById(R.id.checkSkill).performClick();
        tracker.findViewById(R.id.imDone).performClick();
        waitFor(tracker::isFinishing);
        returnResult(tracker, profile);
        assertEquals("Job tracker ON", ((Button) profile.findViewById(R.id.btnJobTrackerSetup)).getText().toString());
        Store.User me = server.store().user(account().username);
        assertEquals(25, me.trackingRadius);
        assertEquals(10f, me.trackingMinPrice, 0.001);
        assertEquals(50f, me.trackingMaxPrice, 0.001);
        assertEquals(2, me.trackingCategories.size());

        // reopened, it shows what was saved
        tracker = openTracker(profile);
        assertTrue(((Switch) tracker.findViewById(R.id.sJobTracker)).isChecked());
        assertEquals("25 km", ((Spinner) tracker.findViewById(R.id.spnDistance)).getSelectedItem());
        assertEquals(Format.formatPriceWithSymbol(10), ((Button) tracker.findViewById(R.id.btnFromPrice)).getText().toString());
        assertEquals(Format.formatPriceWithSymbol(50), ((Button) tracker.findViewById(R.id.btnToPrice)).getText().toString());
        categories = tracker.findViewById(R.id.listInterestedJobs);
        shadowOf(categories).populateItems();
        // Only rows 1 and 3 come back ticked; rows 0, 2 and 4 stay clear.
        for (int row = 0; row < 5; row++) {
            assertEquals(row == 1 || row == 3, ((CheckBox) categories.getChildAt(row).findViewById(R.id.checkSkill)).isChecked());
        }
        // switched off, it sends no distance and no prices
        tracker.findViewById(R.id.sJobTracker).performClick();
        tracker.findViewById(R.id.imDone).performClick();
        waitFor(tracker::isFinishing);
        returnResult(tracker, profile);
        assertEquals("Job tracker OFF", ((Button) profile.findViewById(R.id.btnJobTrackerSetup)).getText().toString());
        assertEquals(0, me.trackingRadius);
        assertEquals(0f, me.trackingMaxPrice, 0.001);
    }

    @Test
    public void j30_briefMyBuddySavesThreeBuddies() throws Exception {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        // The first save with a picture makes the map open the profile later through its button
        // instead of by itself.
        givePicture(next(map, ProfileActivity.class));
        map.findViewById(R.id.btnProfile).performClick();
        ProfileActivity profile = next(map, ProfileActivity.class);
        // The number in brackets is the count of buddies saved.
        assertEquals("Brief my buddy (0)", ((Button) profile.findViewById(R.id.btnBriefMyBuddy)).getText().toString());
        profile.findViewById(R.id.btnBriefMyBuddy).performClick();
        // The buddy screen is built from the intent the profile started and is not launched for
        // the test.
        BriefMyBuddyActivity buddies = Robolectric.buildActivity(BriefMyBuddyActivity.class,
                started(profile, BriefMyBuddyActivity.class.getName())).setup().get();
        // Each buddy has an email or a phone, and the two phone forms (+44 and 07) are both
        // accepted.
        fillBuddy(buddies, R.id.brief_buddy_1, "Bob", "bob@example.com", "");
        fillBuddy(buddies, R.id.brief_buddy_2, "Cat", "", "+447700900456");
        fillBuddy(buddies, R.id.brief_buddy_3, "Dan", "dan@example.com", "07700900789");
        buddies.findViewById(R.id.imSubmit).performClick();
        waitFor(buddies::isFinishing);
        returnResult(buddies, profile);
        assertEquals("Brief my buddy (3)", ((Button) profile.findViewById(R.id.btnBriefMyBuddy)).getText().toString());
        assertEquals(3, server.store().user(account().username).buddies.size());
        // Buddies keep their row order, so the second row is index 1.
        assertEquals("Cat", server.store().user(account().username).buddies.get(1).getAsJsonObject().get("name").getAsString());

        // after a log out, the next user on the device starts with none
        profile.findViewById(R.id.btnLogout).performClick();
        settle();
        // The second user signs up on the same device after the log out, and their count starts at
        // 0.
        profile = next(signUp("Bob Brown", "07700900456", "bob@example.com"), ProfileActivity.class);
        assertEquals("Brief my buddy (0)", ((Button) profile.findViewById(R.id.btnBriefMyBuddy)).getText().toString());
    }

    @Test
    public void j30_aNamedBuddyNeedsAValidEmailOrPhone() throws Exception {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        ProfileActivity profile = next(map, ProfileActivity.class);
        profile.findViewById(R.id.btnBriefMyBuddy).performClick();
        BriefMyBuddyActivity buddies = Robolectric.buildActivity(BriefMyBuddyActivity.class,
                started(profile, BriefMyBuddyActivity.class.getName())).setup().get();
        // A name with neither email nor phone is what the first submit refuses.
        fillBuddy(buddies, R.id.brief_buddy_2, "Bob", "", "");
        // the name field has the focus (the host tracks it only when told)
        shadowOf(buddies).setCurrentFocus(buddies.findViewById(R.id.brief_buddy_2).findViewById(R.id.name_buddy_one));
        buddies.findViewById(R.id.imSubmit).performClick();
        assertEquals("Please give each buddy an email address or a phone number.", ShadowToast.getTextOfLatestToast());
        // the keyboard is put away
        assertFalse(shadowOf((InputMethodManager) buddies.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // "bob@example" has no dot after the @ and counts as not valid.
        fillBuddy(buddies, R.id.brief_buddy_2, "Bob", "bob@example", "");
        buddies.findViewById(R.id.imSubmit).performClick();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        fillBuddy(buddies, R.id.brief_buddy_2, "Bob", "", "call me");
        buddies.findViewById(R.id.imSubmit).performClick();
        assertEquals("Please enter a valid phone number.", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(!buddies.isFinishing());
        // A null list in the store shows that none of the refused submits reached the server.
        assertNull(server.store().user(account().username).buddies);
        // saved by a user who has no picture yet
        fillBuddy(buddies, R.id.brief_buddy_2, "Bob", "bob@example.com", "");
        buddies.findViewById(R.id.imSubmit).performClick();
        waitFor(buddies::isFinishing);
        assertEquals(1, server.store().user(account().username).buddies.size());
    }

    @Test
    public void j30_notifyABuddyAboutAJob() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        Account ann = account();
        // Ann posts a job and keeps its id. She logs out so that Bob can sign up on the same
        // device and accept it.
        int jobId = postJob(map, "Paint the fence", 40f, false, false);
        UserService.logout();
        JobMapActivity bobMap = signUp("Bob Brown", "07700900456", "bob@example.com");
        acceptJob(bobMap, jobId);
        String bob = account().username;
        synchronized (server.store()) {
            // Gives Ann one buddy with both an email and a phone, set straight into the store.
            server.store().user(ann.username).buddies = JsonParser.parseString(
                    "[{\"name\":\"Cat\",\"email\":\"cat@example.com\",\"phoneNumber\":\"+447700900777\"}]").getAsJsonArray();
        }
        JobMapActivity annMap = resume(ann);
        chooseCandidate(annMap, jobId, bob);
        // Filters the map to posted jobs so that Ann's job has a pin to tap.
        filter(annMap, R.id.btnPosted);
        pin(annMap, jobId).performClick();
        settle();
        window(R.id.btnBuddy).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Both switches start on, because the buddy has both an email and a phone.
        assertTrue(((Switch) picker.findViewById(R.id.sMail)).isChecked());
        assertTrue(((Switch) picker.findViewById(R.id.sSMS)).isChecked());
        picker.findViewById(R.id.imSubmit).performClick();
        // the e-mail first, then the SMS with the same text
        Intent chooser = started(annMap, Intent.ACTION_CHOOSER);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("cat@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("I have a job starting", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The part between "on " and " at" is not fixed, so only the start and the end of the body
        // are checked.
        assertTrue(body, body.startsWith("Hi Cat,\n\nBob is doing a job for me on ")
                && body.endsWith(" at 1 High Street, London.\n\nThanks,\nAnn"));
        // The e-mail chooser's result is what starts the SMS intent.
        shadowOf(annMap).receiveResult(chooser, Activity.RESULT_OK, null);
        Intent sms = shadowOf(annMap).getNextStartedActivity();
        assertEquals("smsto:+447700900777", sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    @Test
    public void j33_fixerAndCustomerTabsListTheRatingsGiven() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        Account ann = account();
        int jobId = postJob(map, "Paint the fence", 40f, false, false);
        UserService.logout();
        JobMapActivity bobMap = signUp("Bob Brown", "07700900456", "bob@example.com");
        Account bob = account();
        acceptJob(bobMap, jobId);
        JobMapActivity annMap = resume(ann);
        chooseCandidate(annMap, jobId, bob.username);
        synchronized (server.store()) {
            // Sets the job status straight to WAITING_FOR_EMPLOYEE_RATING, so both users can rate
            // without the job being run first.
            server.store().job(jobId).status = Store.WAITING_FOR_EMPLOYEE_RATING;
        }
        // Ann rates Bob 4 and Bob rates Ann 5, which the tabs below show.
        rate(annMap, jobId, 4);
        JobMapActivity bobAgain = resume(bob);
        rate(bobAgain, jobId, 5);

        ProfileRatingActivity ratings = openOwnRatings(bobAgain);
        assertEquals("Bob as a fixer", ((TextView) ratings.findViewById(R.id.lblPersonType)).getText().toString());
        assertRatings(ratings, "Ann", 4f);
        ratings.findViewById(R.id.btnCustomers).performClick();
        assertRatings(ratings, null, 0);

        ratings = openOwnRatings(resume(ann));
        assertRatings(ratings, null, 0);
        ratings.findViewById(R.id.btnCustomers).performClick();
        assertEquals("Ann as a customer", ((TextView) ratings.findViewById(R.id.lblPersonType)).getText().toString());
        assertRatings(ratings, "Bob", 5f);
    }

    /** Taps the rating bar on the profile screen, which the map opens for a user without a picture. */
    private ProfileRatingActivity openOwnRatings(JobMapActivity map) {
        // The map opens the profile by itself here only because these users have no picture.
        ProfileActivity profile = next(map, ProfileActivity.class);
        // Sends only an ACTION_UP at (10, 10), built as obtain(downTime, eventTime, action, x, y,
        // metaState), because the rating bar opens the ratings on a touch and not on a click.
        profile.findViewById(R.id.rUserRating).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        return next(profile, ProfileRatingActivity.class);
    }

    /** The list shows one rating from the named user, or none (and says so). */
    private void assertRatings(ProfileRatingActivity ratings, String from, float stars) {
        ListView list = ratings.findViewById(R.id.listProfiles);
        // settle lets the ratings load before the list rows are made.
        settle();
        shadowOf(list).populateItems();
        // The "no ratings" label shows exactly when no rating is expected.
        assertEquals(from == null, ratings.findViewById(R.id.lblNoRatings).isShown());
        assertEquals(from == null ? 0 : 1, list.getCount());
        if (from != null) {
            assertEquals(from, ((TextView) list.getChildAt(0).findViewById(R.id.lblUserName)).getText().toString());
            assertEquals(stars, ((RatingBar) list.getChildAt(0).findViewById(R.id.rUserRating)).getRating(), 0.01);
        }
    }

    private void fillBuddy(Activity screen, int row, String name, String email, String phone) {
        // Each buddy row is an included layout with the same inner ids, so the fields are looked
        // up inside the row's view.
        View view = screen.findViewById(row);
        ((EditText) view.findViewById(R.id.name_buddy_one)).setText(name);
        ((EditText) view.findViewById(R.id.email_buddy_one)).setText(email);
        ((EditText) view.findViewById(R.id.phone_buddy_one)).setText(phone);
    }

    /** Picks a picture from the gallery on the profile screen and saves the profile. */
    private void givePicture(ProfileActivity profile) throws Exception {
        profile.findViewById(R.id.imProfilePicture).performClick();
        window(R.id.btnLibrary).performClick();
        // Picks a 20 x 20 PNG through the chooser, the smallest path that gives the profile a
        // picture.
        shadowOf(profile).receiveResult(started(profile, Intent.ACTION_CHOOSER), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image(20, 20, "png"))));
        profile.findViewById(R.id.imDone).performClick();
        // Returns once the profile is finishing, so the caller sees the save done.
        waitFor(profile::isFinishing);
    }

    private JobTrackerActivity openTracker(ProfileActivity profile) {
        profile.findViewById(R.id.btnJobTrackerSetup).performClick();
        // A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] intent = new Intent[1];
        // The condition is tried again until started finds the tracker intent, which may come some
        // time after the click.
        waitFor(() -> (intent[0] = started(profile, JobTrackerActivity.class.getName())) != null);
        return Robolectric.buildActivity(JobTrackerActivity.class, intent[0]).setup().get();
    }

    private File image(int width, int height, String format) throws Exception {
        // The suffix carries the format name, so the file type matches the bytes ImageIO writes.
        File file = File.createTempFile("photo", "." + format);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    private AddSkillsActivity openSkills(ProfileActivity profile) {
        profile.findViewById(R.id.btnAddSkills).performClick();
        Intent intent = started(profile, AddSkillsActivity.class.getName());
        // Builds and sets up the skills screen from the profile's intent, which carries what the
        // profile passed along.
        return Robolectric.buildActivity(AddSkillsActivity.class, intent).setup().get();
    }

    private void tapSkills(AddSkillsActivity skills, int... rows) {
        ListView list = skills.findViewById(R.id.lSkills);
        // populateItems makes the row views, so getChildAt works with list positions before
        // anything is drawn.
        shadowOf(list).populateItems();
        for (int row : rows) {
            list.getChildAt(row).findViewById(R.id.checkSkill).performClick();
        }
    }
}
