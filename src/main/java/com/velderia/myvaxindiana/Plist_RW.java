/*
 * Converts nested Map, ArrayList and String values to property-list XML text, and parses such text
 * back into HashMap and ArrayList values. PlistFromMap and WriteMapToFile wrap the recursive
 * plist_from_map output in the fixed header and footer; WriteMapToFile also saves the result to a
 * private app file. CreateMapFromFile reads a private file and CreateMapFromString takes text
 * directly, and both pass it to create_map_from_string. That method finds the root container
 * inside <plist> and hands one shared XmlPullParser to create_map and create_array, which call
 * each other for nested containers and all advance that same parser.
 */
package com.velderia.myvaxindiana;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Plist_RW {

	private static final String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" 
										+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
									    + "<plist version=\"1.0\">\n";
	private static final String footer = "</plist>";
	/**
	 * Used only to open files in the app's private storage; the string-based methods never touch
	 * it.
	 */
	private Context context;
	
	public Plist_RW(Context context) {
		super();
		this.context = context;
	}
	
	public String PlistFromMap(Object pobj) {
		// Produces the same text that WriteMapToFile saves; the root container is indented by one
		// tab because plist_from_map adds a tab to a null base indent.
		return String.format("%s%s%s", header, plist_from_map(pobj,null), footer);
	}
	
	public void WriteMapToFile(Object pobj,String file_name) throws IOException {
		// MODE_PRIVATE replaces any existing file of this name rather than appending to it.
		FileOutputStream fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		String s = String.format("%s%s%s", header, plist_from_map(pobj,null), footer);
		// getBytes uses the platform default charset, which on Android is UTF-8 and so matches the
		// encoding declared in the header.
		byte[] b = s.getBytes();
		bos.write(b,0,b.length);
		bos.flush();
		bos.close();
	}
	
	// Serializes String, Map and ArrayList values; an unsupported entry in a map leaves "null" in the output
	private String plist_from_map(Object pobj, String base_indent) {
		String s = null;
		String indent = (base_indent == null) ? "" : base_indent ;
		// Each nesting level adds one tab. A root dict sits at "\t" and its keys at "\t\t". A
		// nested dict value is called with base "\t\t", so its own <dict> lands at "\t\t\t".
		indent = String.format("%s\t",indent);
		if(pobj instanceof Map) {
			s = String.format("%s<dict>\n", indent);
			String key_indent = String.format("%s\t",indent);
			Map mobj = (Map)  pobj;
			// Entries are written in the map's iteration order, which for a HashMap is
			// unspecified.
			for(Object key : mobj.keySet()) {
				if(key instanceof String) {
					Object  obj = mobj.get(key);
					if(obj instanceof String) {
						// Keys are inserted as they are; values are XML-escaped.
						s = String.format("%s%s<key>%s</key>\n%s<string>%s</string>\n",s,key_indent,key,key_indent,TextUtils.htmlEncode((String) obj));
					}else if(obj instanceof Map) {
						// The recursive call emits the whole indented <dict> block, which follows
						// the key directly.
						s = String.format("%s%s<key>%s</key>\n%s",s,key_indent,key,plist_from_map(obj,key_indent));
					}else if(obj instanceof ArrayList) {
						s = String.format("%s%s<key>%s</key>\n%s<array>\n",s,key_indent,key,key_indent);
						ArrayList l= (ArrayList) obj;
						for(Object o:l) {
							// Elements are indented from key_indent, one tab deeper than the
							// <array> line; a nested element of an unsupported type contributes
							// "null".
							s = String.format("%s%s",s,plist_from_map(o, key_indent));
						}
						s = String.format("%s%s</array>\n",s,key_indent);
					}else{
						s = null;
					}
				}else {
					s = null;
				}
			}
			
			s = String.format("%s%s</dict>\n",s,indent);
		}else if(pobj instanceof ArrayList) {
			s = String.format("%s<array>\n", indent);
			ArrayList l= (ArrayList) pobj;
			for(Object o:l) {
				s = String.format("%s%s",s,plist_from_map(o, indent));
			}
			s = String.format("%s%s</array>\n",s,indent);
		}else if(pobj instanceof String) {
			// Any other type, such as an Integer, matches no branch, so null is returned and the
			// caller's String.format writes "null".
			s = String.format("%s<string>%s</string>\n", indent,TextUtils.htmlEncode((String) pobj));
		}
		
		return s;
	}


	public Object CreateMapFromFile(String fname) throws XmlPullParserException, IOException {
		// openFileInput throws FileNotFoundException (an IOException) when the file does not
		// exist. The whole file is read into memory, then decoded at once before parsing.
		FileInputStream fis = context.openFileInput(fname);
		BufferedInputStream bis = new BufferedInputStream(fis);
		byte buffer[] = new byte[1024];
		ByteArrayOutputStream plist = new ByteArrayOutputStream();
		int count;
		// Copies the file in 1024-byte chunks until read returns -1 at end of file.
		while((count = bis.read(buffer)) != -1){
			plist.write(buffer, 0, count);
		}
		bis.close();
		// toString decodes with the platform default charset (UTF-8 on Android).
		return create_map_from_string(plist.toString());
	}

	public Object CreateMapFromString(String pstring) throws XmlPullParserException, IOException {
		return create_map_from_string(pstring);
	}
	
	// Returns the first dict or array inside <plist>; stops at the first other element or at </plist>
	private Object create_map_from_string(String pobj) throws XmlPullParserException, IOException {
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		// With namespace awareness on, getName returns the local name without any prefix.
		parserFactory.setNamespaceAware(true);
		XmlPullParser xpp = parserFactory.newPullParser();
		xpp.setInput(new StringReader(pobj));
		int eventType = xpp.getEventType();
		// A dict or array is taken only after the <plist> start tag. A document that begins with
		// <dict> ends at the else branch and returns null.
		boolean parsing = false;
		boolean done = false;
		Object plist_object = null;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
		    
			switch(eventType) {
		        case XmlPullParser.START_TAG:
					// Lower-casing makes tag matching case-insensitive, so <DICT> is read as a
					// dict.
					String tag_name = xpp.getName().toLowerCase();
		        	if(tag_name.equals("dict") && parsing) {
		        		plist_object = create_map(xpp);
		        		done = true;
		        	}else if(tag_name.equals("array") && parsing) {
		        		plist_object = create_array(xpp);
		        		done = true;
		        	}else if(tag_name.equals("plist")) {
			            parsing= true;
		        	}else{
		        		done = true;
		        	}
		            break;
		        case XmlPullParser.END_TAG:
					tag_name = xpp.getName().toLowerCase();
		        	if(tag_name.equals("plist")) {
			            done = true;
		        	}
		            break;
		     }
		    eventType = xpp.next();
		}
		// Null when no root container was found. For example, "<plist><string>x</string></plist>"
		// stops at the string tag.
		return plist_object;
	}
	
	// Reads string and dict entries until an element that is neither ends the array
	private ArrayList<Object> create_array(XmlPullParser xpp) throws XmlPullParserException, IOException {
		ArrayList<Object> parray = new ArrayList<Object>(0);
		// The caller has the parser on the <array> start tag, so reading starts at the first event
		// inside it.
		int eventType = xpp.next();
		boolean done = false;
		boolean capturing = false;
		
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
	    	switch(eventType) {
	    		case XmlPullParser.START_DOCUMENT:
	    			done = true;
	    			break;
	    		case XmlPullParser.START_TAG:
	    			String tag_name = xpp.getName().toLowerCase();
	    			if(tag_name.equals("string")) {
	    				capturing = true;
	    			}else if(tag_name.equals("dict")){
		        		// create_map consumes the nested dict's events on the shared parser, and
		        		// this loop resumes after them.
		        		parray.add(create_map(xpp));	    				
	    			}else{
	    				done = true;
	    			}
	    			break;
	    		case XmlPullParser.END_TAG:
	    			tag_name = xpp.getName().toLowerCase();
	    			if(tag_name.equals("string")) {
	    				capturing = false;
	    			}else{
	    				// Any end tag other than </string>, normally </array>, ends the array.
	    				done = true;
	    			}
	    			break;
	    		case XmlPullParser.TEXT:
	    			// Only the first TEXT after <string> is stored. Whitespace between tags also
	    			// arrives as TEXT and is ignored because capturing is already false. An empty
	    			// <string></string> adds nothing here.
	    			if(capturing) {
	    				parray.add(xpp.getText());
	    				capturing = false;
	    			}
	    			break;
	    	}
	    	eventType = xpp.next();
		}
		return parray;
	}

	// Reads key/value pairs until an unexpected element or the closing tag of the dict
	private Map<String,Object> create_map(XmlPullParser xpp) throws XmlPullParserException, IOException {
		Map<String,Object> pmap = new HashMap<String,Object> ();

		// Holds the most recent key until a value consumes it. A string, dict or array with no
		// pending key falls to the else branch and ends the dict.
		String key = null;
		boolean done = false;
		boolean capturing_key = false;
		boolean capturing_text = false;
		int eventType = xpp.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
	    	switch(eventType) {
	    		case XmlPullParser.START_DOCUMENT:
	    			done = true;
	    			break;
	    		case XmlPullParser.START_TAG:
	    			String tag_name = xpp.getName().toLowerCase();
	    			if(tag_name.equals("key")) {
	    				capturing_key = true;
	    				capturing_text = false;
	    			}else if(tag_name.equals("string") && key != null){
	    				capturing_key = false;
	    				capturing_text = true;
	    			}else if(tag_name.equals("dict") && key != null){
	    				capturing_text = capturing_key = false;
		        		// The nested dict is parsed on the same parser, and the key is cleared so
		        		// the next value needs a new <key>.
		        		pmap.put(key, create_map(xpp));
		        		key = null;
	    			}else if(tag_name.equals("array") && key != null){
	    				capturing_text = capturing_key = false;
		        		pmap.put(key, create_array(xpp));
		        		key = null;
	    			}else{
	    				done = true;
	    			}
	    			break;
	    		case XmlPullParser.END_TAG:
	    			tag_name = xpp.getName().toLowerCase();
	    			if(tag_name.equals("key")){
	    				capturing_key  = false;
	    			}else if(tag_name.equals("string")){
	    				// An empty <string></string> gives no TEXT event, so its empty value is stored here.
	    				if(capturing_text) {
	    					pmap.put(key,"");
	    					key = null;
	    				}
	    				capturing_text = false;
	    			}else{
	    				// Any other end tag, normally </dict>, ends this dict.
	    				done = true;
	    			}
	    			break;
	    		case XmlPullParser.TEXT:
	    			if(capturing_key) {
	    				key = xpp.getText();
	    				capturing_key = false;
	    			}else if(capturing_text) {
	    				// Example: <key>Name</key><string>Flu</string> sets key to "Name" and then
	    				// stores "Name" to "Flu". A repeated key overwrites the earlier value in
	    				// the HashMap.
	    				pmap.put(key,xpp.getText());
	    				key = null;
	    				capturing_text = false;
	    			}
	    			break;
	    		}
		    	eventType = xpp.next();
			}
		return pmap;
	}
}
