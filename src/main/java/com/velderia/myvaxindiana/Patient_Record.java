/*
 * Holds one patient's full record: a Patient_Info, a Std_Date, the doses given, the forecasts, and
 * a derived list of distinct vaccine names. A record is built either from a nested map read from
 * the plist file or from a service's JSON response text. Create_Map writes the map form back under
 * the same four keys. Doses can be grouped by vaccine name, and two comparisons decide whether a
 * record matches another record or a Data_Request by guardian last name, birth date and PIN.
 */
package com.velderia.myvaxindiana;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Patient_Record{
/****************************************************************
 *                     Patient_Record constants
 *
 ****************************************************************/
    public static final String PR_DATE_Key = "Date";
    public static final String PR_Info_Key = "PatientInfo";
    public static final String PR_Doses_Key = "VaccDoses";
    public static final String PR_Forecast_Key = "VaccForecasts";
/****************************************************************
 *                     Patient_Record instance private variables
 *
 ****************************************************************/
    private ArrayList<String>   vacc_list;

    public ArrayList<String> getVacc_list(){
        if(vacc_list == null) create_vacc_list();
        return vacc_list;
    }
/****************************************************************
 *                     Patient_Record instance variables
 *
 ****************************************************************/
    public Patient_Info         patient_info;
    /**
     * In the map form this date is stored as a string and read back with Std_Date_Formatter.
     */
    public Std_Date             date;

    public ArrayList<Vacc_Dose> vacc_doses;
    public ArrayList<Vacc_Forecast> vacc_forecasts;

/****************************************************************
 *                     init
 *
 ****************************************************************/
    public Patient_Record() {
        date = new Std_Date();
        patient_info = new Patient_Info();
        vacc_doses = new ArrayList<Vacc_Dose>(0);
        vacc_forecasts = new ArrayList<Vacc_Forecast>(0);
        vacc_list = new ArrayList<String>(0);
    }
/****************************************************************
 *                     inits                     ect..
 *
 ****************************************************************/
    public Patient_Record(Map<String, Object> map) {
        // The map must hold the info map and both the dose list and the forecast list. A missing
        // list makes the iterator call throw a NullPointerException, which is not caught here.
        ArrayList<Map<String, String>> temp_array;
        // An instance is needed to get the formatter. If the date does not parse, it stays at the
        // epoch value Std_Date(0L), as it does when the map has no date.
        date = new Std_Date(0L);
        SimpleDateFormat formatter = date.Std_Date_Formatter();
        try {
            date = new Std_Date(formatter.parse((String)map.get(PR_DATE_Key)));
        } catch (ParseException | NullPointerException e) {
            date = new Std_Date(0L);
        }

        // Patient_Info fills any missing field with its sentinel.
        patient_info = new Patient_Info(( Map<String,String>)map.get(PR_Info_Key));

        temp_array = (ArrayList<Map<String, String>>) map.get(PR_Doses_Key);
        vacc_doses = new ArrayList<Vacc_Dose>(0);
        Iterator<Map<String,String>> iterator = temp_array.iterator();
        while(iterator.hasNext()){
            Vacc_Dose vacc_dose = new Vacc_Dose(iterator.next());
            vacc_doses.add(vacc_dose);
        }
        // Built right after the doses are loaded, because create_vacc_list reads vacc_doses.
        vacc_list = create_vacc_list();

        temp_array = (ArrayList<Map<String, String>>) map.get(PR_Forecast_Key);
        vacc_forecasts = new ArrayList<Vacc_Forecast>(0);
        iterator = temp_array.iterator();
        while(iterator.hasNext()){
            Vacc_Forecast vacc_forecast = new Vacc_Forecast(iterator.next());
            vacc_forecasts.add(vacc_forecast);
        }
    }

    public Patient_Record(String response) throws JSONException{

        // A parse error, or a missing info object, dose array or forecast array, throws
        // JSONException to the caller, so no partial record is returned.
        JSONObject jsonobject = new JSONObject(response);
        // A record built from a response gets a fresh Std_Date() rather than a date taken from the
        // JSON.
        date = new Std_Date();
        JSONObject ptientinfo = jsonobject.getJSONObject(PR_Info_Key);
        patient_info = new Patient_Info(ptientinfo);

        JSONArray vaccdoses = jsonobject.getJSONArray(PR_Doses_Key);
        vacc_doses = new ArrayList<Vacc_Dose>(0);
        for (int i = 0; i < vaccdoses.length(); i++) {
            Vacc_Dose vacc_dose = new Vacc_Dose(vaccdoses.getJSONObject(i));
            vacc_doses.add(vacc_dose);
        }
        vacc_list = create_vacc_list();


        JSONArray vaccforcast = jsonobject.getJSONArray(PR_Forecast_Key);
        vacc_forecasts = new ArrayList<Vacc_Forecast>(0);
        for (int i = 0; i < vaccforcast.length(); i++) {
            Vacc_Forecast vacc_forecast = new Vacc_Forecast(vaccforcast.getJSONObject(i));
            vacc_forecasts.add(vacc_forecast);
        }
    }

/****************************************************************
 *                     Create_Map
 *
 * This function creates a map version of this data request suitable
 * for inclusion into a Plist
 ****************************************************************/
    public  Map<String, Object> Create_Map(){
        Map<String, Object> retVal = new HashMap<String, Object>();

        Iterator<Vacc_Dose> iterator;
        // The keys and value shapes match what the map constructor reads: a date string, an info
        // map, and two lists of string maps.
        retVal.put(PR_DATE_Key, date.toString());
        retVal.put(PR_Info_Key, patient_info.Create_Map());
        ArrayList<Map<String, String>> temp_array = new ArrayList<Map<String, String>>(0);
        iterator = vacc_doses.iterator();
        while(iterator.hasNext()) {
            temp_array.add(iterator.next().Create_Map());
        }
        retVal.put(PR_Doses_Key, temp_array);

        temp_array = new ArrayList<Map<String, String>>(0);
        Iterator<Vacc_Forecast> iterator2 = vacc_forecasts.iterator();
        while(iterator2.hasNext()) {
            temp_array.add(iterator2.next().Create_Map());
        }
        retVal.put(PR_Forecast_Key, temp_array);
        return retVal;
    }
    /**
     * Keeps each name once, in order of first appearance, by checking it against the names already
     * kept; doses named X, Y, X give [X, Y]. Names are compared with equals, so names that differ
     * only in case count as different vaccines.
     */
    private ArrayList<String> create_vacc_list(){
        ArrayList<String>   temp = new ArrayList<String>(0);
        Iterator<Vacc_Dose> iterator = vacc_doses.iterator();
        while(iterator.hasNext()){
            String vaccname = iterator.next().name;
            boolean found = false;
            Iterator<String> iterator2 = temp.iterator();
            while(iterator2.hasNext()){
                if(vaccname.equals(iterator2.next())) {found = true; break;}
            }
            if(!found) temp.add(vaccname);
        }
        return temp;
    }

    /**
     * Returns the doses whose name exactly equals the argument, in stored order. An unknown name
     * gives an empty list, never null.
     */
    public ArrayList<Vacc_Dose> Doses_For_Vaccine(String vaccine_name){
        ArrayList<Vacc_Dose> vacc_doses_temp = new ArrayList<Vacc_Dose>(0);
        Iterator<Vacc_Dose> iterator = vacc_doses.iterator();
        while(iterator.hasNext()){
            Vacc_Dose dose = iterator.next();
            if(dose.name.equals(vaccine_name)) vacc_doses_temp.add(dose);
        }
        return vacc_doses_temp;
    }
/****************************************************************
 *                     IsEqualTo / IsEquivilantTo
 *
 * A match needs the guardian last name, birth date and PIN to agree,
 * ignoring case.
 ****************************************************************/
    public boolean IsEqualTo(Patient_Record other){
        // Compares the strings as stored, so a birth date matches only when both sides hold the
        // same text.
        if(this.patient_info.grd_last_name.compareToIgnoreCase(other.patient_info.grd_last_name) == 0 &&
                this.patient_info.birth_date.compareToIgnoreCase(other.patient_info.birth_date) == 0 &&
                this.patient_info.PIN_Num.compareToIgnoreCase(other.patient_info.PIN_Num) == 0) return true;
        else return false;
    }

    public boolean IsEquivilantTo(Data_Request other){
        // The request's patDOB is compared as text against the Std_Date form kept in patient_info,
        // so it must be in that same form to match. A request made by Data_Request(Patient_Record)
        // copies all three fields and so matches the record it came from.
        if(this.patient_info.grd_last_name.compareToIgnoreCase(other.reqlastname) == 0 &&
                this.patient_info.birth_date.compareToIgnoreCase(other.patDOB) == 0 &&
                this.patient_info.PIN_Num.compareToIgnoreCase(other.PINNum) == 0) return true;
        else return false;
    }
}
