/*
 * A Date whose text form and String constructor both use the US-locale MM/dd/yyyy pattern, so a
 * date written by toString parses back to midnight of the same day, dropping the time.
 */
package com.velderia.myvaxindiana;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Std_Date extends Date {

	private static final long serialVersionUID = 1L;
    private static SimpleDateFormat sdfin = new SimpleDateFormat("MM/dd/yyyy",Locale.US);


    public Std_Date(){
		super();
	}
	
	public Std_Date(long date){
		super(date);
	}

	public Std_Date(Date date){
		super(date.getTime());
	}

	public Std_Date(String date) throws ParseException {
		this(sdfin.parse(date));
	}
	
	public SimpleDateFormat Std_Date_Formatter() {
		// Returns a fresh formatter on each call, separate from the shared static sdfin.
		return new SimpleDateFormat("MM/dd/yyyy",Locale.US);
	}

	@Override
	public String toString() {
		return sdfin.format(this);
	}
}
