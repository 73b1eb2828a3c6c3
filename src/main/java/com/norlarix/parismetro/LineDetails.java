package com.norlarix.parismetro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class LineDetails extends AppCompatActivity {
	
	Context myContext = this;
	
	SpLineAdapter rAdapter;
	InputMethodManager imm;
	ConnectivityManager cm;
	NetworkInfo ni;
	Vibrator Vib;

	// Instantiate out database class
	DBOps db=new DBOps(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_details);
		
		Vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// An empty station list means there is nothing to show, so the activity closes straight
		// away.
		if (Global.stnlineslist.isEmpty() == true) {
			Log.i(this.getClass().getSimpleName(), "Global.linelist is empty, closing LineDetails activity to avoid crashes");
			finish();
		}
		
		// The from/to names in the title are the ones RouteList saves just before it starts this
		// activity.
		if (Global.lineDetailsCallingActivity.equals("RouteList")) {
			// Set title text
			setTitle(String.format(
					this.getResources().getString(R.string.LDTitle),
					Global.stnrfnam, Global.stnrtnam));
		}
		
		// Title line header
		TextView lineText = (TextView) findViewById(R.id.lineHeader); // TextView element
		// Set the appropriate header text and visibility
		EditText location = (EditText) findViewById(R.id.lineEditText); // EditText element
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		// Callers show a fixed line header. A "MainSpinnerTouch" call shows a search box instead
		// (see below).
		if (Global.lineDetailsCallingActivity.equals("RouteList") ||
			Global.lineDetailsCallingActivity.equals("Main")){
			lineText.setVisibility(View.VISIBLE);
			location.setVisibility(View.GONE);
			lineText.setText(Global.linenam); // display the calling activity's current line selection
			lineText.setTextColor(Color.WHITE);
	        // Header background colour is taken from the current line
	        int col = Color.WHITE;
			if (Global.line.equals("a1"))   {col = getResources().getColor(R.color.L1); } 
			if (Global.line.equals("b1"))   {col = getResources().getColor(R.color.L2); }
			if (Global.line.equals("c1"))   {col = getResources().getColor(R.color.L3); }
			if (Global.line.equals("d1"))   {col = getResources().getColor(R.color.L3b);}
			if (Global.line.equals("e1"))   {col = getResources().getColor(R.color.L4); }
			if (Global.line.equals("f1"))   {col = getResources().getColor(R.color.L5); }
			if (Global.line.equals("g1"))   {col = getResources().getColor(R.color.L6); }
			// Codes ending in "2" share the colour of their "1" variant, e.g. "h2" uses the same
			// colour as "h1".
			if (Global.line.equals("h1") || Global.line.equals("h2")) {col = getResources().getColor(R.color.L7); }
			if (Global.line.equals("i1"))   {col = getResources().getColor(R.color.L7b);}
			if (Global.line.equals("j1"))   {col = getResources().getColor(R.color.L8); }
			if (Global.line.equals("k1"))   {col = getResources().getColor(R.color.L9); }
			if (Global.line.equals("l1") || Global.line.equals("l2")) {col = getResources().getColor(R.color.L10);}
			if (Global.line.equals("m1"))   {col = getResources().getColor(R.color.L11);}
			if (Global.line.equals("n1"))   {col = getResources().getColor(R.color.L12);}
			if (Global.line.equals("o1") || Global.line.equals("o2")) {col = getResources().getColor(R.color.L13);}
			if (Global.line.equals("p1"))   {col = getResources().getColor(R.color.L14);}
			// Only codes of two or more characters reach the prefix checks.
			if (Global.line.length() > 1) {
				if (Global.line.substring(0, 1).equals("q")) {col = getResources().getColor(R.color.RA);}
				if (Global.line.substring(0, 1).equals("r")) {col = getResources().getColor(R.color.RB);}
				if (Global.line.substring(0, 1).equals("s")) {col = getResources().getColor(R.color.RC);}
				if (Global.line.substring(0, 1).equals("t")) {col = getResources().getColor(R.color.RD);}
				if (Global.line.substring(0, 1).equals("u")) {col = getResources().getColor(R.color.RE);}
				if (Global.line.substring(0, 1).equals("v")) {col = getResources().getColor(R.color.OV);}				
			}
			lineText.setBackgroundColor(col);			
		}
		// Picking a station for a spinner: the title and hint follow Global.spinner, "S" or "D".
		// Any other value leaves both unchanged.
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
			lineText.setVisibility(View.GONE);
			location.setVisibility(View.VISIBLE);

			// Show current spinner settings and set hint values
			if (Global.spinner.equals("S")) {
				setTitle(this.getResources().getString(R.string.MainTypeSelectS)); // display the calling activity's current spinner selection
				location.setHint(this.getResources().getString(R.string.MainTypeS));
			}
			if (Global.spinner.equals("D")) {
				setTitle(this.getResources().getString(R.string.MainTypeSelectD)); // display the calling activity's current spinner selection
				location.setHint(this.getResources().getString(R.string.MainTypeD));
			}
		}

		// Fill in the Station/Lines
		ListView list=(ListView) findViewById(R.id.lineDetails);
		// The keys and view ids are paired by position, 24 of each. A new column must be added to
		// both arrays at the same index.
		rAdapter = new SpLineAdapter(this, Global.stnlineslist, R.layout.listrowd,
        		new String[] {"1", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "live"},
        		new int[] {R.id.nam, R.id.L1, R.id.L2, R.id.L3, R.id.L3b, R.id.L4, R.id.L5, R.id.L6, R.id.L7, R.id.L7b, R.id.L8, R.id.L9, R.id.L10, R.id.L11, R.id.L12, R.id.L13, R.id.L14, R.id.RA, R.id.RB, R.id.RC, R.id.RD, R.id.RE, R.id.OV, R.id.live});
		list.setAdapter(rAdapter);
		
		// Scroll to the currently selected spinner item - Do the Station spinners
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
			if (Global.spinner.equals("S")) {
				// Positions 0 and 1 leave the list at the top. For example, sspinnerpos 5 scrolls
				// to row 4.
				if (Global.sspinnerpos > 1) {
					list.setSelection(Global.sspinnerpos - 1); // Use one less as it takes an increased value in markerspinnerpos
				}
			}
			if (Global.spinner.equals("D")) {
				if (Global.dspinnerpos > 1) {
					list.setSelection(Global.dspinnerpos - 1); // Use one less as it takes an increased value in markerspinnerpos
				}
			}
		}

		// Get current connectivity system service
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
        // On long click, show the station on a map (only if connected).
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
            @Override  
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {        	
                // getting values from selected ListItem  
                String slat;
                String slon;
                HashMap<String, String> item = (HashMap<String, String>) list.getItemAtPosition(position);  
                // Rows are maps read by key. A row with an empty "lat" has no map location.
                slat = item.get("lat");
                slon = item.get("lon");
                ni = cm.getActiveNetworkInfo();
        		if (Global.toggleVibration.equals("ON")) { Vib.vibrate(100); }
                // A missing location and no active network give the same toast.
                if (slat.equals("")||ni==null) {
                	Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();                    	
                } else {
                	// The URI is "geo:" followed by lat,lon, e.g. "geo:48.8,2.3".
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+slat+","+slon));
					// If no installed app handles geo URIs, the long press does nothing instead of
					// throwing ActivityNotFoundException.
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					}                    	
				}				  
                // Returning true consumes the long press, so releasing it does not also tap the row.
                return true;  
            }  
        });  

        // on seleting single station   
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
            	// Global.stationMap ends up as the row's own map object, which StationDetails
            	// reads through Global.
                // getting values from selected ListItem  
                Global.stationMap = (HashMap<String, String>) list.getItemAtPosition(position);  
                // Station Details Lines activity called only if the station has location
                String stnlocation = Global.stationMap.get("lat"); 
                Global.station = Global.stationMap.get("name");
        		// Station details open only from RouteList or Main, and only for rows with a
        		// non-empty "lat".
        		if((Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main"))
        				&& (stnlocation!=null)&&(!stnlocation.equals(""))) {
            		Intent myintent = new Intent(myContext, StationDetails.class);
            		startActivity(myintent);      		
            	}
        		
        		if(Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
        			if (Global.station.equals("")) {
        				// First line is blank - do nothing
        			} else {
        				// The chosen name goes to the origin ("S") or destination ("D") slot. The
        				// activity closes only after a real station is picked.
        				if (Global.spinner.equals("S")) {
        					Global.sname = Global.station; 
        				}
        				if (Global.spinner.equals("D")) {
        					Global.dname = Global.station;
        				}
        				finish();
        			}        			
            	}
            }  
        });

		// Filter the list with the text typed into the EditText

		if (location.getVisibility()==View.VISIBLE) {
			// The filter and the scroll listener below exist only in search-box mode, the only
			// mode where the box is visible.
			location.addTextChangedListener(new TextWatcher() {

				@Override
				public void	afterTextChanged(Editable s) {
					// Use the Filter class to filter the text entered 
					rAdapter.getFilter().filter(s);
				}

				@Override
				public void	beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}

		// Add this Scroll listener to hide the keyboard when start scrolling the list.
		if (location.getVisibility()==View.VISIBLE) {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				// Hide the keyboard - rather than just lose focus from the EditText
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any change of scroll state, including the end of a scroll, hides the
					// keyboard.
					imm.hideSoftInputFromWindow(location.getWindowToken(), 0);   
				}

				@Override
				public void	onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}

	} // onCreate
	
	// Back arrow
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true; // true if the menu is to be displayed, false it is does not.
	}
	 	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(db!=null) {
			db.close();
		}
	}
	
}
