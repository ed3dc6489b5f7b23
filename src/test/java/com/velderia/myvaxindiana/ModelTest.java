/*
 * Checks, without starting the activity, how Plist_RW writes and parses plist text and how the
 * record model reads and writes its data. Patient_Record is built both from the service's JSON and
 * from the maps in the data file, and the two paths must agree. Vacc_Dose's invalid flag and
 * Vacc_Forecast's status are checked on their own. map() builds the nested maps the data file
 * uses, and status() builds a forecast from three optional dates.
 */
package com.velderia.myvaxindiana;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules that the app rests on: the data file's plist text, and the record model. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Pairs alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void plistTextRoundTripsNestedDictsArraysAndStrings() throws Exception {
        Plist_RW plist = new Plist_RW(RuntimeEnvironment.getApplication());
        // A dict inside the top dict and a dict inside an array, mixed with strings, cover each
        // kind of element that the data file holds.
        Map<String, Object> data = map("Name", "Ava", "Info", map("City", "Carmel"),
                "List", new ArrayList<Object>(asList("one", map("Dose", "1"), "two")));
        String text = plist.PlistFromMap(data);
        assertTrue(text.startsWith("<?xml") && text.endsWith("</plist>"));
        // Parsing gives back an equal map, and writing that map again gives identical text, so a
        // load followed by a save leaves the file unchanged.
        assertEquals(data, plist.CreateMapFromString(text));
        assertEquals(text, plist.PlistFromMap(plist.CreateMapFromString(text)));
        // A missing file throws rather than yielding an empty map.
        assertThrows(FileNotFoundException.class, () -> plist.CreateMapFromFile("missing.plist"));
    }

    @Test
    public void recordKeepsItsDataThroughTheDataFileMaps() throws Exception {
        // The JSON carries a birthdate with one-digit month and day, one dose marked invalid, and
        // a forecast with only its recommended date.
        Patient_Record fetched = new Patient_Record(new JSONObject()
                .put("PatientInfo", new JSONObject().put("PatFirstName", "Ava").put("Birthdate", "3/7/2012"))
                .put("VaccDoses", new JSONArray()
                        .put(new JSONObject().put("Name", "HepB").put("Date", "03/08/2012").put("Invalid", "Y"))
                        .put(new JSONObject().put("Name", "MMR").put("Date", "03/10/2013")))
                .put("VaccForecasts", new JSONArray()
                        .put(new JSONObject().put("Family", "HPV").put("DoseNum", "1").put("RecommendDate", "01/01/2091")))
                .toString());
        // The birthdate comes out padded to two-digit month and day, and an absent last name
        // becomes Patient_Info's empty marker rather than null.
        assertEquals("03/07/2012", fetched.patient_info.birth_date);
        assertEquals(Patient_Info.PI_Empty_Record, fetched.patient_info.pat_last_name);

        // Going from JSON to a map and back into a record must keep the record date, the dose
        // order, the invalid flag and the forecast date.
        Patient_Record reloaded = new Patient_Record(fetched.Create_Map());
        assertEquals(fetched.Create_Map(), reloaded.Create_Map());
        assertEquals(fetched.date.toString(), reloaded.date.toString());
        assertEquals(asList("HepB", "MMR"), reloaded.getVacc_list());
        assertTrue(reloaded.vacc_doses.get(0).invalid);
        assertEquals("01/01/2091", reloaded.vacc_forecasts.get(0).rec_date.toString());

        // Missing dates are expected to read as the Std_Date of millisecond 0, compared by their
        // text.
        String epoch = new Std_Date(0).toString();
        // The sparse map has an empty PatientInfo, a dose with only a name and a forecast with
        // only a family.
        Patient_Record sparse = new Patient_Record(map("PatientInfo", map(), "VaccDoses", new ArrayList<Object>(asList(map("Name", "HepB"))),
                "VaccForecasts", new ArrayList<Object>(asList(map("Family", "HPV")))));
        assertEquals(epoch, sparse.date.toString());
        // Create_Map writes the defaults back out: the epoch date, and the invalid flag as the
        // text "false".
        assertEquals(map("Name", "HepB", "Date", epoch, "Invalid", "false"), sparse.vacc_doses.get(0).Create_Map());
        assertEquals(asList(epoch, epoch, epoch), asList(sparse.vacc_forecasts.get(0).rec_date.toString(),
                sparse.vacc_forecasts.get(0).min_date.toString(), sparse.vacc_forecasts.get(0).overdue_date.toString()));
    }

    /**
     * Any date may be null, and JSONObject.put with a null value removes the key, so a null date
     * is absent rather than empty.
     */
    static String status(String min, String rec, String overdue) throws Exception {
        return new Vacc_Forecast(new JSONObject().put(Vacc_Forecast.VF_MINIMUM_DATE_Key, min)
                .put(Vacc_Forecast.VF_RECOMEND_DATE_Key, rec).put(Vacc_Forecast.VF_OVER_DUE_DATE_Key, overdue)).getStatus();
    }

    @Test
    public void forecastStatusFollowsTodayAgainstItsDatesAndSkipsMissingOnes() throws Exception {
        // All three dates ahead give Up to Date. With the minimum missing and the others ahead,
        // the status is Optional; with the minimum past and the recommended missing, Due; with the
        // first two past and the overdue missing, Overdue. So a missing date is skipped rather
        // than ending the check.
        assertEquals("Up to Date", status("01/01/2090", "01/01/2091", "01/01/2092"));
        assertEquals("Optional", status(null, "01/01/2091", "01/01/2092"));
        assertEquals("Due", status("01/01/2000", null, "01/01/2092"));
        assertEquals("Overdue", status("01/01/2000", "01/01/2001", null));
    }

    @Test
    public void doseIsInvalidOnlyForYInJsonAndTrueInAMap() throws Exception {
        // From JSON only the exact text Y sets the flag; "true" and an absent key leave it false.
        assertTrue(new Vacc_Dose(new JSONObject().put("Invalid", "Y")).invalid);
        assertFalse(new Vacc_Dose(new JSONObject().put("Invalid", "true")).invalid);
        assertFalse(new Vacc_Dose(new JSONObject()).invalid);
        // The map constructor reads the other spelling: "true" sets the flag and Y does not,
        // matching the "false" that Create_Map writes.
        Map<String, String> map = new HashMap<String, String>();
        map.put(Vacc_Dose.VD_VACC_DATE_Key, "03/08/2012");
        map.put(Vacc_Dose.VD_INVALID_VACC_Key, "true");
        assertTrue(new Vacc_Dose(map).invalid);
        map.put(Vacc_Dose.VD_INVALID_VACC_Key, "Y");
        assertFalse(new Vacc_Dose(map).invalid);
    }
}
