package com.norlarix.parismetro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's shared state: every screen reads and writes these fields, so they live as long as the
 * process.
 */
public class Global {

	// 1 writes the route search's trace to the log.
	public static int log = 0;

	// Settings, saved in userparams by DBOps.saveUserSettings.
	public static String toggleVibration = "ON";
	public static String toggleToast = "ON";
	public static String toggleEnhStationSearch = "S"; // "E" opens LineDetails as the station search
	public static String langset = "Default";
	public static String language = "";
	public static int tooltip = 1;
	public static int maxtips = 20;
	public static String ignoreSunset = "";
	public static String toastFilterOnce = "";

	// Source ("S") and destination ("D") stations, filled by DBOps.spinnerStationSelect.
	public static String spinner = "";
	public static String sname = "";
	public static String sstn = "";
	public static List<String> sline = new ArrayList<String>();
	public static String slat = "";
	public static String slon = "";
	public static String szone = "";
	public static String sx = "";
	public static String sy = "";
	public static int sspinnerpos = 0;
	public static String dname = "";
	public static String dstn = "";
	public static List<String> dline = new ArrayList<String>();
	public static String dlat = "";
	public static String dlon = "";
	public static String dzone = "";
	public static String dx = "";
	public static String dy = "";
	public static int dspinnerpos = 0;
	public static ArrayList<String> stations = new ArrayList<String>();

	// Nearby station search.
	public static double lastKnownLat = 0;
	public static double lastKnownLon = 0;
	public static String nearbystation = "";

	// Route search choices and results.
	public static int limit = 20; // 10, 20 or 200, as the limit spinner gives them
	public static String includeRER = "Y";
	public static String sortByStops = "Y";
	public static String sortByChanges = "N";
	public static String counter = "";
	public static ArrayList<String> routesLines = new ArrayList<String>();
	public static ArrayList<String> routesLinesExcl = new ArrayList<String>();
	public static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<HashMap<String, String>>();

	// Lines: every line code, the excluded ones, the RER letters and the filter screen's rows.
	public static List<String> linesAll = new ArrayList<String>();
	public static ArrayList<String> linesExcluded = new ArrayList<String>();
	public static List<String> rerLines = new ArrayList<String>();
	public static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> linenames = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> vialist = new ArrayList<HashMap<String, String>>();

	// Line and station lists shown by LineDetails and StationDetails.
	public static String line = "";
	public static String linenam = "";
	public static HashMap<String, String> linemap = new HashMap<String, String>();
	public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<HashMap<String, String>>();
	public static String ascdesc = "ASC";
	public static String stnrf = "";
	public static String stnrt = "";
	public static String stnrfnam = "";
	public static String stnrtnam = "";
	public static String station = "";
	public static HashMap<String, String> stationMap = null;
	public static String tmpsx = "";
	public static String tmpsy = "";
	public static String tmpdx = "";
	public static String tmpdy = "";

	// Which screen called: LineDetails, SpAdapter, FilterLines and Service read these.
	public static String lineDetailsCallingActivity = "";
	public static String SpAdapterCallingActivity = "";
	public static String FilterLineCallingActivity = "";
	public static String webservice = "";
}
