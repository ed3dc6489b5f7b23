package com.velderia.myvaxindiana;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import records.RecordsService;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real MainActivity under Robolectric, as a launcher starts it, against the records
 * service stand-in in stubs/, and acts on it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static final String[] NAMES = {"Ava Morgan", "Liam Brooks", "Zoe Carter"};

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startRecordsService() throws Exception {
        RecordsService.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void serveTheUsualPatients() {
        System.clearProperty("records.data");
    }

    /** The records service stand-in's data file, as it serves it now. */
    static JSONObject patients() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("records.data", "stubs/records/patients.json"))), "UTF-8"));
    }

    /** The stand-in's answer for its patient i, as the app reads it. */
    static Patient_Record record(int i) throws Exception {
        return new Patient_Record(patients().getJSONArray("Patients").getJSONObject(i).toString());
    }

    /** Serves the stand-in's patients with this change, too, made to patient 0. */
    static void serveChanged(String key, Object value) throws Exception {
        JSONObject data = patients();
        JSONObject patient = data.getJSONArray("Patients").getJSONObject(0);
        if (patient.getJSONObject("PatientInfo").has(key)) patient.getJSONObject("PatientInfo").put(key, value);
        else patient.getJSONArray(key).put(value);
        File file = File.createTempFile("patients", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("records.data", file.getPath());
    }

    /** Writes the app's data file as Main_App_Data.Save_Data lays it out. */
    static void store(Patient_Record... records) throws Exception {
        ArrayList<Object> list = new ArrayList<Object>();
        for (Patient_Record pr : records) list.add(pr.Create_Map());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("PatientRecords", list);
        new Plist_RW(RuntimeEnvironment.getApplication()).WriteMapToFile(map, Main_App_Data.MADDataFile);
    }

    /** The app's data file as it was last saved. */
    static Map<String, Object> saved() throws Exception {
        return (Map<String, Object>) new Plist_RW(RuntimeEnvironment.getApplication()).CreateMapFromFile(Main_App_Data.MADDataFile);
    }

    /** Record i of the app's data file as it was last saved. */
    static Patient_Record saved(int i) throws Exception {
        return new Patient_Record((Map<String, Object>) ((List<?>) saved().get("PatientRecords")).get(i));
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ActionBar bar() {
        return activity.getActionBar();
    }

    List<String> tabs() {
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < bar().getTabCount(); i++) tabs.add(bar().getTabAt(i).getText().toString());
        return tabs;
    }

    /** The options menu that the action bar shows. */
    Menu menu() {
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    /** Selects the menu item as a tap does; false when it is disabled. */
    boolean choose(int id) {
        boolean done = menu().performIdentifierAction(id, 0);
        idle();
        return done;
    }

    /** Types into a form field, then moves the focus away from it. */
    void type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        activity.findViewById(R.id.CHIRP_data_info).requestFocus();
        idle();
    }

    /** Fills the form as a user does; Yes keeps the email. */
    void fill(String first, String last, String birthdate, String pin, String email) {
        type(R.id.reqfirstname, first);
        type(R.id.reqlastname, last);
        type(R.id.patDOB, birthdate);
        type(R.id.PINNum, pin);
        type(R.id.reqemail, email);
        press(BUTTON_NEGATIVE);
    }

    /** Gets the stand-in's patient i through the form and the Get Record item, as a user does. */
    void fetch(int i) throws Exception {
        Patient_Info info = record(i).patient_info;
        fill(info.grd_first_name, info.grd_last_name, info.birth_date, info.PIN_Num, "guardian@example.com");
        choose(R.id.MA_get_record);
        press(BUTTON_NEGATIVE);
        awaitRequests();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Waits for the app's AsyncTasks, which run one after another, then runs what they post. */
    static void awaitRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
