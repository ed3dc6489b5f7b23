/*
 * Drives a record's tab after a fetch through the form or after store() seeds the data file. It
 * covers the expandable list of patient, vaccine and forecast entries, refreshing from the records
 * service, the PDF report link, and deleting records along with the tab selection that follows.
 * click() taps a group by its position among the groups shown now, and rows() flattens every
 * visible row into a string. Together they let each test compare the whole list as one ordered
 * list.
 */
package com.velderia.myvaxindiana;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a record's tab: view, refresh, PDF report, delete. */
public class RecordTest extends AppHarness {
    /**
     * The three top headers, in the order the list shows them.
     */
    static final String PI = "Patient Information", VI = "Vaccine Information", FH = "CDC ACIP Forecast";

    /** Taps the list's group at this group position. */
    void click(int group) {
        ExpandableListView list = view(R.id.vacc_record_ExpandableListView);
        // Turns the group index into a flat position, then taps that row's view, offset by the
        // first visible position because getChildAt counts only views on screen.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        idle();
    }

    /** The rows that the list shows: groups, and the children of open groups. */
    List<String> rows() {
        // rows() walks the adapter the list shows, so closed groups' children are absent and open
        // ones appear in place.
        ExpandableListView list = view(R.id.vacc_record_ExpandableListView);
        ListAdapter shown = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < shown.getCount(); i++) {
            View row = shown.getView(i, null, list);
            // Headers and single-line rows are TextViews; any other row is a group of TextViews,
            // joined with a leading bar before each.
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
                continue;
            }
            StringBuilder info = new StringBuilder();
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                info.append('|').append(((TextView) ((ViewGroup) row).getChildAt(c)).getText());
            }
            rows.add(info.toString());
        }
        return rows;
    }

    @Test
    public void recordTabShowsPatientVaccinesAndForecasts() throws Exception {
        start();
        fetch(0);
        // The title is the name, a space, then today's Std_Date text.
        assertEquals(NAMES[0] + " " + new Std_Date(), text(R.id.vaccrecordtitleTextView));
        assertEquals(asList(PI, VI, FH), rows());
        // Group positions count the groups visible now. After opening PI (0) and VI (1), the
        // vaccines become groups 2 to 4 and FH moves to 5. Tapping 2 then opens DTaP, 5 opens FH,
        // and 6 is FH's first forecast.
        click(0);
        click(1);
        click(2);
        click(5);
        click(6);
        // The info row's fields come joined by bars, an invalid dose carries a suffix, and each
        // forecast shows family and status, with the open one listing its dose number and three
        // dates.
        assertEquals(asList(PI,
                "|Ava Morgan|12 Elm Street|Carmel IN, 46032|03/07/2012|F|Dana Morgan|1234567|Riverside Pediatrics|1042",
                VI, "DTaP", "05/07/2012", "07/09/2012", "08/01/2012 - Invalid", "HepB", "MMR",
                FH, "DTaP - Overdue", "Dose: 4", "Recommended: 01/01/2001", "Earliest Valid: 01/01/2000", "Overdue: 01/01/2002",
                "HPV - Up to Date", "Influenza - Due", "MenACWY - Optional"), rows());
    }

    @Test
    public void headersLayOutEachStateOfTheTwoListsAndReopenOpenRows() throws Exception {
        start();
        fetch(1);
        // With the vaccine header closed, group 2 is the forecast header, and opening it adds one
        // forecast.
        click(2);
        assertEquals(asList(PI, VI, FH, "Polio - Due"), rows());
        // Opening VI makes HepB and Polio groups 2 and 3 and pushes FH to 4, so the next tap opens
        // HepB and the tap after closes FH.
        click(1);
        click(2);
        assertEquals(asList(PI, VI, "HepB", "11/21/2015", "Polio", FH, "Polio - Due"), rows());
        click(4);
        assertEquals(asList(PI, VI, "HepB", "11/21/2015", "Polio", FH), rows());
        click(1);
        assertEquals(asList(PI, VI, FH), rows());
        // Reopening the vaccine header shows HepB still expanded, so a vaccine's open state
        // outlasts its header being closed.
        click(1);
        assertEquals(asList(PI, VI, "HepB", "11/21/2015", "Polio", FH), rows());
    }

    @Test
    public void refreshReplacesTheRecordWithTheServicesAnswer() throws Exception {
        start();
        fetch(0);
        // Patient 0 is now served with a fourth dose, and the list is opened several levels so the
        // refresh has open state to reset.
        serveChanged("VaccDoses", new JSONObject().put("Name", "Polio").put("Date", "02/03/2020").put("Invalid", "N"));
        click(1);
        click(2);
        click(5);
        click(6);
        assertTrue(choose(R.id.MA_refresh_record));
        awaitRequests();
        // After the refresh only the three closed headers show, and the vaccine header lists the
        // new dose among the old ones in name order.
        assertEquals(asList(PI, VI, FH), rows());
        click(1);
        assertEquals(asList(PI, VI, "DTaP", "HepB", "MMR", "Polio", FH), rows());

        // The service matches on guardian last name, birthdate and PIN, so a changed served PIN
        // makes this refresh fail. The record saved afterward must still hold the four doses from
        // the earlier refresh.
        serveChanged("PINnum", "7777777");
        choose(R.id.MA_refresh_record);
        awaitRequests();
        assertEquals(getString(R.string.get_record_failed), shadowOf(dialog()).getMessage().toString());
        controller.pause();
        assertEquals(asList("DTaP", "HepB", "MMR", "Polio"), saved(0).getVacc_list());
    }

    @Test
    public void createPdfViewsTheRecordsReportAddress() throws Exception {
        start();
        // The action item is hidden on the Get Record tab and shown once a fetched record's tab is
        // selected.
        assertFalse(menu().findItem(R.id.MA_action).isVisible());
        fetch(0);
        assertTrue(menu().findItem(R.id.MA_action).isVisible());
        assertTrue(choose(R.id.MA_createPDF));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        // Only the part before the query is compared; the data parameter is the request JSON with
        // the guardian last name, birthdate and PIN.
        assertEquals("https://records.example/MyVaxIndiana/Services/PDFReport.myvax", uri.toString().split("\\?")[0]);
        JSONObject request = new JSONObject(uri.getQueryParameter("data"));
        assertEquals("Morgan", request.getString("GrdLastName"));
        assertEquals("03/07/2012", request.getString("Birthdate"));
        assertEquals("1234567", request.getString("PINNum"));
    }

    @Test
    public void deleteRemovesTheRecordAndItsTab() throws Exception {
        // One record stored plus patient 0 fetched gives four tabs, with patient 0 sorting first
        // and selected at index 1.
        store(record(1));
        start();
        fetch(0);
        assertTrue(choose(R.id.MA_delete_record));
        assertEquals(getString(R.string.delete_record_statement), shadowOf(dialog()).getMessage().toString());
        // The negative button confirms deletion; the next test shows the positive one leaves all
        // tabs in place.
        press(BUTTON_NEGATIVE);
        assertEquals(3, bar().getTabCount());
        // After the delete, index 1 stays selected and now holds the remaining record, which the
        // data file also keeps alone.
        assertEquals(1, bar().getSelectedNavigationIndex());
        assertEquals(NAMES[1], bar().getTabAt(1).getText().toString());
        assertTrue(text(R.id.vaccrecordtitleTextView).startsWith(NAMES[1] + " "));
        controller.pause();
        assertEquals(NAMES[1], saved(0).patient_info.Full_Name());
        assertEquals(1, ((List<?>) saved().get("PatientRecords")).size());
    }

    @Test
    public void deletingMovesToThePreviousRecordOrToGetRecordAfterTheLast() throws Exception {
        // Three records fill tabs 1 to 3. Deleting the last selects the one before it (2, then 1),
        // and deleting the only record returns to the Get Record form at index 0.
        store(record(0), record(1), record(2));
        start();
        bar().selectTab(bar().getTabAt(3));
        idle();
        choose(R.id.MA_delete_record);
        press(BUTTON_POSITIVE);
        assertEquals(5, bar().getTabCount());
        choose(R.id.MA_delete_record);
        press(BUTTON_NEGATIVE);
        assertEquals(asList("Get Record", NAMES[0], NAMES[1], "Contact"), tabs());
        assertEquals(2, bar().getSelectedNavigationIndex());
        choose(R.id.MA_delete_record);
        press(BUTTON_NEGATIVE);
        assertEquals(1, bar().getSelectedNavigationIndex());
        choose(R.id.MA_delete_record);
        press(BUTTON_NEGATIVE);
        assertEquals(asList("Get Record", "Contact"), tabs());
        assertEquals(0, bar().getSelectedNavigationIndex());
        assertNotNull(view(R.id.reqfirstname));
    }
}
