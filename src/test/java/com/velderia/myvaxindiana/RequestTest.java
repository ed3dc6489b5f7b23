/*
 * Covers the Get Record form: each field is committed when focus leaves it, the Get Record item's
 * enabled state and icon follow the fields, a form matching a loaded record raises an alert, and
 * the confidentiality dialog gates the request. Fields are set through AppHarness.type, which
 * moves focus away so every commit runs. Setting the email raises a keep-email dialog that fill()
 * answers. Accepted requests add a record tab sorted by name.
 */
package com.velderia.myvaxindiana;

import android.view.MenuItem;

import org.junit.Test;

import java.util.Map;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request form, the duplicate alert and getting a record. */
public class RequestTest extends AppHarness {

    /**
     * Looks the item up in the current options menu on each call, so checks see its latest enabled
     * flag and icon.
     */
    MenuItem getRecord() {
        return menu().findItem(R.id.MA_get_record);
    }

    @Test
    public void getRecordIsEnabledOnceAllFiveFieldsAreSet() {
        start();
        type(R.id.reqfirstname, "Chris");
        type(R.id.reqlastname, "Brooks");
        type(R.id.patDOB, "11/20/2015");
        type(R.id.PINNum, "7654321");
        // With four of the five fields set, the item stays disabled with the light icon; adding
        // the email and answering its dialog enables it and switches to the regular icon.
        assertFalse(getRecord().isEnabled());
        assertEquals(R.drawable.content_new_light, shadowOf(getRecord().getIcon()).getCreatedFromResId());
        type(R.id.reqemail, "chris@example.com");
        press(BUTTON_NEGATIVE);
        assertTrue(getRecord().isEnabled());
        assertEquals(R.drawable.content_new, shadowOf(getRecord().getIcon()).getCreatedFromResId());
    }

    @Test
    public void formMatchingALoadedRecordOffersToGoToItsTab() throws Exception {
        store(record(0), record(2));
        start();
        // Last name in capitals, birthdate and PIN match the stored record at tab 2 without a
        // first name or email, and the alert's negative button selects that tab.
        type(R.id.reqlastname, "CARTER");
        type(R.id.patDOB, "06/01/2019");
        type(R.id.PINNum, "2468135");
        assertFalse(getRecord().isEnabled());
        press(BUTTON_NEGATIVE);
        assertEquals(2, bar().getSelectedNavigationIndex());
        assertEquals(NAMES[2], bar().getSelectedTab().getText().toString());
    }

    @Test
    public void acceptedRequestOpensTheRecordAsASelectedTabInNameOrder() throws Exception {
        store(record(0), record(2));
        start();
        // The form cleans the short year and the prefixed PIN, and negative accepts the
        // confidentiality statement. The new patient sorts between the two stored names at tab 2
        // of five.
        fill("Chris", "Brooks", "11/20/15", "PIN 7654321", "chris@example.com");
        assertTrue(choose(R.id.MA_get_record));
        assertEquals(getString(R.string.patient_confidentiality_statement), shadowOf(dialog()).getMessage().toString());
        press(BUTTON_NEGATIVE);
        awaitRequests();
        assertEquals(5, bar().getTabCount());
        assertEquals(NAMES[1], bar().getTabAt(2).getText().toString());
        assertEquals(2, bar().getSelectedNavigationIndex());
        assertTrue(text(R.id.vaccrecordtitleTextView).startsWith(NAMES[1] + " "));
        controller.pause();
        // The data file keeps the two stored records first and appends the fetched one, so it is
        // saved at 2 while the tabs sort by name.
        Patient_Record fetched = saved(2);
        assertEquals("7654321", fetched.patient_info.PIN_Num);
        assertEquals("HepB", fetched.getVacc_list().get(0));
    }

    @Test
    public void declinedOrRefusedRequestAddsNoTab() throws Exception {
        start();
        // Positive declines the statement, so no failure message shows; negative sends the
        // request, which the service cannot match, so the failure message appears and no tab is
        // added.
        fill("Chris", "Brooks", "11/20/2015", "7654320", "chris@example.com");
        choose(R.id.MA_get_record);
        press(BUTTON_POSITIVE);
        awaitRequests();
        assertFalse(dialog().isShowing());
        choose(R.id.MA_get_record);
        press(BUTTON_NEGATIVE);
        awaitRequests();
        assertEquals(getString(R.string.get_record_failed), shadowOf(dialog()).getMessage().toString());
        assertEquals(2, bar().getTabCount());
    }

    @Test
    public void fieldsCommitOnFocusLossAndRevertUnreadableText() throws Exception {
        start();
        // A one-digit month and day and a two-digit year commit as the full pattern; text that
        // cannot be read as a date reverts to the last value.
        type(R.id.patDOB, "3/7/12");
        assertEquals("03/07/2012", text(R.id.patDOB));
        type(R.id.patDOB, "03/07/1985");
        assertEquals("03/07/1985", text(R.id.patDOB));
        type(R.id.patDOB, "March 7");
        assertEquals("03/07/1985", text(R.id.patDOB));

        // The first seven digits are kept out of mixed text, here 1234567; fewer than seven digits
        // reverts.
        type(R.id.PINNum, "PIN 12345678");
        assertEquals("1234567", text(R.id.PINNum));
        type(R.id.PINNum, "123456");
        assertEquals("1234567", text(R.id.PINNum));

        // The address is taken out of the surrounding words, and its first commit shows the
        // keep-email dialog, whose negative button keeps it; text holding no address reverts.
        type(R.id.reqemail, "write to a.b@example.com please");
        assertEquals("a.b@example.com", text(R.id.reqemail));
        assertEquals(getString(R.string.keep_my_email_statement), shadowOf(dialog()).getMessage().toString());
        press(BUTTON_NEGATIVE);
        type(R.id.reqemail, "no address");
        assertEquals("a.b@example.com", text(R.id.reqemail));

        type(R.id.reqfirstname, "Dana");
        type(R.id.reqlastname, "Morgan");
        assertTrue(getRecord().isEnabled());
        // Clearing the birthdate is committed as empty rather than reverted, and that disables the
        // item again.
        type(R.id.patDOB, "");
        assertFalse(getRecord().isEnabled());

        controller.pause();
        // The paused save stores the form under RequestData, with RetainEmail as the text "true"
        // after the keep-email answer.
        Map<String, String> form = (Map<String, String>) saved().get("RequestData");
        assertEquals("Dana", form.get("GrdFirstName"));
        assertEquals("a.b@example.com", form.get("ReqEmail"));
        assertEquals("true", form.get("RetainEmail"));
    }
}
