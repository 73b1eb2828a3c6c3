package com.norlarix.parismetro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class RouteList extends AppCompatActivity {

	private final Context myContext = this;

	Vibrator Vib;

	// Instantiate database class
	DBOps db = new DBOps(this);

	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> inplaceFilteredList = new ArrayList<HashMap<String, String>>();
	
	int topScrollPos; //store the top scroll position so the listview can be restored

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list);

		Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Both origin and destination station codes are needed to search routes.
		if (Global.sstn.equals("") || Global.dstn.equals("")) {
			Log.i(this.getClass().getSimpleName(), "Global.sstn/dstn are empty, closing RouteList activity to avoid crashes");
			finish();
			return;
		}

		// Open failures are only printed. The search below still runs.
		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}		

		// Create empty Route_List tables if they do not exist
		db.createEmptyRoutetables();
		// mylist keeps the full, unfiltered result, so onStart can apply a different exclusion set
		// each time.
		mylist = db.searchRoutes();
		db.close();

		// Show a toast with the number of routes found
		if(Global.toggleToast.equals("ON")) {
			Toast.makeText(getBaseContext(), String.format(this.getResources().getString(R.string.RLShowingToast), 
					Global.counter, Global.sname, Global.dname), Toast.LENGTH_LONG).show();
		}

		// Set title text
		setTitle(String.format(this.getResources().getString(R.string.RLTitle), Global.sname, Global.dname));

		// Fill in the route list
		final ListView list = (ListView) findViewById(R.id.listRoutes);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// save the topScrollPos for re-loading
				topScrollPos = list.getFirstVisiblePosition();

				// Get values from selected ListItem
				HashMap<String, String> item = (HashMap<String, String>) list.getItemAtPosition(position);	          

				// Save in a simple string - exclude searching lines, route headers and line badges
				Global.line = item.get("6");

				// Row 0 and rows without a line code (headers, badges) are not clickable.
				if ((position > 0) && !Global.line.equals("")) {
					// Start Lines activity
					if(Global.toggleVibration.equals("ON")) { Vib.vibrate(50); }
					// Save variables for clicked item from list
					String strFrom = item.get("4");
					String strTo = item.get("5");
					// Keys "4" and "5" must hold integer strings, or parseInt throws.
					int iFrom = Integer.parseInt(strFrom);
					int iTo = Integer.parseInt(strTo);
					// stnrf is always the smaller number. For example, from "12" to "7" gives
					// stnrf "7", stnrt "12" and "DESC". The names from keys "2" and "3" are never
					// swapped.
					if (iTo > iFrom) { // set fields and sort ASC
						Global.stnrf = strFrom;
						Global.stnrt = strTo;
						Global.ascdesc = "ASC";
					} else { // set fields and sort DESC
						Global.stnrf = strTo;
						Global.stnrt = strFrom;
						Global.ascdesc = "DESC";
					}
					Global.stnrfnam = item.get("2");
					Global.stnrtnam = item.get("3");

					try {
						db.openDataBase();
					} catch (SQLException sqle) {
						sqle.printStackTrace();
					}

					// LineDetails checks the calling activity name and closes itself if
					// stnlineslist is still empty.
					Global.lineDetailsCallingActivity = "RouteList";
					Global.stnlineslist = new ArrayList<HashMap<String, String>>();
					db.lineDetails();
					db.close();
					Intent myintent = new Intent(myContext, LineDetails.class);
					startActivity(myintent);
				}
			}//OnclickItemListener
		});
	} // onCreate
	
	@Override
	protected void onStart() {
		super.onStart();

	    final ListView list = (ListView) findViewById(R.id.listRoutes);
	    
	    // In place exclusion. Apply filter if not null. 
 	    if ((Global.routesLinesExcl != null) && (Global.routesLinesExcl.size()>0)) {
			// Reset list
			inplaceFilteredList = new ArrayList<HashMap<String, String>>();
			int mysize = mylist.size();
			// Examine each line and add only those with no excluded lines to the filtered list
			for (int mm = 0; mm < mysize; mm++) {
				HashMap<String, String> mymap = mylist.get(mm);
				String mrL = mymap.get("rL");
				// Are the routesLines in the local routeLines string?
				String match = ""; // does the string rL contain excluded lines?
				int rs = Global.routesLinesExcl.size();
				for (int nn = 0; nn < rs; nn++) {
					String excl = Global.routesLinesExcl.get(nn);
					// A row is dropped if its "rL" string contains any excluded entry as a
					// substring. Rows without "rL" are always kept.
					if ((mrL != null) && mrL.contains(excl)) match = "X"; // a match
				}
				if (!match.equals("X")) { // extra negative test
					// No match at all, insert in new list
					inplaceFilteredList.add(mymap);
				} else {
					// there is a match - do nothing
				}
			} // for mm loop
		} else {
	 	    // No filtering done, copy it as it is
 	    	inplaceFilteredList = mylist;
 	    }
	    
	    // SimpleAdapter for route_lists, combination of Main and rowlayout
		Global.SpAdapterCallingActivity = "RouteList";
	    // SpAdapterCallingActivity is set first so the adapter sees "RouteList".
	    list.setAdapter(new SpAdapter(this, inplaceFilteredList, R.layout.listrows,
                new String[] {"1", "2", "3"}, new int[] {R.id.line, R.id.fnam, R.id.tnam}));
		
		// Restore the position of the listview
		list.setSelection(topScrollPos);
		
		// This makes onPrepareOptionsMenu run again, so the filter icons match the current
		// exclusions.
		invalidateOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.route_list, menu);
	    return true; //true if the menu is to be displayed, false it is does not.
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// There may be more than one line excluded if coming from filterRoutesLin
		MenuItem item1 = menu.findItem(R.id.filterLin);
		// The filled icons show that an exclusion set is active.
		if ((Global.linesExcluded != null) && (Global.linesExcluded.size()>0)) {
			item1.setIcon(R.drawable.geared);
		} else {
			item1.setIcon(R.drawable.gear);
		}
		MenuItem item2 = menu.findItem(R.id.filterRoutesLin);
		if ((Global.routesLinesExcl != null) && (Global.routesLinesExcl.size()>0)) {
			item2.setIcon(R.drawable.filtered);
		} else {
			item2.setIcon(R.drawable.filter);
		}		
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case R.id.filterLin:
            Global.FilterLineCallingActivity = "RouteList";
            startActivity(new Intent(this, FilterLines.class));
            return true;
        case R.id.filterRoutesLin: // filter to simpler list
            Global.FilterLineCallingActivity = "RouteList";
            startActivity(new Intent(this, InPlaceFilterLines.class));
            return true;
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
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
	protected void onDestroy() {
		super.onDestroy();
		
		if(db!=null) {
			db.close();
		}
	}
}
