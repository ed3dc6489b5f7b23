/*
 * Holds what a user enters to request a patient's vaccination record: guardian names, birth date,
 * email, PIN, a UUID and two flags. It can be built empty, from a string map such as one read back
 * from the plist file, or from a loaded Patient_Record. It writes itself out as a full map, as a
 * JSON string of that map, or as an abbreviated map of the four fields Main_App_Data saves. Every
 * constructor runs the no-argument one first, so any field not supplied keeps that constructor's
 * default.
 */
package com.velderia.myvaxindiana;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Data_Request{

    /**
     * These map keys are shared by Create_Map and the map constructor. The guardian-name and birth
     * date keys have the same text as the matching Patient_Info keys.
     */
    public static final String DRAcceptedConfidentialityKey = "AcceptedConfidentiality";
    public static final String DRRetainEmailKey = "RetainEmail";
    public static final String DRReqFirsNameKey = "GrdFirstName";
    public static final String DRReqLastNameKey = "GrdLastName";
    public static final String DRBirthdateKey = "Birthdate";
    public static final String DRReqEmailKey = "ReqEmail";
    public static final String DRPINNumKey = "PINNum";
    public static final String DRUUIDKey = "UUID";
/****************************************************************
 *                     Data_Request init
 *
 * Our default init simply initialized all the variables and the
 *  alternative inits call it to make sure everything gets initialized.
 ****************************************************************/
    public Data_Request() {
        // Copies the app-wide static UUID as it stands when the object is built, so a request made
        // before Main_App_Data sets it gets whatever value the static holds at that moment.
        uuid = Main_App_Data.MyVaxIndianaUUID;
        acceptedconfidentiality = retainemail = false;
        reqfirstname = "";
        reqlastname = "";
        patDOB = "";
        reqemail = "";
        PINNum = "";
    }
/****************************************************************
 *                     Data_Request inits
 *
 *  The additional inits allow the Data Request to be built from
 *    other forms of data.
 ****************************************************************/
    public Data_Request(Map<String, String> map){
        // Runs the defaults first, so any key missing from the map leaves its field at the empty
        // string, false or the static UUID.
        this();
        String val;
        val = map.get(DRAcceptedConfidentialityKey);
        // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" give false.
        if(val != null)         acceptedconfidentiality = Boolean.valueOf(val);
        val = map.get(DRRetainEmailKey);
        if(val != null)         retainemail = Boolean.valueOf(val);
        val = map.get(DRReqFirsNameKey);
        if(val != null)         reqfirstname = val;
        val = map.get(DRReqLastNameKey);
        if(val != null)         reqlastname = val;
        val = map.get(DRBirthdateKey);
        if(val != null)         patDOB = val;
        val = map.get(DRReqEmailKey);
        if(val != null)         reqemail = val;
        val = map.get(DRPINNumKey);
        if(val != null)         PINNum = val;
        val = map.get(DRUUIDKey);
        if(val != null)         uuid = val;
    }

    public Data_Request(Patient_Record record){
        this();
        // Copies the three fields IsEquivilantTo compares, plus the guardian first name, so
        // Already_Loaded finds the record this request came from. Email and retainemail keep their
        // defaults, and confidentiality is marked accepted.
        PINNum = record.patient_info.PIN_Num;
        patDOB = record.patient_info.birth_date;
        reqlastname = record.patient_info.grd_last_name;
        reqfirstname = record.patient_info.grd_first_name;
        uuid = Main_App_Data.MyVaxIndianaUUID;
        acceptedconfidentiality = true;
    }
/****************************************************************
 *                     public instance variable
 *
 ****************************************************************/
    public Boolean      acceptedconfidentiality;
    public Boolean      retainemail;
    public String       reqfirstname;
    public String       reqlastname;
    public String       patDOB;
    public String       reqemail;
    public String       PINNum;
    public String       uuid;
/****************************************************************
 *                     JSONString
 *
 * Returns the full map of this data request as a JSON string.
 ****************************************************************/
    public String JSONString(){
        // org.json builds the object from the full map, so all eight keys appear with string
        // values, and the booleans appear as "true" or "false".
        return new JSONObject(Create_Map()).toString();
    }
/****************************************************************
 *                     Create_Map
 *
 * This function creates a map version of this data request suitable
 * for inclusion into a Plist file.
 ****************************************************************/
    public Map<String,String> Create_Map(){
        Map<String,String> retVal = new HashMap<String,String>();

        // Every constructor sets both Boolean fields, and toString turns them into the text the
        // map constructor reads back.
        retVal.put(DRAcceptedConfidentialityKey, acceptedconfidentiality.toString());
        retVal.put(DRRetainEmailKey, retainemail.toString());
        retVal.put(DRReqFirsNameKey, reqfirstname);
        retVal.put(DRReqLastNameKey, reqlastname);
        retVal.put(DRBirthdateKey, patDOB);
        retVal.put(DRReqEmailKey, reqemail);
        retVal.put(DRPINNumKey, PINNum);
        retVal.put(DRUUIDKey, uuid);

        return retVal;
    }
    /**
     * Keeps only the retain flag, the guardian names and the email. Main_App_Data.Save_Data stores
     * this map, so on the next load the PIN, birth date, UUID and confidentiality flag come back
     * as defaults.
     */
    public Map<String,String> Create_Abreviated_Map(){
        Map<String,String> retVal = new HashMap<String,String>();

        retVal.put(DRRetainEmailKey, retainemail.toString());
        retVal.put(DRReqFirsNameKey, reqfirstname);
        retVal.put(DRReqLastNameKey, reqlastname);
        retVal.put(DRReqEmailKey, reqemail);

        return retVal;
    }
}
