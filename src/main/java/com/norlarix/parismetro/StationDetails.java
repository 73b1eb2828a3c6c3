/*
 * Lists the lines serving Global.station, built in onStart from Global.stationMap, Global.vialist
 * and Global.linenames. Global.linenames is fetched from DBOps and cached when it is empty. Below
 * a heading row, each line whose code has a non-empty value in the station map adds a row with its
 * name and an optional "via" text, shown through SpAdapter. stnMap and googMap take a View and
 * open a map at the station's stored coordinates.
 */
package com.norlarix.parismetro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StationDetails extends AppCompatActivity {

	/**
	 * Built at field initialisation with the activity as its context. It is opened and closed
	 * again inside onStart.
	 */
	DBOps db = new DBOps(this);
	
	NetworkInfo ni;
	ConnectivityManager cm;
	Vibrator Vib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       setContentView(R.layout.station_details);
	       Vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	       cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
	   	super.onStart();
	   	// No rows can be built without the station map. The return stops onStart from carrying on
	   	// after finish.
	   	if (Global.stationMap == null) {
	   		finish();
	   		return;
	   	}
		setTitle(String.format(getResources().getString(R.string.SDTitle), Global.station));
		ArrayList<HashMap<String, String>> linenames = new ArrayList<HashMap<String, String>>();
		if (Global.linenames != null && Global.linenames.size() > 0) {
			linenames = Global.linenames;
		} else {
	        // A failure to open is only printed, and fetchLines still runs after it.
	        try {
		        db.openDataBase();
		     } catch (SQLException sqle){
		         	sqle.printStackTrace();}
			linenames = db.fetchLines();
			db.close();
			// A null result is not cached, so the next onStart tries the database again, and the
			// loop below then runs zero times.
			if (linenames != null) {
				Global.linenames = linenames;
			}
		}
		HashMap<String, String> oldrow = new HashMap<String, String>();
		HashMap<String, String> hold = new HashMap<String, String>();
	   	ArrayList<HashMap<String, String>> hm = new ArrayList<HashMap<String, String>>();
	   	// The heading row fills only key "1". As position 0 it is drawn as SpAdapter's header.
	   	oldrow.put("1", String.format(getResources().getString(R.string.SDLines), Global.station));
	   	hm.add(oldrow);
		String lincode = "";
		String name = "";
		String cxn = "";
		String hcxn = "";
		int x = 0;
		HashMap<String, String> linenm = new HashMap<String, String>();
		int y = 0;
		String lineLower = "";
		String ccode = "";
		String li = "";
		String cd = "";
		HashMap<String, String> via = new HashMap<String, String>();

    	if (linenames != null){
    		x = linenames.size();
    	}
    	for (int i = 0; i < x; i++) {
    		linenm = linenames.get(i);							
    		lincode = linenm.get("lincode");
    		name = linenm.get("name");     			
			// Locale.UK makes the lowercasing independent of the device locale. Only the first
			// character of each via line is compared, so only single-character codes can match:
			// "A" becomes "a" and matches a via line "a1".
			lineLower = lincode.toLowerCase(Locale.UK);
			y = Global.vialist.size();
			ccode = Global.stationMap.get("stn");
   			// Reset for each line so that a via text found for an earlier line is not carried
   			// over.
   			cd = "";
   			// first via entry for this station on this line (compared by first letter of the line code)
   			for (int ii = 0; ii < y; ii++) {
   				via = Global.vialist.get(ii);
   			    hcxn = via.get("stn");
   			    li = via.get("line");
   		   	    if (li.length() > 1) {
   		   	    	li = li.substring(0, 1);
   			    }
   		   	    if (hcxn.equals(ccode) && li.equals(lineLower)){
   		   	    	cd = "via " + via.get("vianame");  
   		   	    	break;
   		   	    }
   			}
      		// A line is listed only when the station map holds a non-null, non-empty value under
      		// its code.
      		cxn = Global.stationMap.get(lincode);
      		if (cxn != null && !cxn.equals("")) {
	      		// Each row gets a new map, so rows already added are not overwritten.
	      		hold = new HashMap<String, String>();
	      		hold.put("1", name);
	      		hold.put("2", cd);
	      		hold.put("3", "");
	      		hm.add(hold);
      		}
    	}
    	ListView lv = (ListView)this.findViewById(R.id.listStationDetails);
		// Set before setAdapter because SpAdapter reads it on every bind. With this value, row 0
		// is a header and both on/off branches are skipped.
		Global.SpAdapterCallingActivity = "StationDetails";
    	lv.setAdapter(new SpAdapter(StationDetails.this, hm, R.layout.liststndet, new String[] { "1", "2", "3"}, new int[] { R.id.line, R.id.fnam, R.id.tnam}));

	    // Stations marked "N" still get their rows, and a short notice is shown as well.
	    if (Global.stationMap.get("live").equals("N")) {
	    	Toast toast2 = Toast.makeText(getBaseContext(), getResources().getString(R.string.underconsS), Toast.LENGTH_SHORT);
			toast2.show();
    	}
	}

	public void stnMap(View view) {
    	// Both the source and destination coordinates are set to this station. Global.webservice
    	// is set before the Service activity starts, and nothing happens when either coordinate is
    	// missing.
    	Global.tmpsx = Global.stationMap.get("xcoord");
    	Global.tmpdx = Global.tmpsx;
    	Global.tmpsy = Global.stationMap.get("ycoord");
    	Global.tmpdy = Global.tmpsy;
    	if (Global.tmpsx != null){
    		if (Global.tmpsy != null){
				Global.webservice = "tflSmap";
				Intent intMap = new Intent(StationDetails.this, Service.class); 
		        startActivity(intMap);
    		}
    	}
	}

	public void googMap(View view) {
    	String lat = Global.stationMap.get("lat");
    	String lon = Global.stationMap.get("lon");
		if (lat != null) {
    		if (lon != null) {
    			// For example, lat "48.85" and lon "2.35" give "geo:48.85,2.35".
    			String geo = "geo:" + lat + "," + lon;
    			// With no active network a toast is shown instead. The resolveActivity check skips
    			// startActivity when no installed app handles geo URIs, which would otherwise
    			// throw.
    			ni = cm.getActiveNetworkInfo();      		
        		if(ni != null) {
        			if (Global.toggleVibration.equals("ON")) {
        				Vib.vibrate(100);
        			}
        			Intent intent = new Intent(Intent.ACTION_VIEW);
	        		intent.setData(Uri.parse(geo));
	        		if (intent.resolveActivity(getPackageManager()) != null) {
	        			startActivity(intent);
        			}
        		} else {
                   	Toast toast2 = Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT);
        			toast2.show();	    				    		
        		}
    		}
    	}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
