/*
 * Drives the station-picking home screen. It restores the saved theme, language and station names,
 * fills two spinners from a shared station list, and shows line badges and a zone label for
 * whichever source or destination is chosen. Nearly all state passes through static fields on
 * Global, which the DBOps helper reads and fills between openDataBase and close calls that wrap
 * each query. Stations can come from the spinners, an autocomplete box, the nearest
 * network-located station, or the LineDetails screen when enhanced search is on. The search button
 * checks both ends, stores the result limit and route options in Global and opens RouteList, while
 * lifecycle methods persist names, counters and settings.
 */
package com.norlarix.parismetro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds view references and a few per-instance flags, but the chosen stations, sort and filter
 * options live in Global, where other screens can read and change them; onStart re-applies
 * Global.sname and Global.dname to the spinners for that reason.
 */
public class Main extends AppCompatActivity {

	/**
	 * Source-side badges for line codes starting with "q" to "u"; like the sL fields declared at
	 * the end, they are hidden whenever a new source is chosen, and only the matching ones are
	 * shown again.
	 */
	TextView sRA, sRB, sRC, sRD, sRE;
	/**
	 * Shows "Zone " plus Global.szone after a source is chosen, and stays hidden when that value
	 * is empty.
	 */
	TextView szone;
	TextView dzone;
	
	/**
	 * Both spinners share spinneradapter, so one getPosition lookup gives a valid index for either
	 * of them.
	 */
	Spinner sourspinner;
	Spinner destspinner;


	ImageButton sourceButton;
	ImageButton destinationButton;

	ArrayAdapter<String> spinneradapter;
	/**
	 * Second adapter over the same Global.stations list, used only by typeSearch, so filtering the
	 * typed text does not change the list the spinners show.
	 */
	ArrayAdapter<String> autocompadapter;

	/**
	 * Hidden until typeSource or typeDestination shows it, and hidden again after a pick or any
	 * spinner selection.
	 */
	AutoCompleteTextView typeSearch;
	
	/**
	 * Both start empty, so an autocomplete pick made before either type button is pressed moves no
	 * spinner.
	 */
	String typeSour = "";
	String typeDest = "";
	/**
	 * Geo URI built by a long press on a location button and read by stationMap; a latitude of
	 * "1.5" and longitude of "2.5" give "geo:1.5,2.5".
	 */
	String mapS = "";
	
	Vibrator v;
	/**
	 * Refreshed from cm right before each network check, so a value from an earlier call is not
	 * what gets tested.
	 */
	NetworkInfo ni;
	ConnectivityManager cm;

	LocationManager locationManager;
	/**
	 * Removes itself from locationManager after the first location update or when the provider is
	 * disabled; the update it receives is not stored, as nearbyStation only reads
	 * getLastKnownLocation.
	 */
	LocationListener locLis;
	
	/**
	 * Tooltip images; showTooltips makes at most one of them visible per call, and dismissTooltips
	 * hides all six.
	 */
	ImageView sourceButtontt;
	ImageView sourceTypett;
	ImageView destinationButtontt;
	ImageView destinationTypett;
	ImageView menutt;
	ImageView filtertt;

	/**
	 * The private "localPreferences" file, holding the theme, saved station names, the first-run
	 * flag and the search and sunset counters.
	 */
	SharedPreferences defaultSettings;
	InputMethodManager imm;
	/**
	 * Null until a lookup returns a location; getLastKnownLocation itself can return null when the
	 * provider has none yet, which leads to the not-available toast.
	 */
	Location lastKnownLocation;
	
	ProgressBar pb;
	String manufacturer;
	/**
	 * Installer package name, set in onStart and replaced by "not found" when the platform returns
	 * null, so the menu's contains checks always get a string.
	 */
	String installSource;
	int androidVers;

	/**
	 * Searches counted since the last review request; incremented by searchButton, stored in
	 * onPause and re-read in onCreate, onStart and onResume.
	 */
	int searchCounter = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The theme is read first. An empty or missing value leaves the night mode as it is,
		// "dark" and "light" force it, and any other non-empty value follows the system setting.
		defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);
		String theme = defaultSettings.getString("theme", "");

		if (theme != null && !theme.equals("")) {
			switch (theme) {
				case "dark":
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					break;
				case "light":
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					break;
				default:
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
					break;
			}
		}

		// Starts from the stored count, with the field's 0 as the fallback on a first run.
		searchCounter  = defaultSettings.getInt("searchCounter", searchCounter);
        
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// The database is created before it is opened; both failures are only printed, so setup
		// continues past them.
		try {
			db.createDataBase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Runs before the locale block below, which reads Global.langset.
		db.getUserSettings();

		Locale myLocale = Locale.getDefault();
		// "Default" keeps the device locale, "Français" selects French and any other value selects
		// English; the chosen locale then becomes the JVM default as well.
		if (!Global.langset.equals("Default")) {
			if (Global.langset.equals("Français")) {
				myLocale = new Locale("fr");
			} else {
				myLocale = new Locale("en");
			}
		}

		Locale.setDefault(myLocale);

		// Applied before setContentView so the layout inflates with strings from the chosen
		// language.
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		// Language code of the locale just set, for example "fr" when langset is "Français".
		Global.language = Locale.getDefault().getLanguage();

		setContentView(R.layout.main);
		// Must follow setContentView, because setColour looks up views in the inflated layout.
		setColour();

		// The inclusion list is fetched only when it is absent or empty, so a list still held in
		// Global is reused.
		if ((Global.lineinclusion == null) || (Global.lineinclusion.size() <= 0)) {
			db.fetchLineInclusion();
		}


		// The caller name is cleared before loading line details, so the first
		// enhancedStationSearch afterwards clears and rebuilds the list instead of taking this one
		// for its own.
		Global.lineDetailsCallingActivity = "";
        db.lineDetails();

		// Both adapters wrap the same Global.stations list; positions from spinneradapter are the
		// ones stored in Global.sspinnerpos and Global.dspinnerpos.
		spinneradapter = new ArrayAdapter<String>(this,
				R.layout.list_item, Global.stations);
		autocompadapter = new ArrayAdapter<String>(this,
				R.layout.list_item, Global.stations);

		sourspinner = (Spinner) findViewById(R.id.sourceval);
		destspinner = (Spinner) findViewById(R.id.destinationval);
		typeSearch = (AutoCompleteTextView) findViewById(R.id.typeSearch);

		sourspinner.setAdapter(spinneradapter);
		destspinner.setAdapter(spinneradapter);
		
		sourceButtontt = (ImageView) findViewById(R.id.sourceButtontt);
		sourceTypett = (ImageView) findViewById(R.id.sourceTypett);
		destinationButtontt = (ImageView) findViewById(R.id.destinationButtontt);
		destinationTypett = (ImageView) findViewById(R.id.destinationTypett);
		menutt = (ImageView) findViewById(R.id.menutt);
		filtertt = (ImageView) findViewById(R.id.filtertt);
		
		// A saved name is restored only when Global holds an empty value or "select", so a name
		// already set in this process wins over the stored one; onStart later moves the spinners
		// to these names.
		if (Global.sname.equals("") || Global.sname.equals("select")) {
			String searchStn = defaultSettings.getString("sname", "");
			if (searchStn != null && (!searchStn.equals(""))) {
				Global.sname = searchStn;
			}
		}
		
		if (Global.dname.equals("") || Global.dname.equals("select")) {
			String searchDStn = defaultSettings.getString("dname", "");
			if (searchDStn != null && (!searchDStn.equals(""))) {
				Global.dname = searchDStn;
			}
		}

		typeSearch.setAdapter(autocompadapter);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Matches the picked text exactly against the spinner list; getPosition returns -1 when
		// there is no match, which leaves both spinners unchanged. Selecting a position fires that
		// spinner's own listener, which does the database lookup.
		typeSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String selectedString = typeSearch.getText().toString();
				int spinnerPosition = spinneradapter.getPosition(selectedString);

				if (typeSour.equals("X")) {
					if (spinnerPosition >= 0) {
						sourspinner.setSelection(spinnerPosition);
					}
				}

				if (typeDest.equals("X")) {
					if (spinnerPosition >= 0) {
						destspinner.setSelection(spinnerPosition);
					}
				}

				// The box and keyboard are hidden whether or not a match was found.
				typeSearch.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(
						typeSearch.getWindowToken(), 0);
			}
		});

		// Closed once the setup queries are done; each later query reopens the helper and closes
		// it right after.
		db.close();
		
		// Binds both sets of line badges and zone labels, which the spinner listeners below use,
		// so this must run in onCreate before any selection event arrives.
		sL1 = (TextView) this.findViewById(R.id.sL1);
		sL2 = (TextView) this.findViewById(R.id.sL2);
		sL3 = (TextView) this.findViewById(R.id.sL3);
		sL3b = (TextView) this.findViewById(R.id.sL3b);
		sL4 = (TextView) this.findViewById(R.id.sL4);
		sL5 = (TextView) this.findViewById(R.id.sL5);
		sL6 = (TextView) this.findViewById(R.id.sL6);
		sL7 = (TextView) this.findViewById(R.id.sL7);
		sL7b = (TextView) this.findViewById(R.id.sL7b);
		sL8 = (TextView) this.findViewById(R.id.sL8);
		sL9 = (TextView) this.findViewById(R.id.sL9);
		sL10 = (TextView) this.findViewById(R.id.sL10);
		sL11 = (TextView) this.findViewById(R.id.sL11);
		sL12 = (TextView) this.findViewById(R.id.sL12);
		sL13 = (TextView) this.findViewById(R.id.sL13);
		sL14 = (TextView) this.findViewById(R.id.sL14);
		sRA = (TextView) this.findViewById(R.id.sRA);
		sRB = (TextView) this.findViewById(R.id.sRB);
		sRC = (TextView) this.findViewById(R.id.sRC);
		sRD = (TextView) this.findViewById(R.id.sRD);
		sRE = (TextView) this.findViewById(R.id.sRE);
		sOV = (TextView) this.findViewById(R.id.sOV);
		szone = (TextView) this.findViewById(R.id.szone);
		
		dL1 = (TextView) this.findViewById(R.id.dL1);
		dL2 = (TextView) this.findViewById(R.id.dL2);
		dL3 = (TextView) this.findViewById(R.id.dL3);
		dL3b = (TextView) this.findViewById(R.id.dL3b);
		dL4 = (TextView) this.findViewById(R.id.dL4);
		dL5 = (TextView) this.findViewById(R.id.dL5);
		dL6 = (TextView) this.findViewById(R.id.dL6);
		dL7 = (TextView) this.findViewById(R.id.dL7);
		dL7b = (TextView) this.findViewById(R.id.dL7b);
		dL8 = (TextView) this.findViewById(R.id.dL8);
		dL9 = (TextView) this.findViewById(R.id.dL9);
		dL10 = (TextView) this.findViewById(R.id.dL10);
		dL11 = (TextView) this.findViewById(R.id.dL11);
		dL12 = (TextView) this.findViewById(R.id.dL12);
		dL13 = (TextView) this.findViewById(R.id.dL13);
		dL14 = (TextView) this.findViewById(R.id.dL14);
		dRA = (TextView) this.findViewById(R.id.dRA);
		dRB = (TextView) this.findViewById(R.id.dRB);
		dRC = (TextView) this.findViewById(R.id.dRC);
		dRD = (TextView) this.findViewById(R.id.dRD);
		dRE = (TextView) this.findViewById(R.id.dRE);
		dOV = (TextView) this.findViewById(R.id.dOV);
		dzone = (TextView) this.findViewById(R.id.dzone);
		
		sourspinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
					
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int sspinnerpos, long arg3) {
						// All badges and the zone label are hidden first, so those of the previous
						// station do not stay on screen when the new one has fewer lines.
						sL1.setVisibility(View.GONE);
						sL2.setVisibility(View.GONE);
						sL3.setVisibility(View.GONE);
						sL3b.setVisibility(View.GONE);
						sL4.setVisibility(View.GONE);
						sL5.setVisibility(View.GONE);
						sL6.setVisibility(View.GONE);
						sL7.setVisibility(View.GONE);
						sL7b.setVisibility(View.GONE);
						sL8.setVisibility(View.GONE);
						sL9.setVisibility(View.GONE);
						sL10.setVisibility(View.GONE);
						sL11.setVisibility(View.GONE);
						sL12.setVisibility(View.GONE);
						sL13.setVisibility(View.GONE);
						sL14.setVisibility(View.GONE);
						sRA.setVisibility(View.GONE);
						sRB.setVisibility(View.GONE);
						sRC.setVisibility(View.GONE);
						sRD.setVisibility(View.GONE);
						sRE.setVisibility(View.GONE);
						sOV.setVisibility(View.GONE);
						szone.setVisibility(View.GONE);
						
						// Any selection also closes the autocomplete box and the keyboard.
						typeSearch.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);
						
						// The "select" entry leaves Global unchanged, so after the hiding above no
						// badge or zone is shown for it.
						String ssname = sourspinner.getSelectedItem()
								.toString();

						if (!ssname.equals("select")) {
	                        // getting values of selected item.
							Global.spinner = "S";
							// Side flag, name and position are written to Global before
							// spinnerStationSelect, which takes no arguments; its results are then
							// read from Global.sline and Global.szone.
							Global.sname = ssname;
	                        Global.sspinnerpos = sspinnerpos;

							try {
								db.openDataBase();
							} catch (SQLException e) {
								e.printStackTrace();
							}
	                        db.spinnerStationSelect();
	                       	db.close();

	                        // Each non-empty entry's first character picks a badge: 'a' to 'p' map
	                        // to sL1 through sL14 including sL3b and sL7b, 'q' to 'u' to sRA
	                        // through sRE, and 'v' to sOV. Entries "h1" and "h2" both map to 'h',
	                        // so sL7 is simply shown once; empty entries are skipped so substring
	                        // does not throw.
	                        if (Global.sline != null) {
	                            int s = Global.sline.size();
	                            if (s != 0) {
	                                for (int i=0; i<s; i++ ){
	                                    if ((Global.sline.get(i).length() != 0) ) {
	                                        String line = Global.sline.get(i).substring(0,1);
                                            if (line.equals("a")) {
                                                sL1.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("b")) {
                                                sL2.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("c")) {
                                                sL3.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("d")) {
                                                sL3b.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("e")) {
                                                sL4.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("f")) {
                                                sL5.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("g")) {
                                                sL6.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("h")) {
                                                sL7.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("i")) {
                                                sL7b.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("j")) {
                                                sL8.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("k")) {
                                                sL9.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("l")) {
                                                sL10.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("m")) {
                                                sL11.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("n")) {
                                                sL12.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("o")) {
                                                sL13.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("p")) {
                                                sL14.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("q")) {
                                                sRA.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("r")) {
                                                sRB.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("s")) {
                                                sRC.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("t")) {
                                                sRD.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("u")) {
                                                sRE.setVisibility(View.VISIBLE);
                                            }
                                            if (line.equals("v")) {
                                                sOV.setVisibility(View.VISIBLE);
                                            }
	                                        }
	                                    }
	                                }
	                            }
	                        // Global.szone must be non-null here; an empty value keeps the label
	                        // hidden, otherwise a zone of "3" reads "Zone 3".
	                        if (!Global.szone.equals("")) {
	                            szone.setVisibility(View.VISIBLE);
	                            szone.setText("Zone " + Global.szone);
	                        }
	                        // A chosen station also hides whichever tooltip this start showed.
	                        dismissTooltips();
						}
					} 
				});

		// Mirrors the source listener, using the d badges, Global.dline, Global.dzone and the side
		// flag "D".
		destspinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
					
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int dspinnerpos, long arg3) {
						// Everything is hidden before the matches are shown, as on the source
						// side.
						dL1.setVisibility(View.GONE);
						dL2.setVisibility(View.GONE);
						dL3.setVisibility(View.GONE);
						dL3b.setVisibility(View.GONE);
						dL4.setVisibility(View.GONE);
						dL5.setVisibility(View.GONE);
						dL6.setVisibility(View.GONE);
						dL7.setVisibility(View.GONE);
						dL7b.setVisibility(View.GONE);
						dL8.setVisibility(View.GONE);
						dL9.setVisibility(View.GONE);
						dL10.setVisibility(View.GONE);
						dL11.setVisibility(View.GONE);
						dL12.setVisibility(View.GONE);
						dL13.setVisibility(View.GONE);
						dL14.setVisibility(View.GONE);
						dRA.setVisibility(View.GONE);
						dRB.setVisibility(View.GONE);
						dRC.setVisibility(View.GONE);
						dRD.setVisibility(View.GONE);
						dRE.setVisibility(View.GONE);
						dOV.setVisibility(View.GONE);
						dzone.setVisibility(View.GONE);
						typeSearch.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(typeSearch.getWindowToken(), 0);
						
						String dsname = destspinner.getSelectedItem()
								.toString();

						if (!dsname.equals("select")) {
							// getting values of selected item.
							Global.spinner = "D";
							// Name and position go into Global before spinnerStationSelect runs;
							// its results are read back from Global.dline and Global.dzone.
							Global.dname  =dsname;
	                        Global.dspinnerpos = dspinnerpos;
							
							try {
								db.openDataBase();
							} catch (SQLException e) {
								e.printStackTrace();
							}

							db.spinnerStationSelect();
							db.close();
							
	                        if (Global.dline != null) {
	                            int s = Global.dline.size();
	                            if (s != 0) {
	                                for (int i=0; i<s; i++ ){
	                                    // Same first-character mapping as on the source side,
	                                    // applied to the d badges.
	                                    if ((Global.dline.get(i).length() != 0) ) {
	                                        String line = Global.dline.get(i).substring(0,1);
		                                        if (line.equals("a")) {
		                                            dL1.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("b")) {
		                                            dL2.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("c")) {
		                                            dL3.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("d")) {
		                                            dL3b.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("e")) {
		                                            dL4.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("f")) {
		                                            dL5.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("g")) {
		                                            dL6.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("h")) {
		                                            dL7.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("i")) {
		                                            dL7b.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("j")) {
		                                            dL8.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("k")) {
		                                            dL9.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("l")) {
		                                            dL10.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("m")) {
		                                            dL11.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("n")) {
		                                            dL12.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("o")) {
		                                            dL13.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("p")) {
		                                            dL14.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("q")) {
		                                            dRA.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("r")) {
		                                            dRB.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("s")) {
		                                            dRC.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("t")) {
		                                            dRD.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("u")) {
		                                            dRE.setVisibility(View.VISIBLE);
		                                        }
		                                        if (line.equals("v")) {
		                                            dOV.setVisibility(View.VISIBLE);
		                                        }
	                                        }
	                                    }
	                                }
	                            }
                            // An empty destination zone keeps its label hidden.
                            if (!Global.dzone.equals("")) {
                                dzone.setVisibility(View.VISIBLE);
                                dzone.setText("Zone " + Global.dzone);
                            }
                            dismissTooltips();
						}
					} 
				});
		
		
		
		// Asked for on every create while not granted; the answer is not waited for, because each
		// location use re-checks the permission itself.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                0);
		}
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locLis = new LocationListener() {
	       public void onLocationChanged(Location location) {
	    	   if (Global.log == 1) {
	    		   Log.i(getClass().getSimpleName(),"Inside onLocation Changed - New loc found");
	    	   }
	    	   // Unregistering here makes each request from onStart deliver at most one update.
	    	   locationManager.removeUpdates(this);
	       }

		   public void onStatusChanged(String provider, int status, Bundle extras) {}

		   public void onProviderEnabled(String provider) {}

		   // A disabled provider also ends the request; onStart asks again on the next start if it
		   // has been enabled.
		   public void onProviderDisabled(String provider) {
	    	   locationManager.removeUpdates(this);
		   }
	    };
				
		// A short press fills the source with the nearest station; a long press opens the current
		// source station on a map.
		sourceButton = (ImageButton) findViewById(R.id.sourceButton);
	    sourceButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	nearbySource();
	        }
	    });
	    sourceButton.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View arg0) {
	        	// The map needs both coordinates of the source station; with either one empty the
	        	// long press does nothing.
	        	if ((!Global.slat.equals("")) && (!Global.slon.equals(""))){
	        		mapS = "geo:" + Global.slat + "," + Global.slon;
	        		stationMap();
	        	}
	        	// Returning true consumes the long press, so the short-press handler does not run
	        	// as well.
	        	return true;
	        }
	    });
	    destinationButton = (ImageButton) findViewById(R.id.destinationButton);
	    destinationButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	nearbyDestination();
	        }
	    });
	    destinationButton.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View arg0) {
	        	// Same check for the destination coordinates before building the geo URI.
	        	if ((!Global.dlat.equals("")) && (!Global.dlon.equals(""))){
	        		mapS = "geo:" + Global.dlat + "," + Global.dlon;
	        		stationMap();
	        	}
	        	return true;
	        }
	    });
		
		// Each radio button is checked only when its Global flag is "Y"; onRadioButtonClicked
		// keeps the two flags opposite.
		RadioButton stops = (RadioButton) findViewById(R.id.byStops); 
		if (Global.sortByStops.equals("Y")) {
			stops.setChecked(true);
		}
		
		RadioButton changes = (RadioButton) findViewById(R.id.byChanges); 
		if (Global.sortByChanges.equals("Y")) {
			changes.setChecked(true);
		}

		// The checkbox mirrors Global.includeRER here, and searchButton writes its state back.
		CheckBox incRERs = (CheckBox) findViewById(R.id.rerRoutes); 
		if ((Global.includeRER.equals("Y"))) {
			incRERs.setChecked(true);
		} else {
			incRERs.setChecked(false);
		}

		// With enhanced search on, touching either spinner opens LineDetails instead of the
		// dropdown. Returning true consumes every touch event so the dropdown never opens, and
		// acting only on ACTION_DOWN launches the screen once per gesture.
		if (Global.toggleEnhStationSearch.equals("E")) {
			sourspinner.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								Global.spinner = "S";
								enhancedStationSearch();
							}
							return true;
						}
					});
			destspinner.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								Global.spinner = "D";
								enhancedStationSearch();
							}
							return true;
						}
					});
		}

		// Counts this launch toward the periodic notice.
		sunsetNotice();

	}
    
	/**
	 * Reuses the station list built by an earlier call from this path: any other caller's list is
	 * cleared first, and the query runs only when the list is empty. A second spinner touch, for
	 * example, finds the caller already set to "MainSpinnerTouch" and a filled list, so no query
	 * runs.
	 */
	protected void enhancedStationSearch() {
		if (!Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
			Global.stnlineslist.clear();
		}

		Global.lineDetailsCallingActivity = "MainSpinnerTouch";
		Global.ascdesc = "ASC";

		if (Global.stnlineslist.size()  == 0) {
			try {
				db.openDataBase();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.lineDetails();
			db.close();
		}

		Intent intent = new Intent(this, LineDetails.class);
		this.startActivity(intent);
	}

	/**
	 * Looks up the nearest station into Global.nearbystation and selects it in the source spinner;
	 * setSelection fires the source listener, which loads its lines and zone. A name missing from
	 * the list still vibrates and shows the toast, but leaves the spinner where it was.
	 */
	public void nearbySource() {
		nearbyStation();
		if (!Global.nearbystation.equals("")) {
			int spinnerPosition = spinneradapter.getPosition(Global.nearbystation);
			if (spinnerPosition >= 0) {
				sourspinner.setSelection(spinnerPosition);
				Global.sspinnerpos = spinnerPosition;
			}
			
			if (Global.toggleVibration.equals("ON")) {
				v.vibrate(50);
			}			
			Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbySource),Global.nearbystation), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same steps as nearbySource, applied to the destination spinner and Global.dspinnerpos.
	 */
	public void nearbyDestination() {
		nearbyStation();
		if (!Global.nearbystation.equals("")) {
			int spinnerPosition = spinneradapter.getPosition(Global.nearbystation);
			if (spinnerPosition >= 0) {
				destspinner.setSelection(spinnerPosition);
				Global.dspinnerpos = spinnerPosition;
			}

			if (Global.toggleVibration.equals("ON")) {
				v.vibrate(50);
			}
			Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.MainNearbyDest),Global.nearbystation), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Global.lastKnownLat and lastKnownLon are filled, and searchStationNearby is called, only
	 * when a last known network location exists; otherwise a toast is shown. Global.nearbystation
	 * is cleared first; callers then read it and act only when it is non-empty. Without
	 * permission, the field keeps whatever an earlier call stored.
	 */
	public void nearbyStation() {
		Global.nearbystation = "";
        // The permission is checked on each call since it can be revoked while the app runs; a
        // SecurityException still ends in a toast rather than a crash.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                Toast.makeText(getBaseContext(),getResources().getString(R.string.permitlocation), Toast.LENGTH_SHORT).show();
            }
        }
		
		if (lastKnownLocation != null) {
			Global.lastKnownLat = lastKnownLocation.getLatitude();
			Global.lastKnownLon = lastKnownLocation.getLongitude();
			
			try {
				db.openDataBase();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.searchStationNearby();
			db.close();
		} 		
		else {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.MainGeoNotAvailable), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Swaps the selections through the Global names: with source "P" and destination "Q",
	 * Global.sname becomes "Q" and Global.dname "P". The old source is cached first because
	 * Global.sname is overwritten before it would be read; each setSelection then fires its
	 * spinner listener, which reloads lines and zone.
	 */
	public void swapButton(View view) {
		sourspinner = (Spinner) findViewById(R.id.sourceval); 
		destspinner = (Spinner) findViewById(R.id.destinationval);
		
		String cache = sourspinner.getSelectedItem().toString();
		
		Global.sname = destspinner.getSelectedItem().toString();
		Global.dname = cache;
		
		// A name not found gives -1 and leaves that spinner where it was, while Global already
		// holds the swapped name.
		int SspinnerPosition = spinneradapter.getPosition(Global.sname);
		//set the default according to value
		if (SspinnerPosition >=0 ) {
			sourspinner.setSelection(SspinnerPosition);
	        Global.sspinnerpos = SspinnerPosition;
		}
		
		int DspinnerPosition = spinneradapter.getPosition(Global.dname);
		//set the default according to value
		if (DspinnerPosition >= 0) {
			destspinner.setSelection(DspinnerPosition);
	        Global.dspinnerpos = DspinnerPosition;
		}
		
	}
	
	/**
	 * Only one of typeSour and typeDest is "X" at a time, so the autocomplete click updates just
	 * the requested spinner.
	 */
	public void typeSource(View view) {
		dismissTooltips();

		// Enhanced search sends the pick through LineDetails with side flag "S" instead of using
		// the typing box.
		if (Global.toggleEnhStationSearch.equals("E")) {
			Global.spinner = "S";
			enhancedStationSearch();

		} else {
			typeSour = "X";
			typeDest = "";
			typeSearch.setVisibility(View.VISIBLE);
			typeSearch.setText("");
			typeSearch.setHint(getResources().getString(R.string.MainTypeS));
			imm.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Opens the typing box for the destination, or LineDetails with side flag "D" when enhanced
	 * search is on; the text is cleared so an earlier entry does not prefilter the suggestions.
	 */
	public void typeDestination(View view) {
		dismissTooltips();

		if (Global.toggleEnhStationSearch.equals("E")) {
			Global.spinner = "D";
			enhancedStationSearch();

		} else {
			typeSour = "";
			typeDest = "X";
			typeSearch.setText("");
			typeSearch.setHint(getResources().getString(R.string.MainTypeD));
			typeSearch.setVisibility(View.VISIBLE);
			imm.showSoftInput(typeSearch, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Vibrates, then requires both ends: Global.sstn and Global.dstn must be non-empty and neither
	 * spinner may show "select", otherwise only a toast appears.
	 */
	public void searchButton(View view) {
		if (Global.toggleVibration.equals("ON")) {
			v.vibrate(50);
		}

		sourspinner = this.findViewById(R.id.sourceval);
		destspinner = this.findViewById(R.id.destinationval);

		String ssn = "";
		String dsn = "";

		if (sourspinner != null) {
			ssn = sourspinner.getSelectedItem().toString();
		}
		if (destspinner != null) {
			dsn = destspinner.getSelectedItem().toString();
		}

		if ((Global.sstn.equals("")) || (Global.dstn.equals("")) || ssn.equals("select") || dsn.equals("select")) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.MainSelStations), Toast.LENGTH_SHORT).show();
		} else {

			// From the twentieth search on, every search asks for a review until a successful
			// request in inAppReview resets the counter.
			searchCounter++;
			if (searchCounter >= 20) {
				inAppReview();
			}

			sunsetNotice();

			// Shown here and hidden again in onStop, once RouteList covers this screen.
			ProgressBar pb = this.findViewById(R.id.progressBar);
			pb.setVisibility(View.VISIBLE);
			Spinner limitSpinner = this.findViewById(R.id.limitSpinner);

			// Maps the label to a limit: "upto 10" gives 10, "upto 20" gives 20 and "all" gives
			// 200; any other label leaves Global.limit unchanged.
			String slval = limitSpinner.getSelectedItem().toString();

			if (slval.equals("upto 10")) {
				Global.limit = 10;
			}
			if (slval.equals("upto 20")) {
				Global.limit = 20;
			}
			if (slval.equals("all")) {
				Global.limit = 200;
			}
			// The checkbox state is copied into Global.includeRER only at search time.
			CheckBox incRERs = this.findViewById(R.id.rerRoutes);
			if (incRERs.isChecked()) {
				Global.includeRER = "Y";
			} else {
				Global.includeRER = "N";
			}

			Intent intent = new Intent(this, RouteList.class);
			this.startActivity(intent);
		}
	}
	
	/**
	 * Picks the background from the current minute in twenty three-minute bands, the same colour
	 * for the layout and the scroll view. Minute 37, for instance, falls in 36 to 38 and gets
	 * L11back; each minute from 0 to 59 matches exactly one band.
	 */
	private void setColour() {
		Calendar c = Calendar.getInstance(); 
		int minute = c.get(Calendar.MINUTE); 

		RelativeLayout rl = this.findViewById(R.id.rl);		
		ScrollView scrollView = this.findViewById(R.id.scrollView1);
		
		if ((minute >=00) && (minute <=02)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L1back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L1back));
		} 
		if ((minute >=03) && (minute <=05)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L2back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L2back));
		}
		if ((minute >=06) && (minute <=8)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L3back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L3back));
		}
		if ((minute >=9) && (minute <=11)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L3bback));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L3bback));
		}
		if ((minute >=12) && (minute <=14)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L4back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L4back));
		}
		if ((minute >=15) && (minute <=17)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L5back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L5back));
		}
		if ((minute >=18) && (minute <=20)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L6back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L6back));
		}
		if ((minute >=21) && (minute <=23)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L7back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L7back));
		}
		if ((minute >=24) && (minute <=26)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L7bback));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L7bback));
		}
		if ((minute >=27) && (minute <=29)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L8back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L8back));
		}
		if ((minute >=30) && (minute <=32)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L9back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L9back));
		}
		if ((minute >=33) && (minute <=35)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L10back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L10back));
		}
		if ((minute >=36) && (minute <=38)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L11back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L11back));
		}
		if ((minute >=39) && (minute <=41)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L12back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L12back));
		}
		if ((minute >=42) && (minute <=44)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L13back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L13back));
		}
		if ((minute >=45) && (minute <=47)) {
			rl.setBackgroundColor(getResources().getColor(R.color.L14back));
			scrollView.setBackgroundColor(getResources().getColor(R.color.L14back));
		}
		if ((minute >=48) && (minute <=50)) {
			rl.setBackgroundColor(getResources().getColor(R.color.RAback));
			scrollView.setBackgroundColor(getResources().getColor(R.color.RAback));
		}
		if ((minute >=51) && (minute <=53)) {
			rl.setBackgroundColor(getResources().getColor(R.color.RBback));
			scrollView.setBackgroundColor(getResources().getColor(R.color.RBback));
		}
		if ((minute >=54) && (minute <=56)) {
			rl.setBackgroundColor(getResources().getColor(R.color.RCback));
			scrollView.setBackgroundColor(getResources().getColor(R.color.RCback));
		}
		if ((minute >=57) && (minute <=59)) {
			rl.setBackgroundColor(getResources().getColor(R.color.RDback));
			scrollView.setBackgroundColor(getResources().getColor(R.color.RDback));
		}
	}
    
    /**
     * Shared last step of the line buttons: vibrates if enabled, counts toward the sunset notice
     * and opens LineDetails with what the caller loaded into Global.
     */
    public void lineDetCall(View view) {
        if (Global.toggleVibration.equals("ON")) {
        	v.vibrate(50);
		}

		sunsetNotice();

        Intent intent = new Intent(this, LineDetails.class);
        this.startActivity(intent);
    }


	
	/**
	 * Each line button starts a fresh station list, names "Main" as the caller, sets ascending
	 * order, loads its line code through lineDetails and then calls lineDetCall; this one loads
	 * the single code "a1".
	 */
	public void L1Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "a1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	/**
	 * Same steps as L1Button, with the code "b1".
	 */
	public void L2Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "b1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L3Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "c1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L3bButton(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "d1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L4Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "e1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L5Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "f1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L6Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "g1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L7Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Two codes, "h1" then "h2", are loaded in turn while the same fresh Global.stnlineslist
		// stays in place, with Global.line changed before each lineDetails call.
		Global.line = "h1";
		db.lineDetails();
		Global.line = "h2";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L7bButton(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "i1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L8Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "j1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L9Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "k1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L10Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Loads "l1" and then "l2" in one open database session.
		Global.line = "l1";
		db.lineDetails();
		Global.line = "l2";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L11Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "m1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L12Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "n1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L13Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Loads "o1" and then "o2" in one open database session.
		Global.line = "o1";
		db.lineDetails();
		Global.line = "o2";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void L14Button(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Global.line = "p1";
		db.lineDetails();
		db.close();
		
		lineDetCall(view);

	}

	public void RAButton(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Six codes, "q1" to "q6", are loaded in order before the helper is closed.
		Global.line = "q1";
		db.lineDetails();
		Global.line = "q2";
		db.lineDetails();
		Global.line = "q3";
		db.lineDetails();
		Global.line = "q4";
		db.lineDetails();
		Global.line = "q5";
		db.lineDetails();
		Global.line = "q6";
		db.lineDetails();
		db.close();

		lineDetCall(view);

	}
	
	public void RBButton(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Four codes, "r1" to "r4", are loaded in order.
		Global.line = "r1";
		db.lineDetails();
		Global.line = "r2";
		db.lineDetails();
		Global.line = "r3";
		db.lineDetails();
		Global.line = "r4";
		db.lineDetails();
		db.close();

		lineDetCall(view);

	}

	public void RCButton(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Twelve codes, "s1" to "s12", are loaded in order within one open session.
		Global.line = "s1";
		db.lineDetails();
		Global.line = "s2";
		db.lineDetails();
		Global.line = "s3";
		db.lineDetails();
		Global.line = "s4";
		db.lineDetails();
		Global.line = "s5";
		db.lineDetails();
		Global.line = "s6";
		db.lineDetails();
		Global.line = "s7";
		db.lineDetails();
		Global.line = "s8";
		db.lineDetails();
		Global.line = "s9";
		db.lineDetails();
		Global.line = "s10";
		db.lineDetails();
		Global.line = "s11";
		db.lineDetails();
		Global.line = "s12";
		db.lineDetails();
		db.close();

		lineDetCall(view);

	}

	public void RDButton(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Four codes, "t1" to "t4", are loaded in order.
		Global.line = "t1";
		db.lineDetails();
		Global.line = "t2";
		db.lineDetails();
		Global.line = "t3";
		db.lineDetails();
		Global.line = "t4";
		db.lineDetails();
		db.close();

		lineDetCall(view);

	}

	public void REButton(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Two codes, "u1" and "u2", are loaded in order.
		Global.line = "u1";
		db.lineDetails();
		Global.line = "u2";
		db.lineDetails();
		db.close();

		lineDetCall(view);

	}

	public void OVButton(View view) {
		Global.stnlineslist = new ArrayList<>();
		Global.lineDetailsCallingActivity = "Main";
		Global.ascdesc = "ASC";

		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Loads the single code "v1".
		Global.line = "v1";
		db.lineDetails();
		db.close();

		lineDetCall(view);

	}

	public void onStart() {
		super.onStart();

		// Re-read because onPause or the review callback may have stored a newer value since the
		// field was last set.
		searchCounter  = defaultSettings.getInt("searchCounter", searchCounter);


		// The spinners are moved back to the names in Global, which other screens can change since
		// they share it; each setSelection fires the listeners that reload badges and zones.
		if (spinneradapter != null) {
			if (!Global.sname.equals("") && !Global.sname.equals("select")) {
				int spinnerPosition = spinneradapter.getPosition(Global.sname);
				//set the default according to value
				if (spinnerPosition >=0 ) {
					sourspinner.setSelection(spinnerPosition);
					Global.sspinnerpos = spinnerPosition;
				}
			}

			if (!Global.dname.equals("") && !Global.dname.equals("select")) {
				int spinnerPosition = spinneradapter.getPosition(Global.dname);
				//set the default according to value
				if (spinnerPosition >= 0) {
					destspinner.setSelection(spinnerPosition);
					Global.dspinnerpos = spinnerPosition;
				}
			}
		}

		// Reverse of the mapping in searchButton: 10 selects item 0, 20 item 1 and 200 item 2; any
		// other value leaves the spinner alone.
		Spinner limitSpinner = this.findViewById(R.id.limitSpinner);
		if (Global.limit == 10) {
			limitSpinner.setSelection(0);
		}
		if (Global.limit == 20) {
			limitSpinner.setSelection(1);
		}
		if (Global.limit == 200) {
			limitSpinner.setSelection(2);
		}


		// Shown on each start until OK is pressed; the terms button opens the terms page without
		// clearing the flag, so the dialog returns on the next start.
		if (defaultSettings.getBoolean("isFirstRun", true)) {

			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle(getResources().getString(R.string.aboutApp));
			builder.setMessage(R.string.appinfo);
			builder.setIcon(R.mipmap.ic_launcher);

			builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) { 
	                defaultSettings.edit().putBoolean("isFirstRun", false).commit();
	                dialog.cancel(); 
	            } 
	        });

			builder.setPositiveButton(getResources().getString(R.string.ServTitleTerms),new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) { 
	        		ni = cm.getActiveNetworkInfo();

	        		termsOfUsage();
	            } 
	        });

			builder.show();
		}
		
		// Device maker and SDK level are read again on each start.
		manufacturer = Build.MANUFACTURER;
		androidVers = Build.VERSION.SDK_INT;
		
		String packageName = getApplicationInfo().packageName;
		installSource = getPackageManager().getInstallerPackageName(packageName);
		
		if (installSource == null){
			installSource = "not found";
		}
		
		// Location updates are requested only with an active network, granted permission and an
		// existing, enabled network provider; a minimum time and distance of 0 ask for the next
		// update at once, and locLis removes itself after it.
		ni = cm.getActiveNetworkInfo();

		if (ni != null) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                if  (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    if  (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        try {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locLis);
                        } catch (SecurityException ignored) {
                        }
                    }
                }
            }
        }

		// Advances the tooltip sequence by one step per start.
		showTooltips();

		ImageButton fil = (ImageButton) this.findViewById(R.id.filter);

		// The filter icon shows whether any line is excluded: geared when Global.linesExcluded has
		// entries, gear otherwise.
		if (((Global.linesExcluded != null) && (Global.linesExcluded.size() > 0))){
			fil.setImageResource(R.drawable.geared);
		} else {
			fil.setImageResource(R.drawable.gear);
		}
	}
	
	/**
	 * Opens Service with Global.webservice set to "terms"; the settings menu item opens the same
	 * screen with "settings".
	 */
	protected void termsOfUsage() {
		Global.webservice = "terms";
		Intent intent = new Intent(this, Service.class);
		this.startActivity(intent);		
	}

	/**
	 * Hides the progress bar so it is not still showing when the user comes back from RouteList,
	 * and stops the tooltips and location updates.
	 */
	public void onStop() {
	    super.onStop();		
		ProgressBar pb = this.findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		dismissTooltips();
		// onStart asks for a fix again.
		locationManager.removeUpdates(locLis);
	}
	
	public void onResume() {
	  super.onResume(); 

	  // Re-read on each resume, as in onStart.
	  searchCounter  = defaultSettings.getInt("searchCounter", searchCounter);


	}

	public void onPause() {
	  super.onPause();

	  // User settings are saved while Global.tooltip is at most maxtips plus 1, the highest value
	  // showTooltips can leave it at.
	  if (Global.tooltip <= Global.maxtips +1 ) {
		  try {
		      db.openDataBase();
		  } catch (SQLException e) {
		       e.printStackTrace();
		  }
		  db.saveUserSettings();
		  db.close();
	  }

	  if (!Global.sname.equals("") &&  !Global.sname.equals("select")) {	 
		  // Names are saved only when a real station is chosen, so "select" or an empty value
		  // never replaces a stored name; commit writes before returning.
		  defaultSettings.edit().putString("sname", Global.sname).commit();
	  }
	  if (!Global.dname.equals("") &&  !Global.dname.equals("select")) {	 
		  defaultSettings.edit().putString("dname", Global.dname).commit();
	  }

	  // apply writes in the background, so the counter is saved without blocking the pause.
	  defaultSettings.edit().putInt("searchCounter", searchCounter).apply();

	}
	
	/**
	 * Created with this activity as its context when the instance is built and reused for its
	 * whole life; each use opens and closes it, and onDestroy closes it once more.
	 */
	DBOps db = new DBOps(this);

    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
        	db.close();
        }
    }
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	/**
	 * Each handled item returns true; any other item falls through to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem i) {
		switch (i.getItemId()) {
			case R.id.aboutApp:
				
				// Same about dialog as on first run, but OK here does not touch the isFirstRun
				// flag.
				AlertDialog.Builder builder = new AlertDialog.Builder( this ); 
				builder.setTitle(getResources().getString(R.string.aboutApp));
				builder.setMessage(R.string.appinfo);
				builder.setIcon(R.mipmap.ic_launcher);
				
				builder.setNegativeButton("OK",new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int id) { 
		                dialog.cancel(); 
		            } 
		        });
				
				builder.setPositiveButton(getResources().getString(R.string.ServTitleTerms),new DialogInterface.OnClickListener() { 
			        public void onClick(DialogInterface dialog, int id) { 
			       		ni = cm.getActiveNetworkInfo();
			       		
			       		termsOfUsage();
			       } 
			   });
					
				builder.show();	
				
				return true;	
			case R.id.terms:

				ni = cm.getActiveNetworkInfo();

				termsOfUsage();
				return true;
			case R.id.settings:
				// Settings open the Service screen with Global.webservice set to "settings".
				Global.webservice = "settings";
				Intent intent = new Intent(this, Service.class);
				this.startActivity(intent);
				return true;
			case R.id.otherApps:
				
				// Starts from a store search link and replaces it when installSource names another
				// store; installSource is set in onStart, so this relies on onStart having run.
				String uri = "market://search?q=pub:ExamplePublisher";
				
				// later store checks take precedence over earlier ones
				if (installSource.contains("amazon")){
					uri = "http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.parismetro&showAll=1";
				}
				if (installSource.contains("nokia") || installSource.contains("opera") || installSource.contains("bemobi")){
					uri = "http://android.oms.apps.bemobi.com/en_gb/?vendor_id=VENDOR_ID";
				}
				if (installSource.contains("samsung")){
					uri = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID";
				}

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
				
				return true;	
			case R.id.shareApp:
				String packageName = getApplication().getPackageName();

				String googlePlayStoreUrl = "Google Play Store: https://play.google.com/store/apps/details?id=" + packageName;
				String samsungAppsUrl = "Samsung Galaxy Store: http://apps.samsung.com/appquery/appDetail.as?appId=" + packageName;
				String amazonAppsUrl = "Amazon Appstore: http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
				String itunesAppsUrl = "Apple App Store: https://apps.apple.com/app/idAPP_ID";

				// Lists all four store links; by default the first one is on top, and a matching
				// installer moves its own link to the front.
				String fullAppsUrl = "\n\n" + googlePlayStoreUrl + "\n\n" + samsungAppsUrl + "\n\n" + amazonAppsUrl + "\n\n" + itunesAppsUrl;

				if (installSource.contains("amazon")){
					fullAppsUrl = "\n\n" + amazonAppsUrl + "\n\n" + googlePlayStoreUrl + "\n\n" + samsungAppsUrl + "\n\n" + itunesAppsUrl;
				}
				if (installSource.contains("samsung")){
					fullAppsUrl = "\n\n" + samsungAppsUrl + "\n\n" + googlePlayStoreUrl + "\n\n" + amazonAppsUrl + "\n\n" + itunesAppsUrl;
				}

				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.MainMessText) + fullAppsUrl);
				share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				share.setType("text/plain");
				startActivity(share);

				return true;				
			case R.id.contactDev:

				// The subject names the store the app came from, judged by substrings of
				// installSource; the last matching check wins.
				String contactEml = "Android - " + getResources().getString(R.string.app_name);

				if (installSource.contains("amazon")){
					contactEml = "Android Amazon - " + getResources().getString(R.string.app_name);
				}
				if (installSource.contains("nokia") || installSource.contains("opera")){
					contactEml = "Android Nokia - " + getResources().getString(R.string.app_name);
				}
				if (installSource.contains("samsung")){
					contactEml = "Android Samsung - " + getResources().getString(R.string.app_name);
				}

				// Sends the mail through a chooser, with the recipient and store-specific subject
				// set above.
				Intent mail = new Intent(Intent.ACTION_SEND);
				mail.setType("plain/text");
				mail.putExtra(Intent.EXTRA_EMAIL, new String[] {"developer@contact.example"});
				mail.putExtra(Intent.EXTRA_SUBJECT, contactEml);
				startActivity(Intent.createChooser(mail, "Send mail..."));

				return true;
		}
		
		return super.onOptionsItemSelected(i);
	}
	

	/**
	 * Only a button that becomes checked writes the flags, and it always sets the other one to
	 * "N", so the two stay opposite.
	 */
	public void onRadioButtonClicked(View view) {
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    switch(view.getId()) {
        case R.id.byStops:
            if (checked) {
        		Global.sortByStops = "Y";
        		Global.sortByChanges = "N";
            } 
            break;
        case R.id.byChanges:
            if (checked) {
        		Global.sortByChanges = "Y";
        		Global.sortByStops = "N";
            } 
            break;
	    }
	}
	
	/**
	 * Opens mapS only with an active network; resolveActivity checks that some app handles the geo
	 * URI, so nothing is started when none does.
	 */
	public void stationMap() {
		ni = cm.getActiveNetworkInfo();
		if (!(ni == null) ) {
			if (Global.toggleVibration.equals("ON")) {
	        	v.vibrate(100);
			}
			
			Intent intentMap = new Intent(Intent.ACTION_VIEW); 
			Uri locationUri = Uri.parse(mapS); 
			intentMap.setData(locationUri);
			if (intentMap.resolveActivity(getPackageManager()) != null) {
				startActivity(intentMap);
			} 
		}	
		else {
			Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows one tip per call while Global.tooltip is at most maxtips, cycling through six tips
	 * three times: values 1, 7 and 13 show the source type tip, and 9 shows the destination type
	 * tip. The counter then advances, so each start shows the next tip; values above 18 within
	 * maxtips show none.
	 */
	public void showTooltips() {
		if (Global.tooltip <= Global.maxtips) {
			if (Global.tooltip==1 || Global.tooltip==7 || Global.tooltip==13){
				sourceTypett.setVisibility(View.VISIBLE);
			}
			if (Global.tooltip==2 || Global.tooltip==8 || Global.tooltip==14){
				sourceButtontt.setVisibility(View.VISIBLE);
			}
			if (Global.tooltip==3 || Global.tooltip==9 || Global.tooltip==15){
				destinationTypett.setVisibility(View.VISIBLE);
			}
			if (Global.tooltip==4 || Global.tooltip==10 || Global.tooltip==16){
				destinationButtontt.setVisibility(View.VISIBLE);
			}
			if (Global.tooltip==5 || Global.tooltip==11 || Global.tooltip==17){
				menutt.setVisibility(View.VISIBLE);
			}
			if (Global.tooltip==6 || Global.tooltip==12 || Global.tooltip==18){
				filtertt.setVisibility(View.VISIBLE);
			}
			Global.tooltip++;
		} 
	}
	
	/**
	 * Hides all six tips; called on any station pick, type button press and in onStop.
	 */
	public void dismissTooltips() {
		sourceButtontt.setVisibility(View.GONE);
		sourceTypett.setVisibility(View.GONE);
		destinationButtontt.setVisibility(View.GONE);
		destinationTypett.setVisibility(View.GONE);
		menutt.setVisibility(View.GONE);
		filtertt.setVisibility(View.GONE);
	}
	
	/**
	 * Marks "Main" as the caller before opening FilterLines.
	 */
	public void filterLines(View view) {
		Global.FilterLineCallingActivity = "Main";
		Intent intent = new Intent(this, FilterLines.class);		
		this.startActivity(intent);
	}

	/**
	 * searchCounter is reset in the asynchronous callback, and only when requesting the review
	 * info succeeds. The reset is stored at once, as onPause may already have stored the old
	 * count that onStart reads back. The outcome of the launched flow is not used.
	 */
	public void inAppReview() {
		// A new manager is created on each call, and the request runs asynchronously, so
		// searchButton goes on to RouteList without waiting for it.
		ReviewManager manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// We can get the ReviewInfo object
				searchCounter = 0;
				defaultSettings.edit().putInt("searchCounter", searchCounter).apply();
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
				flow.addOnCompleteListener(t -> {
					// Nothing to do once the review flow has finished.
				});
			}
		});
	}

	/**
	 * Counts calls in the preferences; it is called from onCreate, searchButton and lineDetCall.
	 * Every fifth call shows the notice unless Global.ignoreSunset is non-empty, and the counter
	 * is set back to 0 when shown: a stored 4 becomes 5, the dialog appears and 0 is stored. While
	 * ignored, the count keeps growing without a dialog.
	 */
	public void sunsetNotice() {

		int sunsetNoticeCounter = defaultSettings.getInt("sunsetNoticeCounter", 0) + 1;

		defaultSettings.edit().putInt("sunsetNoticeCounter", sunsetNoticeCounter).apply();

		if (sunsetNoticeCounter >= 5 && (Global.ignoreSunset == null || Global.ignoreSunset.length() == 0)) {

			defaultSettings.edit().putInt("sunsetNoticeCounter", 0).apply();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.sunsetTitle));
			builder.setMessage(R.string.sunsetMessage);
			builder.setIcon(R.mipmap.ic_launcher);

			builder.setNegativeButton("Done", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.setPositiveButton(getResources().getString(R.string.ignore), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Ignore sets Global.ignoreSunset to "Y", which stops further notices while it
					// stays non-empty.
					Global.ignoreSunset = "Y";
					dialog.cancel();
				}
			});

			builder.show();
		}
	}

	/**
	 * Source-side badges for codes starting with "a" to "p", plus sOV for "v"; all are bound in
	 * onCreate.
	 */
	TextView sL1;
	TextView sL2;
	TextView sL3;
	TextView sL3b;
	TextView sL4;
	TextView sL5;
	TextView sL6;
	TextView sL7;
	TextView sL7b;
	TextView sL8;
	TextView sL9;
	TextView sL10;
	TextView sL11;
	TextView sL12;
	TextView sL13;
	TextView sL14;
	TextView sOV;

	/**
	 * Destination counterparts of the source badges, shown by the destination listener.
	 */
	TextView dL1;
	TextView dL2;
	TextView dL3;
	TextView dL3b;
	TextView dL4;
	TextView dL5;
	TextView dL6;
	TextView dL7;
	TextView dL7b;
	TextView dL8;
	TextView dL9;
	TextView dL10;
	TextView dL11;
	TextView dL12;
	TextView dL13;
	TextView dL14;
	TextView dOV;

	/**
	 * Destination badges for codes starting with "q" to "u".
	 */
	TextView dRA;
	TextView dRB;
	TextView dRC;
	TextView dRD;
	TextView dRE;
	

}
