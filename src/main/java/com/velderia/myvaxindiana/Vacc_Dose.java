/*
 * Holds one vaccine dose record: a name, a date and an invalid flag. It can be built from strings,
 * a string map or a JSON object, and Create_Map turns it back into a string map. Every constructor
 * starts the date at epoch 0 and keeps that value when the date text is missing or unparsable. The
 * map and JSON constructors fall back to Empty_Record for a missing name. The map and string
 * constructors read the flag with Boolean.valueOf, while the JSON constructor accepts only "Y".
 */
package com.velderia.myvaxindiana;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Vacc_Dose {
	public static final String VD_Empty_Record = "Empty_Record";
	public static final String VD_VACC_DATE_Key = "Date";
	public static final String VD_VACCINE_NAME_Key = "Name";
	public static final String VD_INVALID_VACC_Key = "Invalid";
	public static final String VD_INVALID_VALUE = "Y";
	public Std_Date date;
	public Boolean invalid;
	public String name;

	public Vacc_Dose() {
		super();
		name = VD_Empty_Record;
		date = new Std_Date(0);
		invalid = false;
	}
	
	public Vacc_Dose(String pname, String pdate, String pinvalid) {
		super();
		// Stored as given, so a null name stays null here, unlike in the map constructor.
		name = pname;
		date = new Std_Date(0);
		SimpleDateFormat sdforig = date.Std_Date_Formatter();
		try {
			date = new Std_Date(sdforig.parse(pdate));
		} catch (ParseException | NullPointerException e) {
		}
		// Boolean.valueOf is true only for "true" in any case, so "Y" and null give false here.
		invalid = Boolean.valueOf(pinvalid);
	}

	public Vacc_Dose(Map<String, String> vac) {
		super();
		String pname = vac.get(VD_VACCINE_NAME_Key);
		if(pname != null) {
			name = pname;
		}else{
			name = VD_Empty_Record;
		}
		date = new Std_Date(0);
		SimpleDateFormat sdforig = date.Std_Date_Formatter();
		try {
			date = new Std_Date(sdforig.parse(vac.get(VD_VACC_DATE_Key)));
		} catch (ParseException | NullPointerException e) {
		}
		invalid = Boolean.valueOf(vac.get(VD_INVALID_VACC_Key));
	}

	public Vacc_Dose(JSONObject vdj) {
		super();
		try {
			name = vdj.getString(VD_VACCINE_NAME_Key);
		} catch (JSONException e) {
			name = VD_Empty_Record;
		}
		date = new Std_Date(0);
		SimpleDateFormat sdforig = date.Std_Date_Formatter();
		try {
			date = new Std_Date(sdforig.parse(vdj.getString(VD_VACC_DATE_Key)));
		} catch (Exception e) {
			date = new Std_Date(0);
		}
		try {
			// Only the exact text "Y" sets the flag; "y" or "true" give false.
			invalid = vdj.getString(VD_INVALID_VACC_Key).equals(VD_INVALID_VALUE);
		} catch (JSONException e) {
			invalid = false;
		}
	}

	public Map<String, String> Create_Map() {
		Map<String,String> vdmap = new HashMap<String,String>();
		vdmap.put(VD_VACCINE_NAME_Key, name);
		// An unset date formats epoch 0 in the default time zone, so west of UTC it prints
		// 12/31/1969.
		vdmap.put(VD_VACC_DATE_Key, date.toString());
		// Writes "true" or "false", which the map constructor reads back through Boolean.valueOf.
		vdmap.put(VD_INVALID_VACC_Key, invalid.toString());
		return vdmap;
	}
}
