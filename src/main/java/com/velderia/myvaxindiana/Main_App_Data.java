/*
 * Loads, holds and saves the app's persistent state: the list of patient records, the saved
 * request data, and one app-wide UUID kept in a static field that Data_Request reads. The
 * constructor reads a plist file through Plist_RW and falls back to defaults piece by piece when a
 * part is missing or the file cannot be read. Save_Data writes the same three keys back. Adding a
 * record updates both the list here and the main activity, while removal and tab selection are
 * handed to the activity.
 */
package com.velderia.myvaxindiana;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class Main_App_Data{
    private static final String     MADPatientRecordsKey = "PatientRecords";
    private static final String     MADRequestDataKey = "RequestData";
    private static final String     MADMyVaxIndianaUUIDKey = "MyVaxIndianaUUID";

    /**
     * Both service addresses end in an open data= query parameter, ready for a value to be
     * appended.
     */
    public static final String      MADMyVaxIndianaRequestURL = "https://records.example/Services/Mobile.svc/Request?data=";
    public static final String      MADMyVaxIndianaPDFReportURL = "https://records.example/Services/PDFReport.myvax?data=";

    public  static  final       boolean MADProductionBuild = true;

    public static final String      MADDataFile = "MyVaxIndianaData.plist";
    /**
     * This field is static and shared. The constructor sets it from the file or to a new random
     * UUID, Save_Data saves it, and each new Data_Request copies it.
     */
    public static        String      MyVaxIndianaUUID;
/****************************************************************
 *                     Main_App_Data private instane variables
 *
 ****************************************************************/
    private Context context;
    Context getContext(){ return context;}

    private MainActivity mainactivity;
/****************************************************************
 *                     Main_App_Data init
 *
 * The init also assembles all the data reading the data from the data file
 * specified in MADDataFile.
 ****************************************************************/
    public Main_App_Data(MainActivity mainactivity) throws PackageManager.NameNotFoundException {
        this.mainactivity = mainactivity;
        // Creates a context for this app's own package. createPackageContext throws
        // NameNotFoundException, which the constructor passes on to its caller.
        context = mainactivity.createPackageContext(mainactivity.getPackageName(), Context.MODE_PRIVATE);

        // Starts empty so the list is non-null on every fallback path, including
        // create_default_data, which does not touch it.
        patientrecords = new ArrayList<Patient_Record>(0);

        Plist_RW plist_rw = new Plist_RW(context);
        try {
            Object obj = plist_rw.CreateMapFromFile(MADDataFile);
            // Only a HashMap at the top level counts as a usable file; anything else, including
            // null, resets to defaults.
            if(obj != null && obj instanceof HashMap<?, ?>){
                Map<String, Object> mainMap = (Map<String, Object>) obj;
                obj = mainMap.get(MADPatientRecordsKey);
                if(obj != null && obj instanceof ArrayList<?>){
                    // Records are built into a separate list and swapped in only after the loop
                    // finishes.
                    ArrayList<Patient_Record> patrecs = new ArrayList<Patient_Record>(0);
                    ArrayList<Map<String,Object>> map_records = (ArrayList<Map<String,Object>>) obj;
                    Iterator<Map<String,Object>> iterator = map_records.iterator();
                    while(iterator.hasNext()){
                        patrecs.add(new Patient_Record(iterator.next()));
                    }
                    patientrecords = patrecs;
                }else{
                    create_default_patient_data();
                }
                obj = mainMap.get(MADRequestDataKey);
                if(obj != null && obj instanceof Map<?, ?>){
                    // Request data is read before the UUID below, so any uuid it takes by default
                    // is the static value from before this constructor ran.
                    requestdata = new Data_Request((Map<String, String>) obj);
                }else{
                    requestdata = new Data_Request();
                }
                obj = mainMap.get(MADMyVaxIndianaUUIDKey);
                if(obj != null && obj instanceof String){
                    MyVaxIndianaUUID = (String)obj;
                }else{
                    // A file without a stored UUID gets a new random one, which Save_Data then
                    // writes out.
                    MyVaxIndianaUUID = UUID.randomUUID().toString();
                }
            }else{
                create_default_data();
            }
        } catch (XmlPullParserException e) {
            // A failure to read or parse the file gives an empty record list, a default request
            // and a new random UUID.
            create_default_data();
        } catch (IOException e) {
            create_default_data();
        }
    }
/****************************************************************
 *                     create_default_patient_data
 *
 * Since the MyVaxIndiana Data is read via the interent, there is no
 * Default data available
 ****************************************************************/
    private void create_default_patient_data(){
    }
    private void create_default_data(){
        requestdata =  new Data_Request();
        MyVaxIndianaUUID = UUID.randomUUID().toString();
    }
/****************************************************************
 *                     Save_Data
 *
 * This method writes the data out to the default file MADDataFile
 ****************************************************************/
    public void Save_Data(){
        Map <String,Object> map = new HashMap<String, Object>();
        ArrayList<Map<String,Object>> map_records = new ArrayList<Map<String,Object>>(0);
        Iterator<Patient_Record> iterator = patientrecords.iterator();
        while(iterator.hasNext()) {
            map_records.add(iterator.next().Create_Map());
        }
        map.put(MADPatientRecordsKey,map_records);

        // Only the abbreviated request map is saved, so the PIN, birth date, UUID and
        // confidentiality flag of the request are not written to the file.
        map.put(MADRequestDataKey,requestdata.Create_Abreviated_Map());
        map.put(MADMyVaxIndianaUUIDKey, MyVaxIndianaUUID);

        Plist_RW plist_rw = new Plist_RW(context);
        try {
            plist_rw.WriteMapToFile(map,MADDataFile);
        } catch (IOException e) {

        }
    }
/****************************************************************
 *                     public instance variables
 *
 ****************************************************************/
    public ArrayList<Patient_Record>        patientrecords;
    public Data_Request                     requestdata;
/****************************************************************
 *                     Add_Patient_Record
 *
 ****************************************************************/
    public  void    Add_Patient_Record(Patient_Record  patient_record){
        // Updates the list here first, then tells the activity. Save_Data writes whatever this
        // list holds.
        patientrecords.add(patient_record);
        mainactivity.Add_Patient_Record(patient_record);
    }
/****************************************************************
 *                     Remove_Patient_Record
 *
 * Passes the removal of the record on to the main activity.
 ****************************************************************/
    public  void    Remove_Patient_Record(Patient_Record record){
        mainactivity.Remove_Patient_Record(record);
    }
/****************************************************************
 *                     Already_Loaded
 *
 * Walk through the current set of loaded <patient records> and
 * check if this request is already loaded.
 ****************************************************************/
    public boolean      Already_Loaded(Data_Request request){
        // Scans the records in order and stops at the first one whose guardian last name, birth
        // date and PIN match the request, ignoring case. An empty list gives false.
        Iterator<Patient_Record> iterator = patientrecords.iterator();
        while(iterator.hasNext()){
            Patient_Record patient_record = iterator.next();
            if(patient_record.IsEquivilantTo(request)) return true;
        }
        return false;
    }
/****************************************************************
 *                     SelectTabMatching
 *
 * Asks the main activity to select the tab matching the request.
 ****************************************************************/
    public  void    SelectTabMatching(Data_Request request){
        mainactivity.SelectTabMatching(request);
    }
}
