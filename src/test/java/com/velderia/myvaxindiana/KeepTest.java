/*
 * Drives the running app through AppHarness for the app info dialog, the support email tap, the
 * data file across a stop and a new start, activity recreation and the home button. Each test
 * begins with start(), some after store() seeds the app's data file or serveChanged() alters what
 * the records service answers. The tests call controller.pause() or tear the activity down before
 * reading saved(), because their assertions expect the file to be written by then.
 */
package com.velderia.myvaxindiana;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App info, contact support, keeping data across runs, recreation, going back. */
public class KeepTest extends AppHarness {

    /**
     * Reads the static UUID at call time, so it must equal whatever UUID the started activity
     * holds in Main_App_Data.
     */
    void assertAppInfoShown() {
        assertEquals("1.0", ((TextView) dialog().findViewById(R.id.AI_version)).getText().toString());
        assertEquals(Main_App_Data.MyVaxIndianaUUID, ((TextView) dialog().findViewById(R.id.AI_UUID)).getText().toString());
    }

    @Test
    public void appInfoShowsVersionAndUuidOnGetRecordAndContactTabs() {
        // With no stored records the tabs are only Get Record and Contact, so tab 1 here is
        // Contact.
        start();
        assertTrue(choose(R.id.MA_app_info));
        assertAppInfoShown();
        dialog().dismiss();
        bar().selectTab(bar().getTabAt(1));
        idle();
        assertTrue(choose(R.id.MA_app_info));
        assertAppInfoShown();
    }

    @Test
    public void tappingTheSupportAddressOpensAnEmailChooser() {
        start();
        bar().selectTab(bar().getTabAt(1));
        idle();
        View address = view(R.id.c_emailsupport);
        // A down and up touch pair is sent, so the address must answer touch events, and
        // Robolectric records the startActivity call for getNextStartedActivity.
        address.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        address.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; only the end of the body is checked,
        // which must carry the version line and the UUID line.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"helpdesk@records.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(getString(R.string.help_desk_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("App Version: 1.0\nUUID: " + Main_App_Data.MyVaxIndianaUUID + "\n"));
    }

    @Test
    public void recordsFormAndUuidComeBackOnTheNextStart() throws Exception {
        // Each serveChanged call reads the currently served file through records.data, so the
        // second change keeps the first; the name holds characters that XML must escape and the
        // phone is empty, and both must survive a save and reload.
        serveChanged("IRMSName", "Riverside Pediatrics & Family <North>");
        serveChanged("AddPhone", "");
        start();
        fetch(0);
        // The save made while tearing down is kept in first, so the next start can be compared
        // with it.
        controller.pause().stop().destroy();
        Map<String, Object> first = saved();
        // With the static UUID cleared, only the data file can supply the same UUID again on the
        // next start.
        Main_App_Data.MyVaxIndianaUUID = null;

        start();
        assertEquals(asList("Get Record", NAMES[0], "Contact"), tabs());
        assertEquals("Dana", text(R.id.reqfirstname));
        assertEquals("Morgan", text(R.id.reqlastname));
        assertEquals("guardian@example.com", text(R.id.reqemail));
        // The PIN is expected empty after the restart, while the names and the email come back.
        assertEquals("", text(R.id.PINNum));
        assertEquals(first.get("MyVaxIndianaUUID"), Main_App_Data.MyVaxIndianaUUID);
        // Pausing saves again, and that save must equal the first, so a load followed by a save
        // changes nothing.
        controller.pause();
        assertEquals(first, saved());
    }

    @Test
    public void unreadableDataFileStartsEmptyWithANewUuid() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, so this overwrites the app's own data file with text
        // that is not a plist.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(Main_App_Data.MADDataFile, 0)) {
            out.write("not a plist".getBytes("UTF-8"));
        }
        Main_App_Data.MyVaxIndianaUUID = "earlier";
        start();
        assertEquals(asList("Get Record", "Contact"), tabs());
        assertNotEquals("earlier", Main_App_Data.MyVaxIndianaUUID);
        // The UUID must differ from the one set before the start, and 36 characters is the length
        // of a hyphenated UUID string.
        assertEquals(36, Main_App_Data.MyVaxIndianaUUID.length());
    }

    @Test
    public void recreatedActivityKeepsTheSelectedTab() throws Exception {
        // With two records the tabs are Get Record, two names and Contact, so the indexes 0, 3 and
        // 2 cover the form, Contact and the second record.
        store(record(0), record(2));
        start();
        for (int tab : new int[] {0, 3, 2}) {
            bar().selectTab(bar().getTabAt(tab));
            idle();
            // recreate() builds a new activity object, so the field must be refreshed before bar()
            // reads its action bar.
            controller.recreate();
            activity = controller.get();
            idle();
            assertEquals(tab, bar().getSelectedNavigationIndex());
        }
        // The loop ends on tab 2, the second stored record, and the title must still show that
        // patient after recreation.
        assertTrue(text(R.id.vaccrecordtitleTextView).startsWith(NAMES[2] + " "));
    }

    @Test
    public void homeButtonGoesBack() {
        start();
        // The framework's action bar is found by its "action_bar" id in the android package; its
        // ImageButton child is the home button.
        ViewGroup actionBar = view(activity.getResources().getIdentifier("action_bar", "id", "android"));
        for (int i = 0; i < actionBar.getChildCount(); i++) {
            if (actionBar.getChildAt(i) instanceof ImageButton) actionBar.getChildAt(i).performClick();
        }
        idle();
        assertTrue(activity.isFinishing());
    }
}
