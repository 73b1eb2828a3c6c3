package com.norlarix.parismetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class Service extends AppCompatActivity {

	// Instantiate out database class
	DBOps db=new DBOps(this);

	TextView themeLabel;
	Spinner langSpinner;
	SharedPreferences defaultSettings;
	String restartMain = ""; // determines whether want to restart the Main activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		// A screen recreated for a theme change keeps a pending restart of Main.
		if (savedInstanceState != null) {
			restartMain = savedInstanceState.getString("restartMain", "");
		}

		// The "theme" key holds "light", "dark" or nothing. Any other value shows the default
		// label.
		defaultSettings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
		themeLabel = (TextView) findViewById(R.id.themeLabel);
		String theme = defaultSettings.getString("theme", "");
		if (theme !=null && !theme.equals("")) {
			switch(theme) {
				case "dark":
					themeLabel.setText(String.format(this.getResources().getString(R.string.themeLabel), this.getResources().getString(R.string.themeDark)));
					break;
				case "light":
					themeLabel.setText(String.format(this.getResources().getString(R.string.themeLabel), this.getResources().getString(R.string.themeLight)));
					break;
				default:
					themeLabel.setText(String.format(this.getResources().getString(R.string.themeLabel), this.getResources().getString(R.string.themeDef)));
					break;
			}
		} else {
			themeLabel.setText(String.format(this.getResources().getString(R.string.themeLabel), this.getResources().getString(R.string.themeDef)));
		}

		// The database is created if needed before it is opened. Both failures are only printed.
		try {
			db.createDataBase();			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		// Get toggle values for this devce from DB
		db.getUserSettings();
		db.close();
		
		// Assume only a few options in the language spinner. Just listing them and not call from string.xml

		langSpinner = (Spinner) findViewById(R.id.langSpinner); 
		// Initialise
		if (Global.langset.equals("Default")) {
			// Indexes 0 to 2 must follow the order of the spinner's entries. An unknown langset
			// leaves the spinner's current selection.
			langSpinner.setSelection(0);
	    }
		if (Global.langset.equals("English")) {
			langSpinner.setSelection(1);
	    }
		if (Global.langset.equals("Français")) {
			langSpinner.setSelection(2);
	    }
		langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// langtemp is captured once, when the listener is created.
			String langtemp = Global.langset; // store the current language

		    // The spinner reports its initial selection here too. That value equals langtemp, so
		    // it triggers no restart.
		    @Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        // Get the selected Item and set accordingly
		    	Global.langset = langSpinner.getSelectedItem().toString();
				  // The comparison is with the language at screen opening. Once set, restartMain
				  // stays "Y" even if the user picks the original language again.
				  if (!langtemp.equals(Global.langset)) {
					  // If there is an actual change, zoom Main() to the default zoom
					  Global.tooltip = 1; // Zooms to default Zoom
			    	  Toast.makeText(Service.this.getBaseContext(), String.format(
			    			  Service.this.getResources().getString(R.string.langmess), Global.langset), Toast.LENGTH_SHORT).show(); /* Inform of language change */
			    	  Global.linenames = new ArrayList<>(); //reset the linenames		    	  
			    	  restartMain = "Y";
				  }
			      
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Implemented to satisfy warning, but not using.
			}
		});
		
	}// onCreate() - called when the activity starts
	
	@Override
	protected void onStart() {
		super.onStart();

	    final WebView browser = (WebView) findViewById(R.id.webview);
		final WebView mapWV = (WebView) findViewById(R.id.mapview);
		final RelativeLayout settingsRL = (RelativeLayout) findViewById(R.id.RLsettings);
	    
	    // Enable WebViewClient so that links load other html in the same webview.
	    browser.setWebViewClient(new WebViewClient());

		// JavaScript is turned on only for the map view, whose page places the station's marker.
		mapWV.getSettings().setJavaScriptEnabled(true);

		// Global.webservice picks the visible pane: "settings" shows the toggles, "terms" shows
		// the EULA, "tflSmap" the map. Any other value leaves all three panes as the layout sets them.
		if(Global.webservice.equals("settings")) {
			setTitle(getResources().getString(R.string.ServTitleSettings));
			mapWV.setVisibility(View.GONE);
			browser.setVisibility(View.GONE);
			settingsRL.setVisibility(View.VISIBLE);
		
			ToggleButton tb1 = (ToggleButton) findViewById(R.id.toggleVibration);
			ToggleButton tb2 = (ToggleButton) findViewById(R.id.toggleToast);
			ToggleButton tb3 = (ToggleButton) findViewById(R.id.toggleStnSearch);
			// setChecked does not fire the toggle click handlers, so filling in the buttons does
			// not set restartMain.
			if(Global.toggleVibration.equals("ON")) {
				tb1.setChecked(true);
			} else {
				tb1.setChecked(false);
			}
			if(Global.toggleToast.equals("ON")) {
				tb2.setChecked(true);
			} else {
				tb2.setChecked(false);
			}
			if(Global.toggleEnhStationSearch.equals("E")) {
				tb3.setChecked(true);
			} else {
				tb3.setChecked(false);
			}
			
		}
		if(Global.webservice.equals("terms")) {
			setTitle(getResources().getString(R.string.ServTitleTerms));
			browser.setVisibility(View.VISIBLE);
			mapWV.setVisibility(View.GONE);
			settingsRL.setVisibility(View.GONE);
			// Terms page from the assets directory
			browser.loadUrl("file:///android_asset/eula.html");

		}
		if(Global.webservice.equals("tflSmap")) {
			setTitle(getResources().getString(R.string.map));
			mapWV.setVisibility(View.VISIBLE);
			browser.setVisibility(View.GONE);
			settingsRL.setVisibility(View.GONE);
			// Map page from the assets directory, marking the source and destination positions
			mapWV.loadUrl("file:///android_asset/smap.html?sx=" + Global.tmpsx + "&sy=" + Global.tmpsy
					+ "&dx=" + Global.tmpdx + "&dy=" + Global.tmpdy);
		}
	}
	/**
	 * This is a public method taking a View so a layout can call it as a click handler.
	 */
	public void changeTheme(View view) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.changeTheme));

		// The item order (light, dark, default) must match cases 0, 1 and 2 below.
		builder.setItems(new CharSequence[]
				{getResources().getString(R.string.themeLight),
				 getResources().getString(R.string.themeDark),
				 getResources().getString(R.string.themeDef)},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						switch (which) {
							case 0:
								// apply() saves asynchronously. recreate() then rebuilds this
								// screen with the new night mode.
								defaultSettings.edit().putString("theme", "light").apply();
								themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
								recreate();
								break;
							case 1:
								defaultSettings.edit().putString("theme", "dark").apply();
								themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
								recreate();
								break;
							case 2:
								//remove the preference to get the default theme
								defaultSettings.edit().remove("theme").apply();
								themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
								recreate();
								break;
						}
					}
				});
		builder.show();
	}

	/**
	 * The toggle handlers change only Global. onPause writes the values to the database.
	 */
	public void toggleVibration(View view) {
		boolean on = ((ToggleButton) view).isChecked();	
	    if (on) {
	    	Global.toggleVibration = "ON";
	    } else {
	    	Global.toggleVibration = "OFF";
	    }	  
	}

	public void toggleToast(View view) {
		boolean on = ((ToggleButton) view).isChecked();	
	    if (on) {
	    	Global.toggleToast = "ON";
	    } else {
	    	Global.toggleToast = "OFF";
	    }	  
	}
	
	public void toggleStnSearch(View view) {
		boolean on = ((ToggleButton) view).isChecked();	
	    if (on) {
	    	Global.toggleEnhStationSearch = "E";
	    } else {
	    	Global.toggleEnhStationSearch = "S";
	    }
	    // And restart the Main() activity.
	    restartMain = "Y";
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Settings are saved on every pause, but only in settings mode. The terms pane never
		// writes.
		if(Global.webservice.equals("settings")) {
			try {
				db.openDataBase();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			// Set toggle values for this device into DB
			db.saveUserSettings();
			db.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true; // true if the menu is to be displayed, false it is does not.
	}
	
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("restartMain", restartMain);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only when the user leaves this screen for good (back or up), not when it goes to the
		// background or is recreated. FLAG_ACTIVITY_CLEAR_TOP closes the activities above Main
		// when an instance of Main is already in the task.
		if (restartMain.equals("Y") && isFinishing()) {
			Intent mainActivity = new Intent(getApplicationContext(), Main.class);
			mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(mainActivity);
		}
	}

} // Service class
