/*
 * Holds one forecast entry for a vaccine family and dose number: minimum, recommended and overdue
 * dates plus a booster text. It can be built from a string map, a JSON object, five strings or
 * nothing, and Create_Map writes it back under the same keys. Missing or unparsable dates become
 * epoch 0, and missing text fields become Empty_Record. getStatus computes the status on its first
 * call by comparing the current moment with the three dates, then caches it, so later calls return
 * the same value even after the day changes.
 */
package com.velderia.myvaxindiana;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Vacc_Forecast {
    public static final String VF_Empty_Record = "Empty_Record";
	public static final String VF_VACCINE_FAMILY_Key = "Family";
    public static final String VF_DOSE_NUMBER_Key = "DoseNum";
    public static final String VF_RECOMEND_DATE_Key = "RecommendDate";
    public static final String VF_MINIMUM_DATE_Key = "MinimumDate";
    public static final String VF_OVER_DUE_DATE_Key = "OverDueDate";
    public static final String VF_BOOSTER_Key = "Booster";
	public String family;
	public String dose;
	public Std_Date rec_date;
	public Std_Date min_date;
	public Std_Date overdue_date;
	/**
	 * Set by no constructor; stays null until the first getStatus call.
	 */
	private String status;
	/**
	 * Has no getter and is exposed only through Create_Map.
	 */
	private String booster;
	
	public String getStatus() {
		if(status == null) update_status();
		return status;
	}

	public Vacc_Forecast(Map<String, String> recom) {
		super();
		String s = recom.get(VF_VACCINE_FAMILY_Key);
		if(s != null) {
			family = s;
		}else{
			family = VF_Empty_Record;
		}
		s = recom.get(VF_DOSE_NUMBER_Key);
		if(s != null) {
			dose = s;
		}else{
			dose = VF_Empty_Record;
		}
		rec_date = new Std_Date(0);
		// One fresh formatter is reused for all three date fields.
		SimpleDateFormat sdformat = rec_date.Std_Date_Formatter();
		try {
			// If the date is missing or fails to parse, rec_date stays at epoch 0.
			rec_date = new Std_Date(sdformat.parse(recom.get(VF_RECOMEND_DATE_Key)));
		} catch (ParseException | NullPointerException e) {
		}
		try {
			// Unlike rec_date, a failure here also prints a stack trace.
			min_date = new Std_Date(sdformat.parse(recom.get(VF_MINIMUM_DATE_Key)));
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			min_date = new Std_Date(0);
		}
		try {
			overdue_date = new Std_Date(sdformat.parse(recom.get(VF_OVER_DUE_DATE_Key)));
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			overdue_date = new Std_Date(0);
		}
		s = recom.get(VF_BOOSTER_Key);
		if(s != null) {
			booster = s;
		}else{
			booster = VF_Empty_Record;
		}
	}

	public Vacc_Forecast() {
		super();
		family = VF_Empty_Record;
		dose = VF_Empty_Record;
		rec_date = new Std_Date(0);
		min_date = new Std_Date(0);
		overdue_date = new Std_Date(0);
		booster = VF_Empty_Record;
	}

	public Vacc_Forecast(JSONObject rf) {
		super();
		try {
			family = rf.getString(VF_VACCINE_FAMILY_Key);
		} catch (JSONException e) {
			family = VF_Empty_Record;
		}
		try {
			dose = rf.getString(VF_DOSE_NUMBER_Key);
		} catch (JSONException e) {
			dose = VF_Empty_Record;
		}
		rec_date = new Std_Date(0);
		SimpleDateFormat sdformat = rec_date.Std_Date_Formatter();
		try {
			// Catching Exception covers both a missing key (JSONException) and bad date text
			// (ParseException).
			rec_date = new Std_Date(sdformat.parse(rf.getString(VF_RECOMEND_DATE_Key)));
		} catch (Exception e) {
			rec_date = new Std_Date(0);
		}
		try {
			min_date = new Std_Date(sdformat.parse(rf.getString(VF_MINIMUM_DATE_Key)));
		} catch (Exception e) {
			min_date = new Std_Date(0);
		}
		try {
			overdue_date = new Std_Date(sdformat.parse(rf.getString(VF_OVER_DUE_DATE_Key)));
		} catch (Exception e) {
			overdue_date = new Std_Date(0);
		}
		try {
			booster = rf.getString(VF_BOOSTER_Key);
		} catch (JSONException e) {
			booster = VF_Empty_Record;
		}
	
	}

	public Vacc_Forecast(String pfamily, String pdose, String prec_date, String pmin_date, String poverdue_date) {
		super();
		if(pfamily != null) {
			family = pfamily;
		}else{
			family = VF_Empty_Record;
		}
		if(pdose != null) {
			dose = pdose;
		}else{
			dose = VF_Empty_Record;
		}
		rec_date = new Std_Date(0);
		SimpleDateFormat sdformat = rec_date.Std_Date_Formatter();
		try {
			rec_date = new Std_Date(sdformat.parse(prec_date));
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		min_date = new Std_Date(0);
		try {
			min_date = new Std_Date(sdformat.parse(pmin_date));
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			min_date = new Std_Date(0);
		}
		try {
			overdue_date = new Std_Date(sdformat.parse(poverdue_date));
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			overdue_date = new Std_Date(0);
		}
		// The booster is an empty string here, not Empty_Record, so Create_Map writes "".
		booster = "";		
	}

	public Map<String,String> Create_Map() {
		Map<String, String> map = new HashMap<String,String>();
		map.put(VF_VACCINE_FAMILY_Key, family);
		map.put(VF_DOSE_NUMBER_Key, dose);
		map.put(VF_RECOMEND_DATE_Key, rec_date.toString());
		map.put(VF_MINIMUM_DATE_Key, min_date.toString());
		map.put(VF_OVER_DUE_DATE_Key, overdue_date.toString());
		map.put(VF_BOOSTER_Key, booster);
		return map;
	}

	/**
	 * The checks run in this order, and the first date still in the future decides. Example: with
	 * min 03/01, rec 04/01 and overdue 05/01, a today of 03/15 is not before min but is before
	 * rec, giving "Optional". Epoch-0 dates are always past, so if all three are unset the result
	 * is "Overdue".
	 */
	private void update_status() {
		// Includes the current time of day, while parsed dates fall at midnight, so on the minimum
		// date itself today is no longer before min_date.
		Std_Date today = new Std_Date();
		if(today.before(min_date))			status = "Up to Date";
		else if(today.before(rec_date))		status = "Optional";
		else if(today.before(overdue_date)) status = "Due";
		else                              	status = "Overdue";
	}

}
