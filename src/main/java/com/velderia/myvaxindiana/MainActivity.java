/*
 * Runs the app's single screen as a row of action-bar tabs: tab 0 collects a records request, one
 * tab per loaded patient record follows in name order, and the last tab shows contact details. One
 * Main_App_Data object is passed to every fragment and holds the request fields and the loaded
 * patient records; the activity saves it whenever it pauses or stops. Get_Info checks the typed
 * fields, asks the user to accept a confidentiality statement, fetches a JSON record over HTTPS on
 * a background task and passes it to the data object. Each Vacc_Record fragment is also its own
 * ExpandableListAdapter, and it rebuilds its group layout whenever a section header is toggled.
 * The list vaccrecords and the record tabs must stay in the same order, because record tab p
 * always shows element p-1.
 */
package com.velderia.myvaxindiana;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;

/**
 * Listens to its own action-bar tabs. In every tab handler, position 0 means the request tab,
 * position getTabCount()-1 means the contact tab, and any position in between is a record tab.
 */
public class MainActivity extends FragmentActivity
        implements ActionBar.TabListener {

    /**
     * Passed to every fragment created below, so they all read and change the same request fields
     * and record list.
     */
    private Main_App_Data mainappdata = null;
    private ActionBar actionBar = null;
    /**
     * Created the first time tab 0 is selected and reused after that; its view is rebuilt from the
     * data object's request fields each time it is shown.
     */
    private Get_Info get_info;
    /**
     * Kept sorted by name so that element i matches tab i+1; refreshtabs and delete_deletes keep
     * the list and the tabs in step.
     */
    private ArrayList<Vacc_Record> vaccrecords;
    private Contact contact;
    /**
     * A deletion waiting to happen, set by Remove_Patient_Record; delete_deletes applies it and
     * clears both fields.
     */
    private ActionBar.Tab deletetab = null;
    private Vacc_Record deletevr = null;


// *****************************************
// ***** Life-Cycle Functions          *****
// *****************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The constructor can throw NameNotFoundException; the exception is only printed, and
        // mainappdata then stays null.
        try { mainappdata = new Main_App_Data(this); }
        catch (PackageManager.NameNotFoundException nnfe) { nnfe.printStackTrace(); }

        // No saved fragment is rebuilt: the tabs below make their fragments again, and
        // onRestoreInstanceState selects the saved tab.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
       	// The up arrow this enables is sent to onOptionsItemSelected as android.R.id.home, which
       	// calls onBackPressed.
       	getActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up the action bar to show tabs.
        actionBar = getActionBar();
        // The first tab added is selected automatically, so onTabSelected runs for position 0
        // while onCreate is still adding tabs. At that moment position 0 is also the last index,
        // but the position-0 branch is tested first, so the request fragment is shown.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Set the ActionBar color scheme
        actionBar.setBackgroundDrawable(new ColorDrawable(StandardHeaderTintColor));
        // The split and stacked bars get the same tint as the main bar, so the tab strip matches
        // the header whether or not it is stacked.
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(StandardHeaderTintColor));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(StandardHeaderTintColor));

        // Add tabs
        actionBar.addTab(actionBar.newTab().setText(R.string.Get_Record_Tab).setTabListener(this));

        // Add remaining tabs for the loaded records
        vaccrecords = new ArrayList<Vacc_Record>();
        // Builds one fragment per stored record, each given the system DownloadManager. The sort
        // that follows decides the tab order.
        for (Patient_Record pr : mainappdata.patientrecords) {
            Vacc_Record vr = new Vacc_Record(pr, mainappdata, (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE));
            vaccrecords.add(vr);
        }

        //Sort the records into alphabetical order
        Collections.sort(vaccrecords, new vacc_record_comparator());

        //Add the tabs
        for (Vacc_Record vr : vaccrecords)
            actionBar.addTab(actionBar.newTab().setText(vr.patient_record.patient_info.Full_Name()).setTabListener(this));

        //Add the contact tab
        actionBar.addTab(actionBar.newTab().setText(R.string.Contact_Tab).setTabListener(this));

        // Used to hide the soft keyboard
        inputmethodmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //Anytime we loose visibility, preserve the current state
        mainappdata.Save_Data();
    }

    @Override
    public void onStop() {
        super.onStop();
        //Anytime we loose visibility, preserve the current state
        mainappdata.Save_Data();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a tab index is saved. The tabs are rebuilt from the saved records in sorted order, so
     * the index selects the same position, whatever record now sits there.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the previously serialized current tab position.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            getActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Serialize the current tab position.
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar().getSelectedNavigationIndex());
    }

    /**
     * Reselecting keeps the fragment already on screen. Add_Patient_Record depends on this when
     * the new record sorts last and its tab is already selected.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The four items are kept in static fields so that set_menu_for_tab and the static nested
        // Get_Info can switch them later. They stay null until this method runs, which is why the
        // on and off helpers check for null.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main, menu);
        mi_get_record = menu.findItem(R.id.MA_get_record);
        mi_refresh_record  = menu.findItem(R.id.MA_refresh_record);
        mi_action = menu.findItem(R.id.MA_action);
        mi_app_info = menu.findItem(R.id.MA_app_info);

        //Set the initial menu settings
        set_menu_for_tab(actionBar.getSelectedTab());
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without changing anything; visibility is set only when a tab is selected or
        // the menu is first created.
        return true;
    }


    /**
     * Shows and enables the item. A null item is skipped because tabs can be selected, for example
     * during onCreate, before the menu is inflated.
     */
    private void menu_item_on(MenuItem mi) {
        if (mi != null) {
            mi.setVisible(true);
            mi.setEnabled(true);
        }
    }

    /**
     * Hides and disables the item, so a hidden action also cannot fire from a shortcut.
     */
    private void menu_item_off(MenuItem mi) {
        if (mi != null) {
            mi.setVisible(false);
            mi.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // When the home button is pressed, go back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Read once and captured as final so the permission callback below uses the tab that was
        // current when the item was chosen.
        final int indx = actionBar.getSelectedNavigationIndex();
        if (indx == 0) {
            get_info.onOptionsItemSelected(item);
        }
        else if (indx == (actionBar.getTabCount()-1)) {
            contact.onOptionsItemSelected(item);
        }
        else {
            // Actions from a record tab run only after WRITE_EXTERNAL_STORAGE is checked. The
            // permission library calls onPermissionGranted when the permission is already held or
            // the user grants it.
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // Tab position minus one gives the list index; for example, tab 2
                            // forwards to vaccrecords.get(1).
                            vaccrecords.get(indx-1).onOptionsItemSelected(item);
                        }
                        // On denial the chosen action is dropped without any message.
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }
                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Goes straight on to the system permission prompt without showing a
                            // rationale first.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
        // Returns true for every item, including items no fragment handled.
        return true;
    }

// *****************************************
// ***** ActionBar Tab Navigation      *****
// *****************************************

    /**
     * Set the ActionBar Menu on the basis of the current tab
     * @param tab the selected tab
     */
    private void set_menu_for_tab(ActionBar.Tab tab) {
        // On the request tab the Get Record item is shown but starts disabled;
        // Get_Info.validate_input enables it once all five fields are filled and the request
        // matches no loaded record.
        if (tab.getPosition() == 0) {
            menu_item_on(mi_get_record);
            if (mi_get_record != null) mi_get_record.setEnabled(false);
            menu_item_on(mi_app_info);
            menu_item_off(mi_action);
            menu_item_off(mi_refresh_record);
        }
        else if (tab.getPosition() == (getActionBar().getTabCount()-1)){
            // The contact tab offers only the app-info item.
            menu_item_on(mi_app_info);
            menu_item_off(mi_get_record);
            menu_item_off(mi_action);
            menu_item_off(mi_refresh_record);
        }
        else {
            // Record tabs get the action and refresh items; the request and app-info items are
            // hidden there.
            menu_item_on(mi_action);
            menu_item_on(mi_refresh_record);
            menu_item_off(mi_get_record);
            menu_item_off(mi_app_info);
        }
    }

    /**
     * delete_deletes runs before tab.getPosition() is read, so the position already accounts for a
     * removed tab. With tabs [Get, A, B, Contact], deleting selected B moves the selection to A at
     * position 1, and B is removed before A is shown.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        //Remove any tab and record that were marked for deletion
        delete_deletes();

        // On tab selected, show respective fragment
        if (tab.getPosition() == 0) {
            // Created once and reused, so later selections show the same fragment object bound to
            // the same request data.
            if (get_info == null) get_info = new Get_Info(mainappdata);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, get_info).commit();
        }
        else if (tab.getPosition() == (getActionBar().getTabCount()-1)){
            // Created on first use and reused, like get_info.
            if (contact == null) contact = new Contact(mainappdata);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, contact).commit();
        }
        else {
            // Position minus one indexes the record list; this relies on the list and the tabs
            // being in the same order.
            int indx = tab.getPosition();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, vaccrecords.get(indx-1)).commit();
        }
        // Runs after the fragment swap is committed, so the menu matches the tab just chosen.
        set_menu_for_tab(tab);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab 0 is told it is leaving so that a focus loss caused by the switch skips the
        // duplicate alert and the keyboard is hidden; record tabs get no notice.
        if (tab.getPosition() == 0) {
            get_info.Will_Disappear(inputmethodmanager);
        }
        else if (tab.getPosition() == (getActionBar().getTabCount()-1)){
            contact.Will_Disappear();
        }
    }


    /**
     * Re-sort the vaccrecords array list and relabel the record tabs to match it
     */
    private void refreshtabs() {

        //Ensure the vaccrecords array list is in the correct order.
        Collections.sort(vaccrecords, new vacc_record_comparator());

        //Only touch the record tabs - skip the get_info tab (0) and the last contact tab
        int lasttab = actionBar.getTabCount() - 1;
        // Tabs are not moved, only renamed, so after sorting, the tab at position pos shows
        // vaccrecords.get(pos-1) both in its label and in onTabSelected.
        for (int pos = 1; pos < lasttab; pos++) {
            actionBar.getTabAt(pos).setText(vaccrecords.get(pos-1).patient_record.patient_info.Full_Name());
        }
    }

    /**
     * Remove the tab and the record previously marked for deletion
     */
    private void delete_deletes() {
        // The tab is removed first, then the record from both lists. Nulling the fields makes a
        // second call do nothing.
        if (deletetab != null) { actionBar.removeTab(deletetab); deletetab = null; }
        // The record also leaves the data object's patientrecords, so the next Save_Data no longer
        // includes it.
        if (deletevr != null) { vaccrecords.remove(deletevr); mainappdata.patientrecords.remove(deletevr.patient_record); deletevr = null;}
    }

    public void Add_Patient_Record(Patient_Record pr) {
        // The new record is appended, and its tab is inserted just before the Contact tab and
        // selected. refreshtabs then restores name order, and the tab that now shows the new
        // record is selected.
        int pos = vaccrecords.size();
        // Built with the same download manager as the records loaded in onCreate.
        Vacc_Record vr = new  Vacc_Record(pr, mainappdata, (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE));
        vaccrecords.add(pos, vr);
        // Adding with setSelected true fires onTabSelected at once, which shows
        // vaccrecords.get(pos), the new record, before sorting.
        actionBar.addTab(actionBar.newTab().setText(pr.patient_info.Full_Name()).setTabListener(this), pos+1, true);
        refreshtabs();
        // With records Adams and Clark, adding Baker appends it at index 2 and inserts its tab at
        // 3. The sort gives Adams, Baker, Clark, the tabs are renamed, and tab 2 (index 1 + 1) is
        // selected, so Baker is shown under its own label.
        actionBar.selectTab(actionBar.getTabAt(vaccrecords.indexOf(vr) + 1));
    }

    /**
     * Selects the first record equivalent to the request; its tab is its list index plus one. If
     * no record matches, the selection is unchanged.
     */
    public void SelectTabMatching(Data_Request req) {
        for (Vacc_Record v : vaccrecords) {
            if (v.patient_record.IsEquivilantTo(req)) {
                int indx = vaccrecords.indexOf(v) + 1;
                ActionBar.Tab tab = actionBar.getTabAt(indx);
                actionBar.selectTab(tab);
                break;
            }
        }
    }

    /**
     * Matches the record by reference, not by content, and marks it and its tab for deletion.
     */
    public void Remove_Patient_Record(Patient_Record pr) {

        //Find the index that needs to be deleted
        int indx = 1;
        // Counting starts at 1 because record tabs begin after the request tab at position 0.
        for (Vacc_Record vr : vaccrecords) {
            if (vr.patient_record == pr) { deletevr = vr; break; }
            indx++;
        }
        deletetab = actionBar.getTabAt(indx);
        // The tab being removed is on screen, so another tab is selected first; that selection's
        // onTabSelected calls delete_deletes and removes the marked tab once it is no longer
        // selected.
        if (indx == actionBar.getSelectedNavigationIndex()) {
            // A count of 3 means request tab, one record and contact, so nothing else is left to
            // show except the request tab.
            if (actionBar.getTabCount() == 3) actionBar.selectTab(actionBar.getTabAt(0)); //If we only have one record left, goto the get record tab
            else if (indx == 1) actionBar.selectTab(actionBar.getTabAt(2));
            else actionBar.selectTab(actionBar.getTabAt(indx-1));
        }
        else {
            // Another tab is on screen, so the removal happens now; the selected Tab object and
            // its fragment stay as they are, even if its position drops by one.
            delete_deletes();
        }
    }

    // Installs an SSL socket factory that uses the platform's default trust managers
    private static void useDefaultTrustManagers() {
        // Install the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records what should follow a PDF request; downloadpdf sets it and falls back to
     * PDF_Do_Nothing when the request cannot be built.
     */
    public enum PDF_Action { PDF_Do_Nothing, PDF_Download_Only };


// *****************************************
// ***** ActionBar Function Vars and   *****
// ***** Functions                     *****
// *****************************************

    private MenuItem.OnMenuItemClickListener main_activity_menu_listner = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem mi) {
            int id = mi.getItemId();
            boolean rc = false;
            if (id == R.id.MA_app_info) {
                try {
                    actionBar.getSelectedTab();
                    Dialog dialog = new Dialog(mainappdata.getContext());
                    dialog.setContentView(R.layout.app_info);
                    dialog.show();
                    rc = true;
                }
                catch (Exception e) { e.printStackTrace(); }
            }
            return rc;
        }
    };

    /**
     * Obtained in onCreate and handed to Get_Info.Will_Disappear to hide the keyboard.
     */
    private InputMethodManager inputmethodmanager;
    private static MenuItem mi_get_record;
    private static MenuItem mi_app_info;
    private static MenuItem mi_action;
    private static MenuItem mi_refresh_record;

    /**
     * Bundle key under which onSaveInstanceState writes the selected tab index and
     * onRestoreInstanceState reads it back.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    /**
     * Orders records by full name, ignoring case: "adams" sorts before "Baker". Collections.sort
     * is stable, so equal names keep their earlier relative order.
     */
    private class vacc_record_comparator implements Comparator<Vacc_Record> {
      @Override
      public int compare(Vacc_Record lhs, Vacc_Record rhs) {
          // Because the tabs are renamed from this order, changing the comparison changes which
          // tab shows which record.
          return lhs.patient_record.patient_info.Full_Name().compareToIgnoreCase(rhs.patient_record.patient_info.Full_Name());
        }
    }

// *****************************************
// ***** Graphics                      *****
// *****************************************

    private static final int StandardBackgroundColor = 0xffc9e6f8;
    /**
     * StandardBackgroundColor fills the section header rows of a record, StandardHeaderTintColor
     * tints the action bar, and StandardNavBarTextColor colors the vaccine and forecast rows.
     */
    private static final int StandardHeaderTintColor = 0xffffcc66;
    private static final int StandardNavBarTextColor = 0xff191919;


// *****************************************
// ***** Get_Info                      *****
// *****************************************

    public static class Get_Info extends Fragment {

        /**
         * The request fields belong to the data object and not to this fragment, so typed values
         * outlive the view and are included in Save_Data.
         */
        private Main_App_Data mainappdata;
        private Data_Request requestdata = null;

        /**
         * Needs the data object at construction; requestdata must already be set on it, because
         * every field handler dereferences it.
         */
        public Get_Info(Main_App_Data mad) {
            mainappdata = mad;
            requestdata = this.mainappdata.requestdata;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A new view is inflated each time the tab is selected. leaving_view is reset because
            // the fragment is visible again.
            View rootView = inflater.inflate(R.layout.get_info, container, false);
            leaving_view = false;

            // Each field is filled from the stored request and shares one focus listener, which
            // stores and checks the value when the field loses focus.
            reqfirstname = rootView.findViewById(R.id.reqfirstname);
            reqfirstname.setOnFocusChangeListener(editText_focuschange);
            reqfirstname.setText(requestdata.reqfirstname);

            reqlastname = rootView.findViewById(R.id.reqlastname);
            reqlastname.setOnFocusChangeListener(editText_focuschange);
            reqlastname.setText(requestdata.reqlastname);

            patDOB = rootView.findViewById(R.id.patDOB);
            patDOB.setOnFocusChangeListener(editText_focuschange);
            patDOB.setText(requestdata.patDOB);

            PINNum = rootView.findViewById(R.id.PINNum);
            PINNum.setOnFocusChangeListener(editText_focuschange);
            PINNum.setText(requestdata.PINNum);

            reqemail = rootView.findViewById(R.id.reqemail);
            reqemail.setOnFocusChangeListener(editText_focuschange);
            reqemail.setText(requestdata.reqemail);

            // Set up the date formatters.
            sdfin = new SimpleDateFormat("MM/dd/yy", Locale.US); sdfin.setLenient(false);
            // The input format parses non-leniently, so "13/40/90" is rejected. A two-digit year
            // is placed in the library's sliding century window, while a longer year is taken as
            // written: "4/5/1990" is stored as "04/05/1990".
            sdfout = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            // Sets the Get Record icon and its enabled state from the stored values before the
            // user types anything.
            validate_input();
            rootView.findViewById(R.id.CHIRP_data_info).requestFocus();
            return rootView;
        }

        /**
         * Marks the view as leaving before focus moves away, so validate_and_alert skips the
         * duplicate dialog during a tab switch.
         */
        public void Will_Disappear(InputMethodManager imm) {
            leaving_view = true;
            // The keyboard is hidden only when a field holds focus, using that field's window
            // token.
            if (currentfocus != null) imm.hideSoftInputFromWindow(currentfocus.getWindowToken(), 0);
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem mi) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            int id = mi.getItemId();
            switch (id) {
                // The app-info dialog shows the version string and the install UUID.
                case R.id.MA_app_info:
                    View adialogview = getActivity().getLayoutInflater().inflate(R.layout.app_info, null);
                    TextView version = adialogview.findViewById(R.id.AI_version);
                    version.setText(R.string.AM_version_name);
                    TextView uuid = adialogview.findViewById(R.id.AI_UUID);
                    uuid.setText(Main_App_Data.MyVaxIndianaUUID);
                    builder.setView(adialogview);
                    AlertDialog ad = builder.create();
                    ad.show();
                    break;
                case R.id.MA_get_record:
                    // Acceptance is cleared every time; only the "Yes" answer, wired as the
                    // negative button, sets it again and starts the request.
                    requestdata.acceptedconfidentiality = false;
                    builder.setMessage(R.string.patient_confidentiality_statement)
                            .setNegativeButton("Yes", accept_confidentiality_agreement)
                            .setPositiveButton("No", null)
                            .show();
                    break;
            }
            return true;
        }

        private View.OnFocusChangeListener editText_focuschange = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the five entry fields register this listener, so the cast holds for every
                // view it receives.
                EditText et = (EditText) v;
                switch(v.getId()) {
                    case R.id.patDOB:
                        if (!hasFocus) {
                            // A field that lost focus with unchanged text skips all parsing and
                            // keeps its stored value.
                            if (requestdata.patDOB.compareTo(et.getText().toString()) != 0) {
                                try {
                                    // On success the field shows the four-digit-year form, and
                                    // that text is what gets stored.
                                    Date d = sdfin.parse(et.getText().toString());
                                    et.setText(sdfout.format(d));
                                    requestdata.patDOB = et.getText().toString();
                                } catch (ParseException pe) {
                                    // Clearing the field clears the stored date. Any other text
                                    // that fails to parse is replaced with the last stored date.
                                    if (et.getText().toString().equalsIgnoreCase("")) {
                                        requestdata.patDOB = et.getText().toString();
                                    }
                                    else { et.setText(requestdata.patDOB); }
                                }
                            }
                            // Focus loss clears currentfocus before validation, so a later
                            // Will_Disappear finds no field to hide the keyboard for.
                            currentfocus = null;
                            validate_and_alert();
                        }
                        else {
                            // The focused field is remembered so Will_Disappear can hide the
                            // keyboard from its window.
                            currentfocus = et;
                        }
                        break;
                    case R.id.reqfirstname:
                        if (!hasFocus) {
                            if (requestdata.reqfirstname.compareTo(et.getText().toString()) != 0) {
                                // Names are stored exactly as typed; the only check is the
                                // emptiness test in validate_input.
                                requestdata.reqfirstname = et.getText().toString();
                            }
                            currentfocus = null;
                            validate_and_alert();
                        }
                        else {
                            currentfocus = et;
                        }
                        break;
                    case R.id.reqlastname:
                        if (!hasFocus) {
                            if (requestdata.reqlastname.compareTo(et.getText().toString()) != 0) {
                                requestdata.reqlastname = et.getText().toString();
                            }
                            currentfocus = null;
                            validate_and_alert();
                        }
                        else {
                            currentfocus = et;
                        }
                        break;
                    case R.id.reqemail:
                        if (!hasFocus) {
                            if (requestdata.reqemail.compareTo(et.getText().toString()) != 0) {
                                Pattern p = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
                                Matcher m = p.matcher(et.getText().toString());
                                if (m.find()) {
                                    requestdata.reqemail = m.group();
                                    // retainemail stays false unless the user answers "Yes", the
                                    // negative button, in the dialog that follows.
                                    requestdata.retainemail = false;
                                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                                    adb.setMessage(R.string.keep_my_email_statement).setNegativeButton("Yes", retain_email).setPositiveButton("No", null).show();
                                }
                                else if (et.getText().toString().equalsIgnoreCase("")) {
                                    requestdata.reqemail = "";
                                }
                                // The field always shows the stored value afterward: the extracted
                                // address, an empty string, or, when no address was found, the
                                // previous stored address.
                                et.setText(requestdata.reqemail);
                            }
                            currentfocus = null;
                            validate_and_alert();
                        }
                        else {
                            currentfocus = et;
                        }
                        break;
                    case R.id.PINNum:
                        if (!hasFocus) {
                            if (requestdata.PINNum.compareTo(et.getText().toString()) != 0) {
                                // An empty field clears the stored PIN; otherwise the first run of
                                // seven digits is kept, so "PIN 12345678" stores "1234567".
                                if (et.getText().toString().equalsIgnoreCase("")) {
                                    requestdata.PINNum = "";
                                }
                                else {
                                    Pattern p = Pattern.compile("[0-9]{7}");
                                    Matcher m = p.matcher(et.getText().toString());
                                    if (m.find()) {
                                        requestdata.PINNum = m.group();
                                        et.setText(requestdata.PINNum);
                                    }
                                    // When no seven-digit run is found, this puts the previous
                                    // stored PIN back into the field.
                                    et.setText(requestdata.PINNum);
                                }
                            }
                            currentfocus = null;
                            validate_and_alert();
                        }
                        else {
                            currentfocus = et;
                        }
                        break;
					// Any other view has no stored value, so it only clears currentfocus.
					default:
                        currentfocus = null;
						break;
                }
            }
        };

        /**
         * Validates on every field change; the duplicate dialog is shown only while this tab is
         * staying on screen.
         */
        private void validate_and_alert() {
            validate_input();
            if (!leaving_view) duplicate_alert();
        }

        /**
         * All five stored values must be non-empty and the request must match no loaded record;
         * four filled fields with an empty PIN leave Get Record disabled with the light icon.
         */
        private void validate_input() {
            boolean valid = true;
            valid &= requestdata.reqfirstname != null && !requestdata.reqfirstname.equalsIgnoreCase("");
            valid &= requestdata.reqlastname != null && !requestdata.reqlastname.equalsIgnoreCase("");
            valid &= requestdata.patDOB != null && !requestdata.patDOB.equalsIgnoreCase("");
            valid &= requestdata.reqemail != null && !requestdata.reqemail.equalsIgnoreCase("");
            valid &= requestdata.PINNum != null && !requestdata.PINNum.equalsIgnoreCase("");
            valid &= !mainappdata.Already_Loaded(requestdata);

            // The menu item is static and belongs to the activity; it is null until the options
            // menu has been created.
            if (mi_get_record != null) {
                if (valid) mi_get_record.setIcon(R.drawable.content_new);
                else mi_get_record.setIcon(R.drawable.content_new_light);
                mi_get_record.setEnabled(valid);
            }
        }

        /**
         * Offers to jump to the matching record's tab whenever the entered request is already
         * loaded.
         */
        private void duplicate_alert() {
             if (mainappdata.Already_Loaded(requestdata)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.record_already_loaded)
                        .setNegativeButton("Goto Patient", goto_existing_record_tab)
                        .setPositiveButton("Cancel", null)
                        .show();
            }
        }

        /**
         * "Goto Patient", the negative button, asks the data object to select the tab whose record
         * matches this request.
         */
        private DialogInterface.OnClickListener goto_existing_record_tab = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainappdata.SelectTabMatching(requestdata);
            }
        };

        /**
         * Sets the flag only when the user answers "Yes"; the data object decides what that flag
         * affects.
         */
        private DialogInterface.OnClickListener retain_email = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestdata.retainemail = true;
            }
        };



        private DialogInterface.OnClickListener accept_confidentiality_agreement = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only for the "Yes" answer. It stamps the install UUID on the request before
                // serializing it.
                requestdata.acceptedconfidentiality = true;
                requestdata.uuid = Main_App_Data.MyVaxIndianaUUID;
                try {
                    // The whole request is serialized to JSON and URL-encoded into the single data
                    // query parameter; a failure here is only printed and no task starts.
                    URL turl = new URL("https://records.example/MyVaxIndiana/Services/Mobile.svc/Request?data=" + URLEncoder.encode(requestdata.JSONString(), "UTF8"));
                    new get_patient_record().execute(turl);
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        };


        /**
         * Fetches one record as text off the main thread; the progress dialog is opened before the
         * fetch and dismissed after it.
         */
        private class get_patient_record extends AsyncTask<URL, Integer, String> {
            ProgressDialog progressdialog;

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the dialog is up while the
                // request is pending.
                progressdialog = ProgressDialog.show(getActivity(), "Loading Patient Record", "This may take a few minutes depending on connection speed.");
            }

            @Override
            protected String doInBackground(URL... params) {

                String rc = "";

                try {
                    // Reading the input stream sends the request. Any failure, including an HTTP
                    // error status, ends in the catch and returns an empty string.
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) params[0].openConnection();

                    BufferedReader r = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    // Lines are joined with no separator, which keeps JSON intact because line
                    // breaks there are only whitespace.
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                    return total.toString();
                }
                catch (Exception e) { return rc;  }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed first, whatever the result.
                progressdialog.dismiss();
                // A non-empty reply that fails to parse as JSON is reported as a failed request too.
                if (result != null && !result.isEmpty()) {
                    try {
                        Patient_Record pr = new Patient_Record(result);
                        // The PIN typed for the request is written onto the parsed record before
                        // the record is handed over.
                        pr.patient_info.PIN_Num = requestdata.PINNum;
                        // The data object receives the record; the activity's Add_Patient_Record
                        // sorts it into place and selects its tab.
                        mainappdata.Add_Patient_Record(pr);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.get_record_failed).setNegativeButton("OK", null).show();
                    }
                }
                else {
                    // An empty result here means the fetch failed in doInBackground.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.get_record_failed)
                            .setNegativeButton("OK", null)
                            .show();
                }
            }
        }

        /**
         * True between Will_Disappear and the next onCreateView; while true, focus-loss validation
         * shows no dialog.
         */
        private boolean leaving_view;
        private EditText reqfirstname = null;
        private EditText reqlastname = null;
        private EditText patDOB = null;
        private EditText PINNum = null;
        private EditText reqemail = null;
    	/**
    	 * The field that holds focus, or null; it is set and cleared by the focus listener.
    	 */
    	private EditText currentfocus = null;
        private SimpleDateFormat sdfin;
        private SimpleDateFormat sdfout;
    }



// *****************************************
// ***** View Single Vaccine Record    *****
// *****************************************

    public static class Vacc_Record extends Fragment implements ExpandableListAdapter, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
        /**
         * Shows one patient record as an expandable list and is its own adapter. The groups are:
         * patient info at 0, the vaccine header at 1, vaccine rows if that section is open, the
         * forecast header, then forecast rows if that section is open.
         */
        private ExpandableListView expandable_list_view = null;
        /**
         * Null until the first header click; update_offsets_and_indicies treats null like
         * COLLAPSED.
         */
        private Vacc_Group_State vacc_info_list_state, vacc_forecast_list_state;
        /**
         * These start values are replaced as soon as the constructor calls
         * update_offsets_and_indicies.
         */
        private int vaccine_information_header_index = 1;
        private int vacc_doses_indx_offset = vaccine_information_header_index + Marker_Row_Increment;
        private Patient_Record patient_record = null;

        private static final float  Header_Font_Size_In_Scaled_Pixels = 20;
        private static final float  Group_Font_Size_In_Scaled_Pixels = 15;
        private static final float  Child_Font_Size_In_Scaled_Pixels = 15;
        private static final int    Header_Row_Padding = 10;
        private static final int    Group_View_Padding = 30;
        private static final int    Child_View_Padding = 60;
        /**
         * Each header row takes one group slot, so this value shifts every later index by one.
         */
        private static final int    Marker_Row_Increment = 1;
        private static final int    Forecast_Dose_Display_Row = 0;
        private static final int    Forecast_Rec_Date_Display_Row = Forecast_Dose_Display_Row + Marker_Row_Increment;
        private static final int    Forecast_Min_Date_Display_Row = Forecast_Rec_Date_Display_Row + Marker_Row_Increment;
        private static final int    Forecast_Overdue_Date_Display_Row = Forecast_Min_Date_Display_Row + Marker_Row_Increment;
        private static final String Group_Is_Expanded = "Expanded";
        private static final String Group_Is_Collapsed = "Collapsed";
        /**
         * Adds up to 4: dose, recommended, earliest-valid and overdue rows.
         */
        private static final int    Vaccine_Forecast_Child_Count = Forecast_Overdue_Date_Display_Row + Marker_Row_Increment; //keep this in sync with the Forecast_Overdue_Date_Display_Row constant above
        private static final int    Patient_Information_Row_Index = 0;
        private static final int    Patient_Info_Child_Count = 1;

        /**
         * Set by update_offsets_and_indicies. A group index minus its section's offset gives the
         * index into that section's list.
         */
        private int                    vaccine_forecast_header_index = 0;
        private int                    vacc_forecast_index_offset = 0;
        private int                    group_count = 0;
        /**
         * Keys are list indexes written as strings, not group positions, so open rows can be found
         * again after the headers move; the value is only a marker.
         */
        private Map<String,String>     vacc_info_expanded_list = new HashMap<String,String>();
        private Map<String,String>     vacc_forecast_expanded_list = new HashMap<String,String>();
        /**
         * Static, so every record fragment uses the object passed to the most recent constructor.
         */
        private static Main_App_Data   mainappdata = null;
        private TextView               title;
        private Button action;
        private Button update;

        private DownloadManager downloadManager;
        private PDF_Action pdf_action_after_download;


        /**
         * The no-argument constructor leaves the record and the data object unset.
         */
        public Vacc_Record() {
        }
        public Vacc_Record(Patient_Record pr, Main_App_Data mad, DownloadManager dm) {
            mainappdata = mad;
            patient_record = pr;
            // Starts with both sections hidden: three groups, with the forecast header at 2.
            update_offsets_and_indicies(Vacc_Group_State.COLLAPSED, Vacc_Group_State.COLLAPSED);

            downloadManager = dm;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.vacc_record, container, false);

            //Configure the expandable list view
            expandable_list_view = rootView.findViewById(R.id.vacc_record_ExpandableListView);
            // Reads the theme's expandable-list style and then that style's group indicator
            // drawable; both TypedArrays are recycled once the drawable is taken.
            final TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.expandableListViewStyle});
            final TypedArray groupIndicatorAttribute = getActivity().getTheme().obtainStyledAttributes(styledAttributes.getResourceId(0, 0), new int[]{android.R.attr.groupIndicator});
            final Drawable groupIndicator = groupIndicatorAttribute.getDrawable(0);
            expandable_list_view.setGroupIndicator(groupIndicator);
            styledAttributes.recycle();
            groupIndicatorAttribute.recycle();
            // The list gets group clicks only; onChildClick is not registered.
            expandable_list_view.setAdapter(this);
            expandable_list_view.setOnGroupClickListener(this);

            //Configure the record title
            title = rootView.findViewById(R.id.vaccrecordtitleTextView);
            title.setText(patient_record.patient_info.Full_Name() + " " + patient_record.date.toString());

            // Rebuilds the offsets from the remembered section states, so a returning tab shows
            // the same sections open.
            update_offsets_and_indicies(vacc_info_list_state, vacc_forecast_list_state);
            return rootView;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem mi) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
 
            int id = mi.getItemId();
            switch (id) {
                // Reached only through the activity, after its storage-permission check.
                case R.id.MA_createPDF:
                    downloadpdf(PDF_Action.PDF_Download_Only);
                    break;
                case R.id.MA_refresh_record:
                    // Sends a request built from this record's own data to the same endpoint that
                    // Get_Info uses.
                    Data_Request req = new Data_Request(patient_record);
                    try {
                        URL turl = new URL("https://records.example/MyVaxIndiana/Services/Mobile.svc/Request?data=" + URLEncoder.encode(req.JSONString(), "UTF8"));
                        new update_patient_record().execute(turl);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                    break;
                case R.id.MA_app_info:
                    View adialogview = getActivity().getLayoutInflater().inflate(R.layout.app_info, null);
                    TextView version = adialogview.findViewById(R.id.AI_version);
                    version.setText(R.string.AM_version_name);
                    TextView uuid = adialogview.findViewById(R.id.AI_UUID);
                    uuid.setText(Main_App_Data.MyVaxIndianaUUID);
                    builder.setView(adialogview);
                    AlertDialog ad = builder.create();
                    ad.show();
                    break;
                // The "Yes" answer, wired as the negative button, hands this record to the data
                // object for removal.
                case R.id.MA_delete_record:
                    builder.setMessage(R.string.delete_record_statement)
                            .setNegativeButton("Yes", delete_confirmed)
                            .setPositiveButton("No", null)
                            .show();
                    break;
            }
            return true;
        }

        private DialogInterface.OnClickListener delete_confirmed  = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainappdata.Remove_Patient_Record(patient_record);
            }
        };

        /**
         * Returns true once the viewing intent has been sent; the PDF is then handled by whichever
         * app takes the ACTION_VIEW intent.
         */
        private boolean downloadpdf(PDF_Action pdf_action) {
            boolean rc = false;

            Data_Request request = new Data_Request(patient_record);
            try {
                pdf_action_after_download = pdf_action;

                URL turl = new URL("https://records.example/MyVaxIndiana/Services/PDFReport.myvax?data=" + URLEncoder.encode(request.JSONString(), "UTF8"));

                // Converted through java.net.URI so that the Uri keeps the already encoded query.
                Uri uri = Uri.parse(turl.toURI().toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                rc = true;
            }
            catch (Exception e) { pdf_action_after_download = PDF_Action.PDF_Do_Nothing; }
            return rc;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            Vacc_Forecast vacc_forecast;
            TextView textView = null;

            // A recycled view is reused only when it is a TextView; the patient-info layout is not
            // one, so it is never reused as a text row.
            textView = (convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity()));
            //childIndex starts at 1 - this helps make sure that the child ids are unique
            textView.setId(groupPosition * 1000 + (childPosition + 1));
            textView.setGravity(Gravity.LEFT);
            textView.setPadding(140, 0, 0, 0);
            textView.setTextSize(Child_Font_Size_In_Scaled_Pixels);
            textView.setClickable(false);

            //If we are within the patient information record
            if (groupPosition == Patient_Information_Row_Index) {

                //The patient information group shows the patient info layout instead of a text view
                View pi = LayoutInflater.from(getView().getContext()).inflate(R.layout.patient_info, null);
                ((TextView) pi.findViewById(R.id.pi_patname)).setText(patient_record.patient_info.Full_Name());
                ((TextView) pi.findViewById(R.id.pi_addstreet1)).setText(patient_record.patient_info.add_street1);
                ((TextView) pi.findViewById(R.id.pi_addcitystatezip)).setText(patient_record.patient_info.CityStateZip());
                ((TextView) pi.findViewById(R.id.pi_birthdate)).setText(patient_record.patient_info.birth_date);
                ((TextView) pi.findViewById(R.id.pi_gendercode)).setText(patient_record.patient_info.gender_code);
                ((TextView) pi.findViewById(R.id.pi_grdname)).setText(patient_record.patient_info.GRD_Full_Name());
                ((TextView) pi.findViewById(R.id.pi_PINnum)).setText(patient_record.patient_info.PIN_Num);
                ((TextView) pi.findViewById(R.id.pi_IRMSname)).setText(patient_record.patient_info.IRMS_name);
                ((TextView) pi.findViewById(R.id.pi_IRMS)).setText(patient_record.patient_info.IRMS);
                // The inflated layout is returned in place of textView, so the id and styling set
                // above do not apply to this row.
                return pi;
            }

            //If we are the vaccine information header row, there are no children
            else if (groupPosition == vaccine_information_header_index) { //No children on the Vaccination group header
                // getChildrenCount returns 0 for this header, so the list view never asks for a
                // child here.
                textView.setText("### Error 1 ###");
            }

            //If we are within the vaccine information record
            else if (groupPosition < vaccine_forecast_header_index) {

                // With both sections open, group 3 minus offset 2 gives vaccine 1, and its doses
                // become the children.
                int myvacc_index = groupPosition - vacc_doses_indx_offset;
                final List<String> vaccinelist = patient_record.getVacc_list();
                String vaccine = vaccinelist.get(myvacc_index);
                List<Vacc_Dose> vaccinedoselist = patient_record.Doses_For_Vaccine(vaccine);
                // getChildrenCount returns the size of this same dose list, so childPosition is
                // always within it.
                Vacc_Dose vd = vaccinedoselist.get(childPosition);

                // An invalid dose is shown with its date followed by " - Invalid".
                if (vd.invalid) { textView.setText(String.format("%s - Invalid", vd.date.toString())); }
                else { textView.setText(vd.date.toString()); }
            }

            //If we are the vaccine forecast header row, there are no children
            else if (groupPosition == vaccine_forecast_header_index) { //No children on the Vaccination group header
                textView.setText("### Error 2 ###");
            }

            //If we are within the vaccine forecast record
            else {
                // With 3 vaccines shown and both sections open, the forecast offset is 6, so group
                // 7 shows forecast 1.
                int vf_index = groupPosition - vacc_forecast_index_offset;
                vacc_forecast = patient_record.vacc_forecasts.get(vf_index);
                // The child position picks one of the four fixed rows, in the order given by the
                // Forecast_*_Display_Row constants.
                if (childPosition == Forecast_Dose_Display_Row) textView.setText(String.format("Dose: %s", vacc_forecast.dose));
                else if (childPosition == Forecast_Rec_Date_Display_Row) textView.setText(String.format("Recommended: %s", vacc_forecast.rec_date.toString()));
                else if (childPosition == Forecast_Min_Date_Display_Row) textView.setText(String.format("Earliest Valid: %s",vacc_forecast.min_date.toString()));
                else if (childPosition == Forecast_Overdue_Date_Display_Row) textView.setText(String.format("Overdue: %s", vacc_forecast.overdue_date.toString()));
                else textView.setText("Error: child %s requested" + Integer.toString(childPosition));
            }

            return textView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Group and child counts use the same index ranges as getGroupView and getChildView;
            // changing one branch means changing all three.
            if (groupPosition == Patient_Information_Row_Index) { //Patient information group
                return Patient_Info_Child_Count;
            }

            //Vaccination Information group header row
            else if (groupPosition == vaccine_information_header_index) { //The group has no children
                return 0;
            }

            //Vaccination grouprows
            else if (groupPosition < vaccine_forecast_header_index) { //Data rows
                    // Same index arithmetic as in getChildView, so the count matches the dose list
                    // that method reads.
                    int myvacc_index = groupPosition - vacc_doses_indx_offset;
                    final List<String> vaccinelist = patient_record.getVacc_list();
                    String vaccine = vaccinelist.get(myvacc_index);

                    List<Vacc_Dose> vaccinedoselist = patient_record.Doses_For_Vaccine(vaccine);
                    return vaccinedoselist.size();
            }

            //Vaccination forecast group header row
            else if (groupPosition == vaccine_forecast_header_index) { //The group has no children
                return 0;
            }

            //Vaccination forecast grouprows
            else {
                    // Every forecast has the same four rows.
                    return Vaccine_Forecast_Child_Count; //Dose, recommended, earliest valid and overdue rows
            }
        }

        /**
         * getChildId already includes groupPosition*1000, so the sum counts the group part twice.
         */
        @Override
        public long getCombinedChildId(long groupId, long childId) { return groupId + childId; }

        @Override
        public long getCombinedGroupId(long groupId) { return groupId; }

        /**
         * No group or child objects exist; the views read straight from patient_record.
         */
        @Override
        public Object getGroup(int groupPosition) { return null; }

        @Override
        public int getGroupCount() {
            // 3 when both sections are hidden, up to 3 + vaccines + forecasts when both are open.
            return group_count;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Must match the id that getGroupView puts on the view.
            return groupPosition * 1000;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
           TextView textView = null;

            textView = (convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity()));
            textView.setId(groupPosition * 1000);
            textView.setGravity(Gravity.LEFT);
            textView.setPadding(110, 0, 0, 0);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setClickable(false);
            textView.setTextSize(Group_Font_Size_In_Scaled_Pixels);

            // The three fixed rows use a larger font, less padding and the background color;
            // vaccine and forecast rows use the dark text color instead.
            if (groupPosition == Patient_Information_Row_Index) {
                textView.setText("Patient Information");
                textView.setPadding(90, 0, 0, 0);
                textView.setTextSize(Header_Font_Size_In_Scaled_Pixels);
                textView.setBackgroundColor(StandardBackgroundColor);
            }
            //Vaccination Information group header row
            else if (groupPosition == vaccine_information_header_index) {
                textView.setText("Vaccine Information");
                textView.setPadding(90, 0, 0, 0);
                textView.setTextSize(Header_Font_Size_In_Scaled_Pixels);
                textView.setBackgroundColor(StandardBackgroundColor);
            }
            //Vaccination grouprows
            else if (groupPosition < vaccine_forecast_header_index) {

                //Calculate the index of the vaccine record that needs to be diplayed based on the group_idx
                int myvacc_index = groupPosition - vacc_doses_indx_offset;
                final List<String> vaccinelist = patient_record.getVacc_list();
                String vaccine = vaccinelist.get(myvacc_index);
                textView.setText(vaccine);
                textView.setTextColor(StandardNavBarTextColor);
            }
            //Vaccination forecast group header row
            else if (groupPosition == vaccine_forecast_header_index) {
                textView.setText("CDC ACIP Forecast");
                textView.setPadding(90, 0, 0, 0);
                textView.setTextSize(Header_Font_Size_In_Scaled_Pixels);
                textView.setBackgroundColor(StandardBackgroundColor);
            }
            //Vaccination forecast grouprows
            else {
                int vf_index = groupPosition - vacc_forecast_index_offset;
                Vacc_Forecast vacc_forecast = patient_record.vacc_forecasts.get(vf_index);
                // Shows the forecast family followed by its status.
                textView.setText(String.format("%s - %s",vacc_forecast.family, vacc_forecast.getStatus()));
                textView.setTextColor(StandardNavBarTextColor);
            }
            return textView;
        }

        /**
         * At least three fixed rows always exist, so the adapter is never empty.
         */
        @Override
        public boolean isEmpty() { return false; }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            // A closed vaccine or forecast row is forgotten only while its section is fully
            // EXPANDED; the code's own collapses during a layout change keep their entries.
            if (groupPosition > vaccine_information_header_index && groupPosition < vaccine_forecast_header_index) {
                if (vacc_info_list_state == Vacc_Group_State.EXPANDED) {
                    // With offset 2, collapsing group 3 removes key "1".
                    vacc_info_expanded_list.remove(String.valueOf(groupPosition - vacc_doses_indx_offset));
                }
            }
            else if (groupPosition > vaccine_forecast_header_index) {
                if (vacc_forecast_list_state == Vacc_Group_State.EXPANDED) {
                    vacc_forecast_expanded_list.remove(String.valueOf(groupPosition - vacc_forecast_index_offset));
                }
            }
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // Records a row the user opened, keyed by list index, so onGroupClick can reopen it
            // after the layout shifts.
            if (groupPosition > vaccine_information_header_index && groupPosition < vaccine_forecast_header_index) {
                if (vacc_info_list_state == Vacc_Group_State.EXPANDED) {
                    vacc_info_expanded_list.put(String.valueOf(groupPosition - vacc_doses_indx_offset), Group_Is_Expanded);
                }
            }
            else if (groupPosition > vaccine_forecast_header_index) {
                if (vacc_forecast_list_state == Vacc_Group_State.EXPANDED) {
                    vacc_forecast_expanded_list.put(String.valueOf(groupPosition - vacc_forecast_index_offset), Group_Is_Expanded);
                }
            }
        }

        /**
         * Handles clicks on the two section headers only. Open rows are closed at their old
         * positions, the offsets are recomputed, and rows that should stay open are reopened at
         * their new positions.
         */
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

            int selected_group = -1;
            boolean rc = false;
            Vacc_Group_State new_vacc_info_list_state = Vacc_Group_State.COLLAPSED;
            Vacc_Group_State new_vacc_forecast_list_state = Vacc_Group_State.COLLAPSED;

            //If the vaccine information group was clicked, or the group forecast group was clicked...
            if (groupPosition == vaccine_information_header_index || groupPosition == vaccine_forecast_header_index) {

                //If the vaccine information group is expanded - collapse its expanded rows
                if (vacc_info_list_state == Vacc_Group_State.EXPANDED) {
                    // COLLAPSING makes onGroupCollapsed ignore the collapses below, so the
                    // remembered open rows survive.
                    vacc_info_list_state = Vacc_Group_State.COLLAPSING; //Function overrides will know this is a group they can ignore now
                    Set<String> myset =  vacc_info_expanded_list.keySet();
                    Iterator<String> itr = myset.iterator();
                    while(itr.hasNext()) {
                        String key = itr.next();
                        // Key plus the current offset gives the row's group position in the old
                        // layout.
                        expandable_list_view.collapseGroup(Integer.parseInt(key) + vacc_doses_indx_offset);
                    }
                    //If the user collapsed the group - it stays collapsed
                    if (groupPosition == vaccine_information_header_index) { new_vacc_info_list_state = Vacc_Group_State.COLLAPSED; vacc_info_list_state = new_vacc_info_list_state; }
                    //Otherwise mark the group to be re-expanded below
                    else {
                        // TEMP_COLLAPSE marks a section that is closed only for the move and is
                        // reopened further down.
                        vacc_info_list_state = Vacc_Group_State.TEMP_COLLAPSE;
                        new_vacc_info_list_state = Vacc_Group_State.EXPANDED;
                    }
                }
                //If the user clicked on the vaccine information group header, but it wasn't expanded to begin with, expand it
                else if (groupPosition == vaccine_information_header_index) {
                    // A hidden vaccine section is opened: it is shown in the new layout, and its
                    // remembered rows are reopened.
                    new_vacc_info_list_state = Vacc_Group_State.EXPANDED;
                    vacc_info_list_state = Vacc_Group_State.TEMP_COLLAPSE;
                }

                //If the vaccine forecast group is expanded - collapse its expanded rows
                if (vacc_forecast_list_state == Vacc_Group_State.EXPANDED) {
                   // Does the same for the forecast section, closing its open rows at their old
                   // positions.
                   vacc_forecast_list_state = Vacc_Group_State.COLLAPSING;
                    Set<String> myset =  vacc_forecast_expanded_list.keySet();
                    Iterator<String> itr = myset.iterator();
                    while(itr.hasNext()) {
                        String key = itr.next();
                        expandable_list_view.collapseGroup(Integer.parseInt(key) + vacc_forecast_index_offset);
                    }
                    //If the user collapsed the group - it stays collapsed
                    if (groupPosition == vaccine_forecast_header_index) { new_vacc_forecast_list_state = Vacc_Group_State.COLLAPSED; vacc_forecast_list_state = new_vacc_forecast_list_state; }
                    //Otherwise mark the group to be re-expanded below
                    else {
                        vacc_forecast_list_state = Vacc_Group_State.TEMP_COLLAPSE;
                        new_vacc_forecast_list_state = Vacc_Group_State.EXPANDED;
                    }
                }
                //If the user clicked on the vaccine forecast group header, but it wasn't expanded to begin with, expand it
                else if (groupPosition == vaccine_forecast_header_index) {
                    new_vacc_forecast_list_state = Vacc_Group_State.EXPANDED;
                    vacc_forecast_list_state = Vacc_Group_State.TEMP_COLLAPSE;
                }

                //Update all the offset indices and adjust the group count; the selected group follows the clicked header to its new position
                if (groupPosition == vaccine_information_header_index) {
                    // groupPosition equals the clicked header's index, so the difference is 0 and
                    // selected_group ends as the header's new index.
                    selected_group = groupPosition - vaccine_information_header_index;
                    // Example with 3 vaccines and 2 forecasts: opening both gives the forecast
                    // header at 5, the forecast offset 6 and 8 groups.
                    update_offsets_and_indicies(new_vacc_info_list_state, new_vacc_forecast_list_state); //Update all the offsets for the group items
                    selected_group += vaccine_information_header_index;
                }
                else {
                    selected_group = groupPosition - vaccine_forecast_header_index;
                    update_offsets_and_indicies(new_vacc_info_list_state, new_vacc_forecast_list_state); //Update all the offsets for the group items
                    selected_group += vaccine_forecast_header_index;
                }

               //Force the screen to refresh
                expandable_list_view.invalidateViews();
                // The adapter keeps no data-set observers, so the list is redrawn and laid out
                // here by direct calls.
                expandable_list_view.invalidate();
                expandable_list_view.requestLayout();

                //Re-expand everything that was previously expanded in the vaccine information group
                if (vacc_info_list_state == Vacc_Group_State.TEMP_COLLAPSE) {
                    // EXPANDING makes onGroupExpanded ignore these calls, so the remembered keys
                    // are not rewritten.
                    vacc_info_list_state = Vacc_Group_State.EXPANDING; //Function overrides will know this is a group they can ignore now
                    Set<String> myset =  vacc_info_expanded_list.keySet();
                    Iterator<String> itr = myset.iterator();
                    while(itr.hasNext()) {
                        String key = itr.next();
                        // The same key plus the new offset reopens the row at its new group
                        // position.
                        expandable_list_view.expandGroup(Integer.parseInt(key) + vacc_doses_indx_offset);
                    }
                    // The section is marked EXPANDED again, so the user's own expand and collapse
                    // clicks are tracked once more.
                    new_vacc_info_list_state = Vacc_Group_State.EXPANDED;
                    vacc_info_list_state = new_vacc_info_list_state;
                }

                //Re-expand everything that was previously expanded in the vaccine forecast group
                if (vacc_forecast_list_state == Vacc_Group_State.TEMP_COLLAPSE) {
                    vacc_forecast_list_state = Vacc_Group_State.EXPANDING; //Function overrides will know this is a group they can ignore now
                    Set<String> myset =  vacc_forecast_expanded_list.keySet();
                    Iterator<String> itr = myset.iterator();
                    while(itr.hasNext()) {
                        String key = itr.next();
                        expandable_list_view.expandGroup(Integer.parseInt(key) + vacc_forecast_index_offset);
                    }
                    new_vacc_forecast_list_state = Vacc_Group_State.EXPANDED;
                    vacc_forecast_list_state = new_vacc_forecast_list_state;
                }
                // Returning true consumes header clicks; other groups return false and the list
                // view expands or collapses them itself.
                rc = true;
                // Keeps the clicked header in view after the group count changes.
                expandable_list_view.setSelectedGroup(selected_group);
            }
            return rc;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) { return false; }

        /**
         * Observers are not kept, so nothing is notified of changes; callers redraw the list
         * themselves.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            //Do nothing
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) { }

        @Override
        public boolean areAllItemsEnabled() { return true; }

        @Override
        public Object getChild(int groupPosition, int childPosition) { return null; }

        @Override
        public long getChildId(int groupPosition, int childPosition) { return groupPosition * 1000 + (childPosition + 1); } //Plus one needs to match case in getChildView

        /**
         * Ids are computed from positions, which change when sections open or close.
         */
        @Override
        public boolean hasStableIds() { return false; }

        /**
         * Child rows are display-only and never selectable.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }

        public void Will_Disappear() { }

        /**
         * EXPANDED and COLLAPSED are resting states; COLLAPSING, EXPANDING and TEMP_COLLAPSE last
         * only inside onGroupClick.
         */
        private enum Vacc_Group_State { EXPANDED, EXPANDING, COLLAPSED, COLLAPSING, TEMP_COLLAPSE };

        /**
         * Only an EXPANDED argument opens a section; COLLAPSED, TEMP_COLLAPSE and null all give
         * the hidden layout for that section.
         */
        private void update_offsets_and_indicies(Vacc_Group_State info_list_state, Vacc_Group_State forecast_list_state) {
            if ((info_list_state == Vacc_Group_State.EXPANDED) && (forecast_list_state == Vacc_Group_State.EXPANDED)) {
                //Static Indicies
                vaccine_information_header_index = Patient_Information_Row_Index + 1;

                //Load the adjusters that change the fragment index (groupIndex) into the child list index (indexWithinTypeList)
                vacc_doses_indx_offset = vaccine_information_header_index + Marker_Row_Increment;

                //Calculate indicies and offsets
                vaccine_forecast_header_index = vaccine_information_header_index + patient_record.getVacc_list().size() + Marker_Row_Increment;
                vacc_forecast_index_offset = vaccine_forecast_header_index + Marker_Row_Increment;
                // With 3 vaccines and 2 forecasts: 1 + 3 + 2 + 2 = 8 groups, namely two fixed
                // rows, the forecast header and five data rows.
                group_count = vaccine_information_header_index + patient_record.getVacc_list().size() + patient_record.vacc_forecasts.size() + 2; //plus one for the marker row inside each list
            }
            else if ((info_list_state != Vacc_Group_State.EXPANDED) && (forecast_list_state == Vacc_Group_State.EXPANDED)) {
                //Static Indicies
                vaccine_information_header_index = Patient_Information_Row_Index + 1;

                //Load the adjusters that change the fragment index (groupIndex) into the child list index (indexWithinTypeList)
                vacc_doses_indx_offset = 0;

                //Calculate indicies and offsets
                vaccine_forecast_header_index = vaccine_information_header_index + Marker_Row_Increment;
                vacc_forecast_index_offset = vaccine_forecast_header_index + Marker_Row_Increment;
                // The vaccine rows are left out: 1 + forecasts + 2, so 2 forecasts give 5 groups
                // with the forecast rows at 3 and 4.
                group_count = vaccine_information_header_index + patient_record.vacc_forecasts.size() + 2; //plus one for the marker row inside each list
            }
            else if ((info_list_state == Vacc_Group_State.EXPANDED) && (forecast_list_state != Vacc_Group_State.EXPANDED)) {
                //Static Indicies
                vaccine_information_header_index = Patient_Information_Row_Index + 1;

                //Load the adjusters that change the fragment index (groupIndex) into the child list index (indexWithinTypeList)
                vacc_doses_indx_offset = vaccine_information_header_index + Marker_Row_Increment;

                //Calculate indicies and offsets
                vaccine_forecast_header_index = vaccine_information_header_index + patient_record.getVacc_list().size() + Marker_Row_Increment;
                vacc_forecast_index_offset = 0;
                // The forecast rows are left out: 1 + vaccines + 2, so 3 vaccines give 6 groups,
                // the forecast header being group 5.
                group_count = vaccine_information_header_index + patient_record.getVacc_list().size() + 2; //plus one for the marker rows inside each list
            }
            else {
                //Static Indicies
                vaccine_information_header_index = Patient_Information_Row_Index + 1;

                //Load the adjusters that change the fragment index (groupIndex) into the child list index (indexWithinTypeList)
                vacc_doses_indx_offset = 0;

                //Calculate indicies and offsets
                vaccine_forecast_header_index = vaccine_information_header_index + Marker_Row_Increment;
                vacc_forecast_index_offset = 0;
                // Both sections hidden: patient info, vaccine header and forecast header give 3
                // groups.
                group_count = vaccine_forecast_header_index + 1; //plus one for the forecast header row
            }
        }


// *****************************************
// ***** Update Patient Record         *****
// *****************************************

        private class update_patient_record extends AsyncTask<URL, Integer, String> {
            /**
             * Fetches the record again off the main thread, using the same request and read steps
             * as Get_Info's fetch.
             */
            ProgressDialog progressdialog;

            @Override
            protected void onPreExecute() {
                progressdialog = ProgressDialog.show(getActivity(), "Updating Patient Record", "This may take a few minutes depending on connection speed.");
            }

            @Override
            protected String doInBackground(URL... params) {

                String rc = "";

                try {
                    // Any failure, including an HTTP error status, ends in the catch and returns
                    // an empty string.
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) params[0].openConnection();

                    BufferedReader r = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                    return total.toString();
                }
                catch (Exception e) { return rc;  }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed before the result is checked.
                progressdialog.dismiss();
                if (result != null && !result.isEmpty()) {
                    try {
                        Patient_Record pr = new Patient_Record(result);
                        // The stored PIN is carried over from the old record to the new one.
                        pr.patient_info.PIN_Num = patient_record.patient_info.PIN_Num;
                        // Both lists go back to hidden, with no row open and none remembered;
                        // that layout uses no record counts.
                        for (int group = 0; group < group_count; group++) expandable_list_view.collapseGroup(group);
                        // The collapse loop runs with the old group count; clearing afterward
                        // removes any entries the collapse callbacks left behind.
                        vacc_info_expanded_list.clear();
                        vacc_forecast_expanded_list.clear();
                        vacc_info_list_state = vacc_forecast_list_state = Vacc_Group_State.COLLAPSED;
                        // The layout drops to three groups, so the indexes do not depend on the
                        // new record's counts.
                        update_offsets_and_indicies(vacc_info_list_state, vacc_forecast_list_state);

                        expandable_list_view.invalidateViews();
                        expandable_list_view.invalidate();
                        expandable_list_view.requestLayout();

                        // The new record takes the old one's place in the data object's list, so
                        // tab order and saved data stay in step.
                        mainappdata.patientrecords.set(mainappdata.patientrecords.indexOf(patient_record), pr);
                        patient_record = pr;
                        // The title shows the new record's name and date.
                        title.setText(patient_record.patient_info.Full_Name() + " " + patient_record.date.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.get_record_failed).setNegativeButton("OK", null).show();
                    }
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.get_record_failed)
                            .setNegativeButton("OK", null)
                            .show();
                }
            }
        }

// *****************************************
// ***** Get PDF                       *****
// *****************************************

        private class get_patient_record_pdf extends AsyncTask<URL, Integer, File> {
            private ProgressDialog progressdialog;
            private final String dirname = getString(R.string.get_pdf_download_directory);
            private final File myvaxdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dirname);

            @Override
            protected void onPreExecute() {
                progressdialog = ProgressDialog.show(getActivity(), "Dowloading PDF", "This may take a few minutes depending on connection speed.");
            }

            @Override
            protected File doInBackground(URL... params) {

                try {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) params[0].openConnection();
                    if (!myvaxdir.exists() && !myvaxdir.mkdir()) return null;

                    //The file name comes from the Content-Disposition header
                    String disposition = httpsURLConnection.getHeaderField("Content-Disposition");
                    String filename = "";
                    if (disposition.contains("attachment;filename=")) {
                        filename = disposition.substring(disposition.indexOf("=") + 1);
                        File outfile = new File(myvaxdir, filename);
                        if (outfile.exists()) outfile.delete();
                        outfile.createNewFile();

                        //Save the response to the file
                        OutputStream os = new FileOutputStream(outfile);
                        InputStream is = new BufferedInputStream(httpsURLConnection.getInputStream());
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = is.read(buffer)) != -1) {
                            os.write(buffer, 0, read);
                        }
                        os.flush();
                        os.close();
                        is.close();
                    }
                    return new File(myvaxdir, filename);
                }
                catch (Exception e) { return null; }
            }

            @Override
            protected void onPostExecute(File result) {
                progressdialog.dismiss();
                if (pdf_action_after_download == PDF_Action.PDF_Download_Only) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if (result != null) {
                        builder.setMessage(R.string.get_pdf_success)
                                .setNegativeButton("OK", null)
                                .show();
                    }
                    else {
                        builder.setMessage(R.string.get_pdf_failed)
                                .setNegativeButton("OK", null)
                                .show();
                    }
                }
                pdf_action_after_download = PDF_Action.PDF_Do_Nothing;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }
        }

    }

// *****************************************
// ***** App Contact Information       *****
// *****************************************

    public static class Contact extends Fragment {
        Main_App_Data mainappdata = null;
        /**
         * Keeps the data object, which this fragment's shown code does not read.
         */
        public Contact(Main_App_Data mad) {
            mainappdata = mad;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.contact, container, false);
            TextView emailsupport = rootView.findViewById(R.id.c_emailsupport);
            // The support line starts the email on touch rather than on click.
            emailsupport.setOnTouchListener(email_CHIRP_Support);
            return rootView;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem mi) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            int id = mi.getItemId();
            switch (id) {
                // Shows the same app-info dialog as the other tabs.
                case R.id.MA_app_info:
                    View adialogview = getActivity().getLayoutInflater().inflate(R.layout.app_info, null);
                    TextView version = adialogview.findViewById(R.id.AI_version);
                    version.setText(R.string.AM_version_name);
                    TextView uuid = adialogview.findViewById(R.id.AI_UUID);
                    uuid.setText(Main_App_Data.MyVaxIndianaUUID);
                    builder.setView(adialogview);
                    AlertDialog ad = builder.create();
                    ad.show();
                    break;
            }
            return true;
        }

        View.OnTouchListener email_CHIRP_Support = new  View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event sends the email, so a single tap opens the composer
                // once.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (v.getId() == R.id.c_emailsupport) {
                        Intent myintent = new Intent(Intent.ACTION_SEND);
                        myintent.setType("plain/text");
                        myintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_desk_email_subject));
                        // The app version and install UUID are appended after the email body text.
                        String persistant_data = "\n\nApp Version: " + getString(R.string.AM_version_name) +  "\nUUID: " + Main_App_Data.MyVaxIndianaUUID + "\n";
                        myintent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_pdf_email_body) + persistant_data);
                        myintent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.help_desk_email)});
                        // A chooser lets the user pick the mail app.
                        startActivity(Intent.createChooser(myintent, "Send email..."));
                    }
                // Returns true for every touch event on the view, consuming all of them.
                return true;
            }
        };

        /**
         * Called from onTabUnselected when the contact tab loses selection; it does nothing.
         */
        public void Will_Disappear() { }

    }


// *****************************************
// ***** Dummy Section (Not Used)      *****
// *****************************************

    public static class DummySectionFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));
            return textView;
        }
    }
}
