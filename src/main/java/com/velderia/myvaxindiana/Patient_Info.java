/*
 * Holds one patient's demographic details as strings, with the constant PI_Empty_Record marking
 * any value that was not supplied. The object can be filled from a string map read back from the
 * plist file or from a JSON object in a service response. Create_Map writes it back out under the
 * same sixteen keys that the map constructor reads. Birth dates are normalised on the way in by
 * parsing them through Std_Date and storing its toString form. Three helpers join fields for
 * display.
 */
package com.velderia.myvaxindiana;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Patient_Info {

    /**
     * The same keys serve both the plist map and the service JSON, so both sources must use these
     * exact spellings.
     */
    public static final String PI_IRMS_NAME_Key = "IRMSName";
    public static final String PI_OWNER_IRMS_SYS_ID_Key = "IRMS";
    public static final String PI_PAT_FIRST_NAME_Key = "PatFirstName";
    public static final String PI_PAT_LAST_NAME_Key = "PatLastName";
    public static final String PI_PAT_BIRTH_DATE_Key = "Birthdate";
    public static final String PI_GENDER_CODE_Key = "GenderCode";
    public static final String PI_GRD_FIRST_NAME_Key = "GrdFirstName";
    public static final String PI_GRD_LAST_NAME_Key = "GrdLastName";
    public static final String PI_ADDRESS_CITY_Key = "AddCity";
    public static final String PI_ADDRESS_STATE_Key = "AddState";
    public static final String PI_COUNTRY_NAME_Key = "AddCountry";
    public static final String PI_ADDRESS_ZIP_Key = "AddZip";
    public static final String PI_ADDRESS_STREET1_Key = "AddStreet1";
    public static final String PI_COUNTY_CODE_Key = "CountyCode";
    public static final String PI_ADDRESS_PHONE_Key = "AddPhone";
    public static final String PI_PIN_Num_Key = "PINnum";
/****************************************************************
 *                     Patient_Info public instance variable
 *
 ****************************************************************/
    public String       IRMS;
    public String       pat_first_name;
    public String       pat_last_name;
    public String       birth_date;
    public String       gender_code;
    public String       grd_first_name;
    public String       grd_last_name;
    public String       add_city;
    public String       add_state;
    public String       add_country;
    public String       add_zip;
    public String       add_street1;
    public String       county_code;
    public String       add_phone;
    public String       IRMS_name;
    public String       PIN_Num;

    /**
     * This is the sentinel text for a missing value. It is an ordinary string, so it passes
     * through Create_Map and the display helpers like any other value. Comparisons such as
     * Patient_Record.IsEqualTo treat two empty fields as equal.
     */
    public static final String PI_Empty_Record = "Empty_Record";
/****************************************************************
 *                     Patient_Info init
 *
 ****************************************************************/
    public  Patient_Info(){
        // Every field starts as the sentinel rather than null, so the display helpers and the
        // comparisons never meet a null in a default record.
        IRMS = PI_Empty_Record;
        pat_first_name = PI_Empty_Record;
        pat_last_name = PI_Empty_Record;
        birth_date = PI_Empty_Record;
        gender_code = PI_Empty_Record;
        grd_first_name = PI_Empty_Record;
        grd_last_name = PI_Empty_Record;
        add_city = PI_Empty_Record;
        add_state = PI_Empty_Record;
        add_country = PI_Empty_Record;
        add_zip = PI_Empty_Record;
        add_street1 = PI_Empty_Record;
        county_code = PI_Empty_Record;
        add_phone = PI_Empty_Record;
        IRMS_name = PI_Empty_Record;
        PIN_Num = PI_Empty_Record;
    }
/****************************************************************
 *                     Patient_Info inits
 *
 *These inits allow access from different types of serilization..
 ****************************************************************/
    public  Patient_Info(Map<String, String> map){
        // Each key is looked up once. A missing key, or one mapped to null, gives PI_Empty_Record.
        String temp;
        temp = map.get(PI_OWNER_IRMS_SYS_ID_Key);
        if(temp != null) IRMS = temp; else IRMS = PI_Empty_Record;

        temp = map.get(PI_PAT_FIRST_NAME_Key);
        if(temp != null)        pat_first_name = temp;
        else                    pat_first_name = PI_Empty_Record;

        temp = map.get(PI_PAT_LAST_NAME_Key);
        if(temp != null)        pat_last_name = temp;
        else                    pat_last_name = PI_Empty_Record;

        temp = map.get(PI_PAT_BIRTH_DATE_Key);
        // The birth date is parsed into a Std_Date and stored in that class's string form, so
        // stored birth dates share one format whatever the source text was. Text that does not
        // parse becomes the sentinel.
        if(temp != null) {
            try {
                birth_date = (new Std_Date(temp)).toString();
            } catch (ParseException e) {
                birth_date = PI_Empty_Record;
            }
        }else{
            birth_date = PI_Empty_Record;
        }

        temp = map.get(PI_GENDER_CODE_Key);
        if(temp != null)        gender_code = temp;
        else                    gender_code = PI_Empty_Record;

        temp = map.get(PI_GRD_FIRST_NAME_Key);
        if(temp != null)        grd_first_name = temp;
        else                    grd_first_name = PI_Empty_Record;

        temp = map.get(PI_GRD_LAST_NAME_Key);
        if(temp != null)        grd_last_name = temp;
        else                    grd_last_name = PI_Empty_Record;

        temp = map.get(PI_ADDRESS_CITY_Key);
        if(temp != null)        add_city = temp;
        else                    add_city = PI_Empty_Record;

        temp = map.get(PI_ADDRESS_STATE_Key);
        if(temp != null)        add_state = temp;
        else                    add_state = PI_Empty_Record;

        temp = map.get(PI_COUNTRY_NAME_Key);
        if(temp != null)        add_country = temp;
        else                    add_country = PI_Empty_Record;

        temp = map.get(PI_ADDRESS_ZIP_Key);
        if(temp != null)        add_zip = temp;
        else                    add_zip = PI_Empty_Record;

        temp = map.get(PI_ADDRESS_STREET1_Key);
        if(temp != null)        add_street1 = temp;
        else                    add_street1 = PI_Empty_Record;

        temp = map.get(PI_COUNTY_CODE_Key);
        if(temp != null)        county_code = temp;
        else                    county_code = PI_Empty_Record;

        temp = map.get(PI_ADDRESS_PHONE_Key);
        if(temp != null)        add_phone = temp;
        else                    add_phone = PI_Empty_Record;

        temp = map.get(PI_IRMS_NAME_Key);
        if(temp != null)        IRMS_name = temp;
        else                    IRMS_name = PI_Empty_Record;

        temp = map.get(PI_PIN_Num_Key);
        if(temp != null)        PIN_Num = temp;
        else                    PIN_Num = PI_Empty_Record;
    }

    /**
     * getString throws JSONException when the key is absent. Each field therefore gets its own try
     * block, so one missing field does not stop the others from being read.
     */
    public Patient_Info(JSONObject jsonobject){
        try{
            IRMS = jsonobject.getString(PI_OWNER_IRMS_SYS_ID_Key);
        }catch (JSONException e){
            IRMS = PI_Empty_Record;
        }

        try{
            pat_first_name = jsonobject.getString(PI_PAT_FIRST_NAME_Key);
        }catch (JSONException e){
            pat_first_name = PI_Empty_Record;
        }

        try{
            pat_last_name = jsonobject.getString(PI_PAT_LAST_NAME_Key);
        }catch (JSONException e){
            pat_last_name = PI_Empty_Record;
        }

        try{
            // Catches any Exception, not just JSONException, so both a missing key and a
            // ParseException from Std_Date give the sentinel.
            birth_date = (new Std_Date(jsonobject.getString(PI_PAT_BIRTH_DATE_Key))).toString();
        }catch (Exception e){
            birth_date = PI_Empty_Record;
        }

        try{
            gender_code = jsonobject.getString(PI_GENDER_CODE_Key);
        }catch (JSONException e){
            gender_code = PI_Empty_Record;
        }

        try{
            grd_first_name = jsonobject.getString(PI_GRD_FIRST_NAME_Key);
        }catch (JSONException e){
            grd_first_name = PI_Empty_Record;
        }

        try{
            grd_last_name = jsonobject.getString(PI_GRD_LAST_NAME_Key);
        }catch (JSONException e){
            grd_last_name = PI_Empty_Record;
        }

        try{
            add_city = jsonobject.getString(PI_ADDRESS_CITY_Key);
        }catch (JSONException e){
            add_city = PI_Empty_Record;
        }

        try{
            add_state = jsonobject.getString(PI_ADDRESS_STATE_Key);
        }catch (JSONException e){
            add_state = PI_Empty_Record;
        }

        try{
            add_country = jsonobject.getString(PI_COUNTRY_NAME_Key);
        }catch (JSONException e){
            add_country = PI_Empty_Record;
        }

        try{
            add_zip = jsonobject.getString(PI_ADDRESS_ZIP_Key);
        }catch (JSONException e){
            add_zip = PI_Empty_Record;
        }

        try{
            add_street1 = jsonobject.getString(PI_ADDRESS_STREET1_Key);
        }catch (JSONException e){
            add_street1 = PI_Empty_Record;
        }

        try{
            county_code = jsonobject.getString(PI_COUNTY_CODE_Key);
        }catch (JSONException e){
            county_code = PI_Empty_Record;
        }

        try{
            add_phone = jsonobject.getString(PI_ADDRESS_PHONE_Key);
        }catch (JSONException e){
            add_phone = PI_Empty_Record;
        }

        try{
            IRMS_name = jsonobject.getString(PI_IRMS_NAME_Key);
        }catch (JSONException e){
            IRMS_name = PI_Empty_Record;
        }

        try{
            PIN_Num = jsonobject.getString(PI_PIN_Num_Key);
        }catch (JSONException e){
            PIN_Num = PI_Empty_Record;
        }
    }

/****************************************************************
 *                     Create_Map
 *
 * This function creates a map version of this data request suitable
 * for inclusion into a Plist
 ****************************************************************/
    public Map<String,String> Create_Map(){
        // Writes all sixteen fields, sentinels included, so a later map constructor finds every
        // key present and restores the same strings. The birth date is parsed through Std_Date
        // again on the way back in.
        Map<String,String> retVal = new HashMap<String,String>();
        retVal.put(PI_OWNER_IRMS_SYS_ID_Key, IRMS);
        retVal.put(PI_PAT_FIRST_NAME_Key, pat_first_name );
        retVal.put(PI_PAT_LAST_NAME_Key, pat_last_name);
        retVal.put(PI_PAT_BIRTH_DATE_Key, birth_date);
        retVal.put(PI_GENDER_CODE_Key, gender_code);
        retVal.put(PI_GRD_FIRST_NAME_Key, grd_first_name);
        retVal.put(PI_GRD_LAST_NAME_Key, grd_last_name);
        retVal.put(PI_ADDRESS_CITY_Key, add_city);
        retVal.put(PI_ADDRESS_STATE_Key, add_state);
        retVal.put(PI_COUNTRY_NAME_Key, add_country);
        retVal.put(PI_ADDRESS_ZIP_Key, add_zip);
        retVal.put(PI_ADDRESS_STREET1_Key, add_street1);
        retVal.put(PI_COUNTY_CODE_Key, county_code);
        retVal.put(PI_ADDRESS_PHONE_Key, add_phone);
        retVal.put(PI_IRMS_NAME_Key, IRMS_name);
        retVal.put(PI_PIN_Num_Key, PIN_Num);
        return retVal;
    }

    /**
     * Sentinels show through here: with no first or last name this returns "Empty_Record
     * Empty_Record".
     */
    public String Full_Name(){
        return pat_first_name + " " + pat_last_name;
    }
    public String GRD_Full_Name(){
        return grd_first_name + " " + grd_last_name;
    }
    /**
     * Formats the result as city, space, state, comma and space, zip. For city A, state B and zip
     * C the result is "A B, C".
     */
    public String CityStateZip(){
        return add_city + " " + add_state + ", " +add_zip;
    }
}
