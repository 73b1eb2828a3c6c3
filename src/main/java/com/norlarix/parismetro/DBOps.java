/*
 * Installs a prepackaged SQLite database of stations, lines and connections from the app assets.
 * It answers station, line, route and settings queries, reading inputs from and writing results to
 * static fields of Global. createDataBase puts the file in place, and openDataBase must run before
 * any query method, because every query goes through the DB handle it sets. A route search needs
 * createEmptyRoutetables first. searchRoutes then builds filtered connection tables, lets
 * directRoute and indirectRoute append candidate routes to the routelist and routelistdet
 * temporary tables, and reads them back sorted into display rows. Each line code is also a column
 * of stations holding the station's position on that line, and stop counts are differences of
 * those positions.
 */
package com.norlarix.parismetro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The helper is used for its version check and file creation; all queries run on the separate DB
 * handle that openDataBase opens.
 */
public class DBOps extends SQLiteOpenHelper {

    /**
     * Reused by searchRoutes for each display row it builds; every row has keys "1" to "6" plus
     * "rL".
     */
    HashMap<String, String> map;
    /**
     * Display rows returned by searchRoutes; a new list is created on each call.
     */
    ArrayList<HashMap<String, String>> mylist2;
    /**
     * Overwritten with Context.getDatabasePath before every use in this class.
     */
    private static String DB_PATH = "/data/data/com.norlarix.parismetro/databases/";
    /**
     * Serves both as the asset file name that copyDataBase reads and as the database file name, so
     * the two must match.
     */
    private static String DB_NAME = "paris3";
    /**
     * Null until openDataBase runs; every query method dereferences it.
     */
    private SQLiteDatabase DB;
    private final Context myContext;
    /**
     * Raising this makes getWritableDatabase call onUpgrade on an installed copy, which replaces
     * the file with the asset.
     */
    private static int DB_VERSION = 1;

    String dirlinnam = "";
    String fline = "";
    String tline = "";
    String flinnam = "";
    String tlinnam = "";
    String dirline = "";
    String constnname = "";
    String constn = "";
    String sstnr = "";
    String dstnr = "";
    String sname = "";
    String dname = "";
    /**
     * Route number shared by directRoute and indirectRoute while routes are written, then reset by
     * searchRoutes and reused to number the routes as they are displayed.
     */
    int counter = 0;
    int stops = 0;
    int changes = 0;
    /**
     * Keys of routes already written. Nothing in this class clears it, so keys from earlier
     * searches on the same instance still suppress matching routes.
     */
    List<String> dupCheck = new ArrayList<String>();
    /**
     * Comma list of the lines in the route being built: updateRouteListDet prepends to it, and
     * updateRouteListHeader stores it and empties it.
     */
    String routeLines = "";

    /**
     * Only registers the name and version; no file is opened or copied until createDataBase or
     * openDataBase runs.
     */
    public DBOps(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
    }

    /**
     * Nothing is created here; the tables come from the asset file that copyDataBase writes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Replaces the whole file with the asset copy, so rows written since install, such as
     * userparams and changed include flags, do not survive a version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(this.getClass().getSimpleName(),"Inside OnUpgrade");
        myContext.deleteDatabase(DB_NAME);
        Log.i(this.getClass().getSimpleName(),"Existing Database Deleted");
        try {
            Log.i(DBOps.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
            Log.i(this.getClass().getSimpleName(), "Copy Database Method called from onUpgrade");
            copyDataBase();
        } catch (IOException IOE) {
            // The IOException becomes an Error, which handlers that catch Exception do not catch.
            throw new Error("Error copying database");
        }
    }

    /**
     * Call before openDataBase. When the file exists, it only triggers the helper's version check;
     * otherwise it creates the file and then copies the asset over it.
     */
    public void createDataBase() throws IOException {
        Log.i(this.getClass().getSimpleName(), "Check if DB already exists");
        boolean dbExist = checkDataBase();
        if (dbExist){
            Log.i(this.getClass().getSimpleName(), "DB Already exists");
            Log.i(this.getClass().getSimpleName(), "Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
            // For an existing file this matters only when DB_VERSION has risen, because the helper
            // then runs onUpgrade.
            this.getWritableDatabase();
        } else {
            Log.i(this.getClass().getSimpleName(), "DB Does not Exist, to be created");
            Log.i(this.getClass().getSimpleName(), "Get Writable Database being called to create empty DB file");
            // Creates the database file and its directory at the helper's path; close then
            // releases it before copyDataBase overwrites the bytes.
            this.getWritableDatabase();
            close();
            try {
                Log.i(this.getClass().getSimpleName(), "Copy Database being called from createDB");
                copyDataBase();
            }
            catch (IOException ioe) { throw new Error("Error copying database"); }
        }
    }

    /**
     * Detects an installed copy by trying a read-only open; any SQLiteException is taken to mean
     * there is no usable file.
     */
    private boolean checkDataBase() {
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException sqe) {
            // database doesn't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        // True only when the open succeeded; the handle is closed first so the check holds no
        // connection open.
        return checkDB != null ? true : false;
    }

    /**
     * Streams the asset into the database path in 1024-byte chunks, replacing whatever file is
     * there.
     */
    private void copyDataBase() throws IOException {

        Log.i(this.getClass().getSimpleName(),"Inside copyDatabase");
        // Open local db as input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        // Path to created db
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        // Open the created db as an output stream
        OutputStream myOutput = new FileOutputStream(DB_PATH);
        // Transfer bytes from input file to output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // actually read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // flush and close streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.i(this.getClass().getSimpleName(),"Copy Database completed");
    }

    /**
     * Opens read-write because route searches create temporary tables and settings are written
     * back. Temporary tables live only on this connection.
     */
    public void openDataBase() throws SQLException {
        Log.i(this.getClass().getSimpleName(), "Inside openDatabse DB being opened");
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        //Open the database
        String myPath = DB_PATH;
        DB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        Log.i(this.getClass().getSimpleName(), "DB opened");
    }

    @Override
    public synchronized void close() {
        Log.i(this.getClass().getSimpleName(), "Inside close, DB being closed");
        if(DB != null)
            DB.close();
        super.close();
        Log.i(this.getClass().getSimpleName(),"Database Closed");
    }

    /**
     * Resolves the station name chosen for one side (Global.spinner "S" for source, "D" for
     * destination) into its stn, coordinates, zone and the lines it serves.
     */
    public void spinnerStationSelect(){

        List<String> linesSrc = new ArrayList<String>();

        String input = "";

        if (Global.spinner.equals("S")) {
            input = Global.sname;
        }

        if (Global.spinner.equals("D")) {
            input = Global.dname;
        }

//****************************************************************************

        String SQL = "SELECT * FROM stations where name = ?";
        // Looks the station up by display name; only the first matching row is used.
        Cursor stationResult = DB.rawQuery(SQL, new String[]{String.valueOf(input)});
        String inputstn = "";
        String inputlat = "";
        String inputlon = "";
        String inputzone = "";
        String inputx = "";
        String inputy = "";

        if (stationResult != null) {
            if (stationResult.moveToFirst()) {
                inputstn = stationResult.getString(stationResult.getColumnIndex("stn"));
                inputlat = stationResult.getString(stationResult.getColumnIndex("latitude"));
                inputlon = stationResult.getString(stationResult.getColumnIndex("longitude"));
                inputzone = stationResult.getString(stationResult.getColumnIndex("zone"));

                inputx = stationResult.getString(stationResult.getColumnIndex("x"));
                inputy = stationResult.getString(stationResult.getColumnIndex("y"));
//*****************************************************************************
                int linesAllLen = Global.linesAll.size();

                // Each entry of Global.linesAll names a column of stations holding the station's
                // position on that line, empty when the line does not stop there.
                for (int i = 0; i < linesAllLen; i++) {
                    String line = Global.linesAll.get(i);
                    String linval = stationResult.getString(stationResult.getColumnIndex(line));
                    if (!linval.equals("")) {
                        // Excluded lines are dropped here, so the route search never starts or
                        // ends on a line the user has turned off.
                        if (!Global.linesExcluded.contains(line)) {
                            linesSrc.add(line);
                        }
                    }
                }

//******************************************************************************
            }
            stationResult.close();
        }

        // When no station matches, the side still receives empty strings and an empty line list,
        // which clears any earlier selection.
        if (Global.spinner.equals("S")){
            Global.sstn = inputstn;
            Global.sline = linesSrc;
            Global.slat = inputlat;
            Global.slon = inputlon;
            Global.szone = inputzone;
            Global.sx = inputx;
            Global.sy = inputy;

        }

        if (Global.spinner.equals("D")) {
            Global.dstn = inputstn;
            Global.dline = linesSrc;
            Global.dlat = inputlat;
            Global.dlon = inputlon;
            Global.dzone = inputzone;
            Global.dx = inputx;
            Global.dy = inputy;

        }
    }

 /**
  * Finds routes between the selected source and destination, both set by spinnerStationSelect, and
  * returns display rows. createEmptyRoutetables must have run on this connection, and fconnections
  * and tconnections must not exist yet, since both are created here without IF NOT EXISTS.
  * Global.vialist and Global.rerLines are read by the route builders.
  */
 public ArrayList<HashMap<String, String>> searchRoutes() {

        mylist2 = new ArrayList<HashMap<String, String>>();
        map = new HashMap<String, String>();

        List<String> linesSrc = new ArrayList<String>();
        List<String> linesDest = new ArrayList<String>();
        // These result collections are replaced on every search; updateRouteListDet adds each line
        // used by any route to Global.routesLines.
        Global.routesLines = new ArrayList<String>();
        Global.routesLinesExcl = new ArrayList<String>();
        Global.linefiltration = new ArrayList<HashMap<String, String>>();

        String srcline = "";
        String destline = "";

        int linesSrcLen = 0;
        int linesDestLen = 0;

        // If a side was never selected, its list stays empty and the loops below do nothing for
        // it.
        if (Global.sline != null) {
            linesSrc = Global.sline;
            linesSrcLen = linesSrc.size();
        }

        if (Global.dline != null) {
            linesDest = Global.dline;
            linesDestLen = linesDest.size();
        }

        String exclLines = Global.linesExcluded.toString();
        String exclLinesSQL = "";
        if (exclLines != null && !exclLines.equals("")) {
            // Turns a list's toString into an SQL IN list: "[a1, b2]" becomes "('a1',' b2')" after
            // the bracket and comma replacements, then "('a1','b2')" once spaces are removed; an
            // empty list "[]" becomes "('')".
            exclLinesSQL = exclLines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
        } else {
            exclLinesSQL = "(' ')";
        }

        String linesSrcStr = linesSrc.toString();
        String linesSrcSQL = "";
        if (linesSrcStr != null && !linesSrcStr.equals("")) {
            linesSrcSQL = linesSrcStr.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
        } else {
            linesSrcSQL = "(' ')";
        }

        // fconnections holds connections leaving any source line, with excluded lines removed at
        // both ends; indirectRoute joins it with tconnections and may add rows to it.
        String SQLfconn = "CREATE TEMPORARY TABLE fconnections AS SELECT * FROM connections WHERE fline in " + linesSrcSQL + " AND fline NOT IN " + exclLinesSQL + " AND tline NOT IN " + exclLinesSQL;
        DB.execSQL(SQLfconn);

        String linesDestStr = linesDest.toString();
        String linesDestSQL = "";
        if (linesDestStr != null && !linesDestStr.equals("")) {
            linesDestSQL = linesDestStr.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
        } else {
            linesDestSQL = "(' ')";
        }

        // tconnections holds connections arriving on any destination line, under the same
        // exclusion.
        String SQLtconn = "CREATE TEMPORARY TABLE tconnections AS SELECT * FROM connections WHERE tline in " + linesDestSQL + " AND fline NOT IN " + exclLinesSQL + " AND tline NOT IN " + exclLinesSQL;
        DB.execSQL(SQLtconn);

//***************************************** Direct Route from start to destination within the same line **********************************************
        dirline = "";
        // A direct route needs a line shared by both stations; with source lines [a1,b1] and
        // destination lines [b1,c1], only b1 gives a directRoute call.
        for (int x = 0; x < linesSrcLen; x++) {
            srcline = linesSrc.get(x);
            if (srcline == null || srcline.equals(""))
                continue;

            for (int y = 0; y < linesDestLen; y++) {
                destline = linesDest.get(y);
                if (destline == null || destline.equals(""))
                    continue;
                if (srcline.equals(destline)) {
                    dirline = linesSrc.get(x);
                    if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "line: " + dirline);
                    // directRoute reads the line from the dirline field, so it must be set before
                    // the call.
                    directRoute();
                }
            }
        }
//******************************************************************************************************************************************************
        for (int x = 0; x < linesSrcLen; x++) {
            srcline = linesSrc.get(x);
            if (srcline == null || srcline.equals(""))
                continue;

            for (int y = 0; y < linesDestLen; y++) {
                destline = linesDest.get(y);
                if (destline == null || destline.equals(""))
                    continue;

                fline = "";
                tline = "";
                if (!srcline.equals(destline)) {
                    fline = linesSrc.get(x);
                    tline = linesDest.get(y);
                    if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline);
                    // indirectRoute reads fline and tline from these fields and may rewrite them,
                    // but restores them before it returns.
                    indirectRoute();
                }
            }
        }

//***********************************************************************************************************************************
        map = new HashMap<String, String>();
        map.put("1", this.myContext.getResources().getString(R.string.sRline));
        map.put("2", this.myContext.getResources().getString(R.string.sRfrom));
        map.put("3", this.myContext.getResources().getString(R.string.sRto));
        map.put("4", "");
        map.put("5", "");
        map.put("6", "");
        map.put("rL","");
        mylist2.add(map);

        // From here counter numbers routes in display order, so the first sorted route shows as 1
        // whatever number it was stored under.
        counter = 0;
        String sortSQL = "";
        // CAST is needed because routelist stores changes and stops as quoted text, and text
        // ordering would put "10" before "9".
        if (Global.sortByStops.equals("Y"))
            sortSQL = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT " + Global.limit;
        // If both flags are "Y", the changes-first order wins because it is assigned last.
        if (Global.sortByChanges.equals("Y"))
            sortSQL = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT " + Global.limit;

        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Start read Routes from Temp table");
        // Global.limit caps how many routes are read back; the rest stay in routelist.
        Cursor resroutelist = DB.rawQuery(sortSQL, null);
        if (resroutelist != null) {
            while (resroutelist.moveToNext()) {

                String routeCounterStr = "";
                String routeChangesStr = "";
                String routeStopsStr = "";
                String rl = "";

                counter++;
                routeCounterStr = resroutelist.getString(resroutelist.getColumnIndex("counter"));
                routeChangesStr = resroutelist.getString(resroutelist.getColumnIndex("changes"));
                routeStopsStr = resroutelist.getString(resroutelist.getColumnIndex("stops"));
                rl = resroutelist.getString(resroutelist.getColumnIndex("routeLines"));

                // Both counts are parsed to int before they are passed to String.format for the
                // summary row.
                int number = Integer.parseInt(routeChangesStr);
                int number2 = Integer.parseInt(routeStopsStr);

                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", String.format(this.myContext.getResources().getString(R.string.sRCounter), counter));
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", rl);
                mylist2.add(map);

                // Legs are matched by the number stored during the search (routeCounterStr), not
                // by the display counter.
                String SQLresult = "SELECT * FROM routelistdet WHERE counter = '" + routeCounterStr + "'";
                Cursor resrouteListDet = DB.rawQuery(SQLresult, null);
                if (resrouteListDet != null) {
                    while (resrouteListDet.moveToNext()) {

                        String outlinnam = resrouteListDet.getString(resrouteListDet.getColumnIndex("linnam"));
                        String outsname = resrouteListDet.getString(resrouteListDet.getColumnIndex("sname"));
                        String outdname = resrouteListDet.getString(resrouteListDet.getColumnIndex("dname"));
                        String outsstnr = resrouteListDet.getString(resrouteListDet.getColumnIndex("sstnr"));
                        String outdstnr = resrouteListDet.getString(resrouteListDet.getColumnIndex("dstnr"));
                        String outline = resrouteListDet.getString(resrouteListDet.getColumnIndex("line"));

                        map = new HashMap<String, String>();
                        // Keys "4" and "5" carry the start and end positions of the leg and "6"
                        // its line code, next to the display names in "1" to "3".
                        map.put("1", outlinnam);
                        map.put("2", outsname);
                        map.put("3", outdname);
                        map.put("4", outsstnr);
                        map.put("5", outdstnr);
                        map.put("6", outline);
                        map.put("rL", rl);
                        mylist2.add(map);

                    }
                    resrouteListDet.close();
                }

                // After the legs comes a summary row with the number of changes and stops, then a
                // blank separator row; every row of a route carries the same rL line list.
                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", String.format(this.myContext.getResources().getString(R.string.sRChanges), number));
                map.put("3", String.format(this.myContext.getResources().getString(R.string.sRStops), number2));
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", rl);
                mylist2.add(map);

                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", "");
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL", rl);
                mylist2.add(map);

            }
            resroutelist.close();

        }
        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "End of reading Routes from Temp table");

        // Stored as text for other screens; it equals the number of routes read back, at most
        // Global.limit.
        Global.counter = Integer.toString(counter);

        return mylist2;

    }

    /**
     * Writes every one-change route, and when the route count allows, every two-change route, from
     * this.fline to this.tline. If either end line is v1, the search is first rewritten to start
     * or end at Antony on r2, with an extra v1 leg added to each route. The Global source and
     * destination fields and the fline and tline fields are changed for the search and put back at
     * the end, so callers see them unchanged.
     */
    private void indirectRoute(){

        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Start Indirect Route class");

        String linnamOrly = "";
        String fnameOrly = "";
        String tnameOrly = "";
        String tstnrOrly = "";
        String lineOrly = "";
        int stopsOrly = 0;
        int addOrly = 0;

        String dlinnamOrly = "";
        String dfnameOrly = "";
        String dnameOrly = "";
        String dfstnrOrly = "";
        String dlineOrly = "";
        int dstopsOrly = 0;
        int daddOrly = 0;

//*********************************** Orly Stop ******************************************

        String fsearch = Global.sname;
        String fsearchstn = Global.sstn;
        String fsearchfline = this.fline;
        String fsearchpos = "";
        String fsearchix = "SELECT * FROM stations where stn = '"+ Global.sstn + "'";
        Cursor fsearchR = DB.rawQuery(fsearchix, null);
        if (fsearchR != null) {
            if (fsearchR.moveToFirst()) {
                // The source's position on fline is kept for the extra v1 leg and for its stop
                // count.
                fsearchpos = fsearchR.getString(fsearchR.getColumnIndex(this.fline));
//****************** Source on Orlyval: ride to Antony first and continue from there on line r2
                if (this.fline.equals("v1") && !this.tline.equals("r2") && !this.tline.equals("r4")) {
                    // The v1 leg ends at position 1, which the code names Antony.
                    tstnrOrly = "1";
                    fnameOrly = Global.sname;
                    lineOrly = this.fline;
                    // stopsOrly is the distance to position 1 on v1; a source at position 4 gives |4
                    // - 1| = 3 stops.
                    stopsOrly = Math.abs(Integer.parseInt(fsearchpos) - Integer.parseInt(tstnrOrly));
                    // From here every query treats Antony on r2 as the source and r2 as the first
                    // line.
                    Global.sname = "Antony";
                    this.fline = "r2";
                    Global.sstn = "381";
                    linnamOrly = "Orlyval";
                    tnameOrly = "Antony";
                    // addOrly adds one change to every route found from here, because the v1 leg is
                    // an extra ride.
                    addOrly = 1;
                }

            }
            fsearchR.close();
        }

        // Same list-to-IN conversion as in searchRoutes, redone from Global.linesExcluded.
        String exclLines = Global.linesExcluded.toString();
        String exclLinesSQL = "";
        if(exclLines != null && !exclLines.equals(""))
            exclLinesSQL = exclLines.replace("[","('").replace("]","')").replace(",","','").replace(" ","");
        else
            exclLinesSQL = "(' ')";

        // fconnections was built from the source's own lines, so it lacks r2 once this.fline has
        // been switched to r2. These rows let the two-change join find r2 connections. lineOrly
        // stays the literal "" unless the v1 branch ran.
        if (lineOrly != "") {
            String SQLorlysrc = "INSERT INTO fconnections SELECT * FROM connections WHERE fline = '" + this.fline + "' AND fline NOT IN " + exclLinesSQL + " AND tline NOT IN " + exclLinesSQL;
            DB.execSQL(SQLorlysrc);
        }

//************************************* Orly Destination **************************************************
        String tsearch = Global.dname;
        String tsearchstn = Global.dstn;
        String tsearchtline = this.tline;
        String tsearchpos ="";
        // Reads the destination's position on tline for a possible final v1 leg.
        String tsearchix = "SELECT * FROM stations where stn = '"+ Global.dstn + "'";
        Cursor tsearchR = DB.rawQuery(tsearchix, null);
        if (tsearchR != null) {
            if (tsearchR.moveToFirst()) {
                tsearchpos = tsearchR.getString(tsearchR.getColumnIndex(this.tline));
//****************** Destination on Orlyval: search up to Antony on line r2 and ride Orlyval from there
                if (this.tline.equals("v1") && !this.fline.equals("r2") && !this.fline.equals("r4")) {
                    dfstnrOrly = "1";
                    dnameOrly = Global.dname;
                    dlineOrly = this.tline;
                    // dstopsOrly counts the v1 ride from position 1 to the destination; a
                    // destination at position 5 gives |1 - 5| = 4.
                    dstopsOrly = Math.abs(Integer.parseInt(dfstnrOrly) - Integer.parseInt(tsearchpos));
                    Global.dname = "Antony";
                    this.tline = "r2";
                    Global.dstn = "381";
                    dlinnamOrly = "Orlyval";
                    dfnameOrly = "Antony";
                    // daddOrly adds one more change to every route, like addOrly does on the
                    // source side.
                    daddOrly = 1;
                }

            }
            tsearchR.close();
        }

        String exclLines1 = Global.linesExcluded.toString();
        String exclLinesSQL1 = "";
        if(exclLines1 != null && !exclLines1.equals(""))
            exclLinesSQL1 = exclLines1.replace("[","('").replace("]","')").replace(",","','").replace(" ","");
        else
            exclLinesSQL1 = "(' ')";

        // tconnections was built from the destination's own lines, so it lacks r2 arrivals once
        // this.tline has been switched to r2.
        if (dlineOrly != "") {
            String SQLorlydest = "INSERT INTO tconnections SELECT * FROM connections WHERE tline = '" + this.tline + "' AND fline NOT IN " + exclLinesSQL1 + " AND tline NOT IN " + exclLinesSQL1;
            DB.execSQL(SQLorlydest);
        }

//***********************************************************************************************

        String srcnrF = "";
        String srcnrT = "";
        String destnrT = "";
        String destnrF = "";
        // One query fetches both end stations; a station's column is empty for any line it is not
        // on, and the checks below test for that.
        String SQLi1 = "SELECT * FROM stations where stn = '"+ Global.sstn + "' OR stn = '" + Global.dstn + "'";
        Cursor resi1 = DB.rawQuery(SQLi1, null);
        if (resi1 != null) {
            while (resi1.moveToNext()) {
                String stn = resi1.getString(resi1.getColumnIndex("stn"));
                if (stn.equals(Global.sstn)) {
                    // srcnrF and destnrT are the end positions of the first and last legs; srcnrT
                    // and destnrF serve only the checks that reject routes through the other end
                    // station.
                    srcnrF = resi1.getString(resi1.getColumnIndex(this.fline));
                    srcnrT = resi1.getString(resi1.getColumnIndex(this.tline));
                }
                if (stn.equals(Global.dstn)) {
                    destnrT = resi1.getString(resi1.getColumnIndex(this.tline));
                    destnrF = resi1.getString(resi1.getColumnIndex(this.fline));
                }
            }
            resi1.close();
        }

        String fsrc = "";
        String fsrcname = "";

        // fsrc gets the name of this.fline and fsrcname the name of this.tline; they label the
        // first and last legs.
        String SQLsrc = "SELECT * FROM lines where line = '" + this.fline + "' or line = '" + this.tline + "'";
        Cursor resfline = DB.rawQuery(SQLsrc, null);
        if (resfline != null) {
            while (resfline.moveToNext()) {
                String line = resfline.getString(resfline.getColumnIndex("line"));
                if (line.equals(this.fline)) {
                    fsrc = resfline.getString(resfline.getColumnIndex("name"));
                }
                if (line.equals(this.tline)) {
                    fsrcname = resfline.getString(resfline.getColumnIndex("name"));
                }
            }
            resfline.close();
        }

//************************************************* One Change Route *****************************************************************************************
        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Reading One Change Connection");

        String exclLines2 = Global.linesExcluded.toString();
        String exclLinesSQL2 = "";
        if(exclLines2 != null && !exclLines2.equals(""))
            exclLinesSQL2 = exclLines2.replace("[","('").replace("]","')").replace(",","','").replace(" ","");
        else
            exclLinesSQL2 = "(' ')";

        // Each row is a station where fline meets tline, so a one-change route rides fline to that
        // station and tline onward.
        String SQLi2 = "SELECT * FROM connections where fline = '" + this.fline + "' AND tline ='" + this.tline + "' AND fline NOT IN " + exclLinesSQL2 + " AND tline NOT IN " + exclLinesSQL2;
        Cursor resi2one = DB.rawQuery(SQLi2, null);
        if (resi2one != null) {

            String constnname2 = "";
            String constn2L = "";
            String oconstnnum2 = "";

            while (resi2one.moveToNext()) {

                String connstn = resi2one.getString(resi2one.getColumnIndex("constn"));

                // A change at the source or destination itself would give an empty leg, so such
                // connections are skipped.
                if (connstn.equals(Global.sstn) || connstn.equals(Global.dstn)) {
                    if (Global.log == 1)
                        Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + this.fline + this.tline + connstn);
                    continue;
                }

//***********************************  Check if "Middle" station is between source and destination to remain within DIRECT search *********
                String SQLdirectCheck = "SELECT * FROM stations where stn = '" + connstn + "'";
                Cursor resconstnr = DB.rawQuery(SQLdirectCheck, null);
                if (resconstnr != null) {
                    if (resconstnr.moveToFirst()) {

                        constnname2 = resconstnr.getString(resconstnr.getColumnIndex("name"));
                        oconstnnum2 = resconstnr.getString(resconstnr.getColumnIndex(this.fline));
                        constn2L = resconstnr.getString(resconstnr.getColumnIndex(this.tline));
                    }
                    resconstnr.close();
                }

                // The route is skipped when the destination lies strictly between the source and
                // the connection on fline, since the trip would pass the destination before
                // changing. With the source at 3, the connection at 10 and the destination at 7, 7
                // > 3 and 7 < 10, so it is skipped.
                if (!destnrF.equals("")){
                    int check1 = Integer.parseInt(srcnrF);
                    int check2 = Integer.parseInt(destnrF);
                    int check3 = Integer.parseInt(oconstnnum2);
                    if ((check2 > check1 && check2 < check3) || (check2 > check3 && check2 < check1)){
                        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: " + this.fline + " - " + this.tline);
                        continue;
                    }
                }

                // Likewise, the route is skipped when the source lies on tline strictly between
                // the connection and the destination, since the second leg would pass back through
                // the source.
                if (!srcnrT.equals("")){
                    int check1 = Integer.parseInt(srcnrT);
                    int check2 = Integer.parseInt(constn2L);
                    int check3 = Integer.parseInt(destnrT);
                    if ((check1 > check2 && check1 < check3) || (check1 > check3 && check1 < check2)){
                        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: " + this.fline + " - " + this.tline);
                        continue;
                    }
                }

                // Equal positions would mean a zero-stop leg on one of the two lines, so only
                // routes where both legs move are written.
                if (!srcnrF.equals(oconstnnum2) && !destnrT.equals(constn2L)) {
                    // The key is the first letters of both lines plus the connection stn, so fline
                    // b1, tline e2 and connection 120 give "be120". Lines sharing a first letter
                    // therefore count as the same route.
                    if (dupCheck.contains(fline.substring(0, 1) + tline.substring(0, 1) + connstn)) {
                        if (Global.log == 1)
                            Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + connstn);
                    } else {
                        dupCheck.add(fline.substring(0, 1) + tline.substring(0, 1) + connstn);

                        counter++;
                        changes = 0;
                        stops = 0;

                        sname = Global.sname;
                        dname = Global.dname;

                        int f = 0;

                        // vialist maps a station and line pair to another station's display name;
                        // f stops the scan once both ends have been replaced.
                        for (int i2=0; i2<Global.vialist.size(); i2++) {
                            HashMap<String,String> item = Global.vialist.get(i2);
                            if (item.get("stn").equals(Global.sstn) && item.get("line").equals(fline)) {
                                sname = item.get("vianame");
                                f++;
                            }
                            if (item.get("stn").equals(Global.dstn) && item.get("line").equals(tline)) {
                                dname = item.get("vianame");
                                f++;
                            }
                            if (f == 2) break;
                        }

                        // When Global.includeRER is not "Y", routes using a line whose first
                        // letter is in Global.rerLines are dropped. Their dupCheck key and route
                        // number are already taken.
                        if (!Global.includeRER.equals("Y")) {
                            String fline2 = fline.substring(0,1);
                            String tline2 = tline.substring(0,1);
                            if (Global.rerLines.contains(fline2) || Global.rerLines.contains(tline2))
                                continue;
                        }

                        // Legs are inserted in travel order: the optional v1 leg to Antony, the
                        // fline leg, the tline leg and the optional v1 leg from Antony.
                        if (addOrly != 0) updateRouteListDet(Integer.toString(counter), linnamOrly, fnameOrly, tnameOrly, fsearchpos, tstnrOrly, lineOrly);
                        updateRouteListDet(Integer.toString(counter), fsrc, sname, constnname2, srcnrF, oconstnnum2, fline);
                        if (Global.log == 1)
                            Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + fsrc + "', '" + sname + "', '" + constnname2 + "', '" + srcnrF + "', '" + oconstnnum2 + "', '" + fline);

                        // One change between the two lines, plus one for each v1 leg; a v1 source
                        // alone gives 2.
                        changes += 1 + addOrly + daddOrly;

                        // The name at the start of the second leg may differ from the first leg's
                        // end when vialist lists the connection for tline.
                        for (int i2=0; i2<Global.vialist.size(); i2++) {
                            HashMap<String,String> item = Global.vialist.get(i2);
                            if (item.get("stn").equals(connstn) && item.get("line").equals(tline)) {
                                constnname2 = item.get("vianame");
                                break;
                            }
                        }

                        updateRouteListDet(Integer.toString(counter), fsrcname, constnname2, dname, constn2L, destnrT, tline);
                        if (Global.log == 1)
                            Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + fsrcname + "', '" + constnname2 + "', '" + dname + "', '" + constn2L + "', '" + destnrT + "', '" + tline);

                        if (daddOrly != 0) updateRouteListDet(Integer.toString(counter), dlinnamOrly, dfnameOrly, dnameOrly, dfstnrOrly, tsearchpos, dlineOrly);

                        // Stops are the position differences of each leg plus the v1 legs. Source
                        // 3 to connection 8 is 5, connection 12 to destination 15 is 3, and a v1
                        // leg of 3 gives 11.
                        stops = Math.abs(Integer.parseInt(srcnrF) - Integer.parseInt(oconstnnum2)) + Math.abs(Integer.parseInt(constn2L) - Integer.parseInt(destnrT)) + stopsOrly + dstopsOrly;
                        updateRouteListHeader(Integer.toString(counter), changes, stops);
                    }
                }
            }
        resi2one.close();
        } else
        if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "No One Change Connection found");

//************************************************ Two Changes *************************************************************************
        if (Global.limit > 20 || counter < 20) {

            if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Reading Two Change Connections");

            // Joining fconnections to tconnections where the first connection's arriving line is
            // the second's leaving line gives a middle line (ftline) linking fline to tline. The
            // WHERE clause filters on the column aliases.
            String SQLi3 = "SELECT f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' FROM fconnections AS f JOIN tconnections AS t ON f.tline = t.fline WHERE ffline = '" + this.fline + "' AND ttline = '" + this.tline + "'";
            Cursor resi3one = DB.rawQuery(SQLi3, null);
            if (resi3one != null) {

                String constnname2 = "";
                String constnname3 = "";
                String constnnum2 = "";
                String tconstnLsecond = "";
                String constnLfirst = "";
                String constnLsecond = "";
                String fsearched = "";
                String tsearched = "";
                String stlinenam2 = "";

                while (resi3one.moveToNext()){

                    // fconstn is where the trip leaves fline for the middle line, and tconstn is
                    // where it leaves the middle line for tline.
                    String constn2 = resi3one.getString(resi3one.getColumnIndex("fconstn"));
                    String stline2 = resi3one.getString(resi3one.getColumnIndex("ftline"));
                    String costn2 = resi3one.getString(resi3one.getColumnIndex("tconstn"));

                    String SQLi3l = "SELECT * FROM lines where line = '" + stline2 + "'";
                    Cursor resflineName = DB.rawQuery(SQLi3l, null);
                    if (resflineName != null) {
                    if (resflineName.moveToFirst()){
                        stlinenam2 = resflineName.getString(resflineName.getColumnIndex("name"));
                    }
                    resflineName.close();
                    }

                    // Skipped if either change is at an end station, or both changes are at one
                    // station, which would make an empty middle leg.
                    if (constn2.equals(Global.sstn) || constn2.equals(Global.dstn) || costn2.equals(Global.sstn) || costn2.equals(Global.dstn) || constn2.equals(costn2)) {
                        if (Global.log == 1)
                            Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + this.fline + "-" + constn2 + "-" + stline2 + "-" + costn2 + "-" + this.tline);
                        continue;
                    }

                    // One query reads both connections and both end stations, so positions on
                    // fline, the middle line and tline come from a single pass.
                    String SQLi4 = "SELECT * FROM stations where stn = '" + constn2 + "' OR stn = '" + costn2 + "' OR stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";
                    Cursor resi4two = DB.rawQuery(SQLi4, null);
                    if (resi4two != null){
                        while (resi4two.moveToNext()){
                            String sstn = resi4two.getString(resi4two.getColumnIndex("stn"));
                            if (sstn.equals(constn2)) {
                                constnname2 = resi4two.getString(resi4two.getColumnIndex("name"));
                                constnnum2 = resi4two.getString(resi4two.getColumnIndex(this.fline));
                                constnLfirst = resi4two.getString(resi4two.getColumnIndex(stline2));
                            }
                            if (sstn.equals(costn2)) {
                                constnname3 = resi4two.getString(resi4two.getColumnIndex("name"));
                                constnLsecond = resi4two.getString(resi4two.getColumnIndex(stline2));
                                tconstnLsecond = resi4two.getString(resi4two.getColumnIndex(this.tline));
                            }
                            if (sstn.equals(Global.sstn)) {
                                // fsearched and tsearched are the end stations' positions on the
                                // middle line, empty when they are not on it, and are used only by
                                // the checks below.
                                fsearched = resi4two.getString(resi4two.getColumnIndex(stline2));
                            }
                            if (sstn.equals(Global.dstn)) {
                                tsearched = resi4two.getString(resi4two.getColumnIndex(stline2));
                            }
                        }
                        resi4two.close();
                    }

                    // The route is skipped when the destination lies strictly between the source
                    // and the first change on fline.
                    if (!destnrF.equals("")){
                        int check1 = Integer.parseInt(srcnrF);
                        int check2 = Integer.parseInt(destnrF);
                        int check3 = Integer.parseInt(constnnum2);
                        if ((check2 > check1 && check2 < check3) || (check2 > check3 && check2 < check1)) {
                            if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: " + fsrc + Global.sname + constnname2 + srcnrF + constnnum2 + this.fline);
                            continue;
                        }
                    }

                    // The route is skipped when the source lies strictly between the second change
                    // and the destination on tline.
                    if (!srcnrT.equals("")){
                        int check1 = Integer.parseInt(srcnrT);
                        int check2 = Integer.parseInt(tconstnLsecond);
                        int check3 = Integer.parseInt(destnrT);
                        if ((check1 > check2 && check1 < check3) || (check1 > check3 && check1 < check2)) {
                            if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: " + fsrcname + constnname3 + Global.dname + tconstnLsecond + destnrT + this.tline);
                            continue;
                        }
                    }

                    // The route is skipped when the source lies on the middle line strictly
                    // between the two changes, since the middle leg would pass through it. With
                    // changes at 2 and 9 and the source at 5, it is skipped.
                    if (!fsearched.equals("")){
                        int check1 = Integer.parseInt(constnLfirst);
                        int check2 = Integer.parseInt(fsearched);
                        int check3 = Integer.parseInt(constnLsecond);
                        if ((check2 > check1 && check2 < check3) || (check2 > check3 && check2 < check1)) {
                            if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: S " + stlinenam2 + constnname2 + constnname3 + constnLfirst + constnLsecond + stline2);
                            continue;
                        }
                    }

                    // The same test for the destination: a middle leg passing through it makes the
                    // later legs needless.
                    if (!tsearched.equals("")){
                        int check1 = Integer.parseInt(constnLfirst);
                        int check2 = Integer.parseInt(tsearched);
                        int check3 = Integer.parseInt(constnLsecond);
                        if ((check2 > check1 && check2 < check3) || (check2 > check3 && check2 < check1)) {
                            if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: D " + stlinenam2 + constnname2 + constnname3 + constnLfirst + constnLsecond + stline2);
                            continue;
                        }
                    }

                    // Each of the three legs must cover at least one stop; equal positions at
                    // either end of a leg reject the route.
                    if (!srcnrF.equals(constnnum2) && !constnLfirst.equals(constnLsecond) && !tconstnLsecond.equals(destnrT)) {
                        // The key joins the first letters of all three lines with both connection
                        // stns, so routes differing only by line branches with the same first
                        // letter are written once.
                        if (dupCheck.contains(fline.substring(0, 1) + constn2 + stline2.substring(0, 1) + costn2 + tline.substring(0, 1))) {
                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + constn2 + stline2 + costn2 + tline);
                        } else {
                            dupCheck.add(fline.substring(0, 1) + constn2 + stline2.substring(0, 1) + costn2 + tline.substring(0, 1));
                            counter++;
                            changes = 0;
                            stops = 0;

                            sname = Global.sname;
                            dname = Global.dname;

                            int f = 0;

                            for (int i2=0; i2<Global.vialist.size(); i2++) {
                                HashMap<String,String> item = Global.vialist.get(i2);
                                if (item.get("stn").equals(Global.sstn) && item.get("line").equals(fline)) {
                                    sname = item.get("vianame");
                                    f++;
                                }
                                if (item.get("stn").equals(Global.dstn) && item.get("line").equals(tline)) {
                                    dname = item.get("vianame");
                                    f++;
                                }
                                if (f == 2) break;
                            }

                            if (!Global.includeRER.equals("Y")) {
                                String fline3 = fline.substring(0,1);
                                String stline3 = stline2.substring(0,1);
                                String tline3 = tline.substring(0,1);
                                if (Global.rerLines.contains(fline3) || Global.rerLines.contains(stline3) || Global.rerLines.contains(tline3))
                                    continue;
                            }

                            if (addOrly != 0) updateRouteListDet(Integer.toString(counter), linnamOrly, fnameOrly, tnameOrly, fsearchpos, tstnrOrly, lineOrly);
                            updateRouteListDet(Integer.toString(counter), fsrc, sname, constnname2, srcnrF, constnnum2, fline);
                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + fsrc + "', '" + sname + "', '" + constnname2 + "', '" + srcnrF + "', '" + constnnum2 + "', '" + fline);

                            // Changes are counted in two steps: one here for fline to the middle
                            // line plus any v1 legs, and one more below for the middle line to
                            // tline.
                            changes += 1 + addOrly + daddOrly;

                            for (int i2=0; i2<Global.vialist.size(); i2++) {
                                HashMap<String,String> item = Global.vialist.get(i2);
                                if (item.get("stn").equals(constn2) && item.get("line").equals(stline2)) {
                                    constnname2 = item.get("vianame");
                                    break;
                                }
                            }

                            updateRouteListDet(Integer.toString(counter), stlinenam2, constnname2, constnname3, constnLfirst, constnLsecond, stline2);
                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + stlinenam2 + "', '" + constnname2 + "', '" + constnname3 + "', '" + constnLfirst + "', '" + constnLsecond + "', '" + stline2);

                            changes += 1;

                            for (int i2=0; i2<Global.vialist.size(); i2++) {
                                HashMap<String,String> item = Global.vialist.get(i2);
                                if (item.get("stn").equals(costn2) && item.get("line").equals(tline)) {
                                    constnname3 = item.get("vianame");
                                    break;
                                }
                            }

                            updateRouteListDet(Integer.toString(counter), fsrcname, constnname3, dname, tconstnLsecond, destnrT, tline);
                            if (Global.log == 1)
                                Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + fsrcname + "', '" + constnname3 + "', '" + dname + "', '" + tconstnLsecond + "', '" + destnrT + "', '" + tline);
                            if (daddOrly != 0) updateRouteListDet(Integer.toString(counter), dlinnamOrly, dfnameOrly, dnameOrly, dfstnrOrly, tsearchpos, dlineOrly);

                            // The sum of three leg lengths plus the v1 legs; legs of 4, 6 and 2
                            // with no v1 legs give 12 stops.
                            stops = Math.abs(Integer.parseInt(srcnrF) - Integer.parseInt(constnnum2)) + Math.abs(Integer.parseInt(constnLfirst) - Integer.parseInt(constnLsecond)) + Math.abs(Integer.parseInt(tconstnLsecond) - Integer.parseInt(destnrT)) + stopsOrly + dstopsOrly;
                            updateRouteListHeader(Integer.toString(counter), changes, stops);
                        }
                    }
                }
                resi3one.close();
            }
        }

        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "End Indirect Route class");

        // Restores the values replaced by the v1 rewrite, so the next indirectRoute call and later
        // screens see the original stations and lines.
        Global.sname = fsearch;
        Global.sstn = fsearchstn;
        this.fline = fsearchfline;
        Global.dname = tsearch;
        Global.dstn = tsearchstn;
        this.tline = tsearchtline;

    }

    /**
     * Writes one leg row and prepends its line to routeLines; legs on b1 then e1 leave "e1,b1,".
     * Global.routesLines gains each line once.
     */
    private void updateRouteListDet(String cnt, String linnam, String sname, String dname, String sstnr, String dstnr, String line){
        String SQLupdate2 = "INSERT INTO routelistdet VALUES (?, ?, ?, ?, ?, ?, ? )";
        DB.execSQL(SQLupdate2, new Object[]{cnt, linnam, sname, dname, sstnr, dstnr, line});
        routeLines = line + "," + routeLines;

        if (!Global.routesLines.contains(line))
            Global.routesLines.add(line);
        return;
    }

    /**
     * Must follow all leg inserts of its route, because it stores routeLines and then empties it.
     * The values are quoted into the SQL, so changes and stops are stored as text.
     */
    private void updateRouteListHeader(String cnt, int changes, int stops) {
        String SQLupdate = "INSERT INTO routelist VALUES ('" + cnt + "', '" + changes + "', '" + stops + "', '" + routeLines + "' )";
        DB.execSQL(SQLupdate);
        routeLines = "";
        return;
    }

    /**
     * Writes the single-leg route on dirline between the current source and destination, unless a
     * line with the same first letter already gave one.
     */
    private void directRoute(){

        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Start Direct Route class");

        // Keyed by the first letter only, so any later shared line starting with that letter adds
        // no further direct route.
        if (dupCheck.contains(dirline.substring(0, 1))) {
            if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Duplicate Direct Route: " + dirline);
            return;
        }

        dupCheck.add(dirline.substring(0, 1));

        String ssstnr = "SELECT * FROM stations where stn = '" + Global.sstn + "'";
        Cursor resssstnr = DB.rawQuery(ssstnr, null);
        if (resssstnr != null) {
            if (resssstnr.moveToFirst()){
                // Both positions come from the dirline column of the station rows; they feed the
                // leg row and the stop count.
                sstnr = resssstnr.getString(resssstnr.getColumnIndex(dirline));
            }
            resssstnr.close();
        }

        String dsstnr = "SELECT * FROM stations where stn = '" + Global.dstn + "'";
        Cursor resdsstnr = DB.rawQuery(dsstnr, null);
        if (resdsstnr != null){
            if (resdsstnr.moveToFirst()){
                dstnr = resdsstnr.getString(resdsstnr.getColumnIndex(dirline));
            }
            resdsstnr.close();
        }

        counter++;

        String linname = "SELECT name FROM lines where line = '" + dirline + "'";
        Cursor reslinname = DB.rawQuery(linname, null);
        if (reslinname != null){
            if (reslinname.moveToFirst()){
                dirlinnam = reslinname.getString(reslinname.getColumnIndex("name"));
            }
            reslinname.close();
        }

        sname = Global.sname;
        dname = Global.dname;
        int f = 0;

        for (int i2=0; i2<Global.vialist.size(); i2++) {
            HashMap<String, String> item = Global.vialist.get(i2);
            if (item.get("stn").equals(Global.sstn) && item.get("line").equals(dirline)) {
                sname = item.get("vianame");
                f++;
            }
            if (item.get("stn").equals(Global.dstn) && item.get("line").equals(dirline)) {
                dname = item.get("vianame");
                f++;
            }
            if (f == 2) break;
        }

        updateRouteListDet(Integer.toString(counter), dirlinnam, sname, dname, sstnr, dstnr, dirline);
        if (Global.log == 1)  Log.i(this.getClass().getSimpleName(), "Dir " + Integer.toString(counter) + "', '" + dirlinnam + "', '" + sname + "', '" + dname + "', '" + sstnr + "', '" + dstnr + "', '" + dirline + "' )");

        changes = 0;
        // A direct route has no changes; positions 4 and 11 give 7 stops.
        stops = Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr));
        updateRouteListHeader(Integer.toString(counter), changes, stops);

        if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "End Direct Route class");
    }

    /**
     * Fills Global.stnlineslist (and, for the spinner, Global.stations) according to
     * Global.lineDetailsCallingActivity. "Main" lists every station on Global.line. "RouteList"
     * lists the stations between Global.stnrf and Global.stnrt. "MainSpinnerTouch" or "" lists
     * every selectable station. Rows are appended; the list is not cleared here.
     */
    public void lineDetails() {

        Global.linemap = new HashMap<String, String>();

        // The line views start with a title row naming the line and its branch ends.
        if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {
            String SQLe = "SELECT a.line AS 'line', a.name AS 'linename', a.branfrom AS 'branfrom', b.name AS 'branfromname', a.branto AS 'branto', c.name AS 'brantoname', a.branvia AS 'branvia', d.name AS 'branvianame', a.include AS 'include' FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom INNER JOIN stations AS c ON c.stn = a.branto LEFT OUTER JOIN stations AS d ON d.stn = a.branvia where a.line = '" + Global.line + "'";
            Cursor reslines = DB.rawQuery(SQLe, null);
            String linenam = "";
            String branfromname = "";
            String brantoname = "";
            String branvianame = "";

            if (reslines != null) {
                if (reslines.moveToFirst()) {

                    linenam = reslines.getString(reslines.getColumnIndex("linename"));
                    branfromname = reslines.getString(reslines.getColumnIndex("branfromname"));
                    brantoname = reslines.getString(reslines.getColumnIndex("brantoname"));
                    branvianame = reslines.getString(reslines.getColumnIndex("branvianame"));
                }
                reslines.close();
            }

            String branch = "";
            // "ASC" or an empty value reads from branfrom to branto, e.g. "X -> Y"; any other
            // value reverses it to "Y -> X".
            if (Global.ascdesc.equals("ASC") || Global.ascdesc.equals(""))
                branch = branfromname + " -> " + brantoname;
            else
                branch = brantoname + " -> " + branfromname;
            if (branvianame != null && !branvianame.equals("")) {
                branch += " via " + branvianame;
            }
            Global.linenam = linenam;
            Global.linemap.put("name", linenam + " (" + branch + ")");
            Global.linemap.put("lat", "");
            Global.linemap.put("lon", "");
            Global.stnlineslist.add(Global.linemap);
        }

        // vialist is loaded once and kept in Global; the route builders and the filter below read
        // it.
        if (Global.vialist == null || Global.vialist.size() <= 0) {
            Global.vialist = new ArrayList<HashMap<String, String>>();
            String SQL3 = "SELECT a.stn, a.line, a.viastn, b.name AS 'vianame' FROM viastn AS a JOIN stations AS b ON b.stn = a.viastn";
            Cursor resVL = DB.rawQuery(SQL3, null);
            if (resVL != null) {
                while (resVL.moveToNext()) {
                    HashMap<String, String> vlmap = new HashMap<String, String>();
                    vlmap.put("stn",resVL.getString(resVL.getColumnIndex("stn")));
                    vlmap.put("line",resVL.getString(resVL.getColumnIndex("line")));
                    vlmap.put("viastn",resVL.getString(resVL.getColumnIndex("viastn")));
                    vlmap.put("vianame",resVL.getString(resVL.getColumnIndex("vianame")));
                    Global.vialist.add(vlmap);
                }
                resVL.close();
            }
        }

        String SQLa = "SELECT * FROM stations ";
        if (Global.lineDetailsCallingActivity.equals("Main"))
            SQLa = "SELECT * FROM stations where \"" + Global.line + "\" <> ''  ORDER BY CAST(\"" + Global.line + "\" AS INTEGER) ";
        if (Global.lineDetailsCallingActivity.equals("RouteList"))
            SQLa = "SELECT * FROM stations WHERE CAST(\"" + Global.line + "\" AS INTEGER) >= " + Global.stnrf + " AND CAST(\"" + Global.line + "\" AS INTEGER) <= " + Global.stnrt + " ORDER BY CAST(\"" + Global.line + "\" AS INTEGER) " + Global.ascdesc;
        if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
            // The spinner list is rebuilt from scratch with "select" as its first entry, so
            // indices shift by one against the station rows.
            Global.stations.clear();
            Global.stations.add("select");
            SQLa = "SELECT * FROM stations  WHERE CAST (stn AS INTEGER) < 1000 AND live = 'Y' order by name";
        }
        Cursor reslines = DB.rawQuery(SQLa, null);
        if (reslines != null) {
            while (reslines.moveToNext()) {
                Global.linemap = new HashMap<String, String>();
                String name = reslines.getString(reslines.getColumnIndex("name"));
                String stn = reslines.getString(reslines.getColumnIndex("stn"));

                // In the line views, a station that vialist lists for this line is left out of the
                // station rows.
                if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {
                    Integer viaLen = Global.vialist.size();
                    Integer s = 0;
                    String f = "";
                    while (s<viaLen) {
                        HashMap<String,String> item = Global.vialist.get(s);
                        String stn1 = item.get("stn");
                        String line1 = item.get("line");
                        if (stn1.equals(stn) && line1.equals(Global.line)) {
                            f = "Y";
                            break;
                        }
                        s++;
                    }

                    if (f.equals("Y"))
                        continue;
                }

                Global.linemap.put("stn",stn);
                Global.linemap.put("name",name);
                int allmaplen = Global.linesAll.size();
                List<String> linestr = new ArrayList<String>();
                String show = "";
                // linestr collects the first letter of each line serving the station, and show
                // becomes "Y" if at least one of those lines is not excluded.
                for (int i = 0; i < allmaplen; i++) {
                    String line = Global.linesAll.get(i);
                    String linetrim = line.substring(0, 1);
                    if (reslines.getString(reslines.getColumnIndex(line)).equals("")) {
                        continue;
                    }
                    linestr.add(linetrim);
                    if (!Global.linesExcluded.contains(line))
                        show = "Y";
                }

                // Each first letter gets its own key and label, blank when no line with that
                // letter stops here; a station on lines starting with "d" and "v" shows " 3b "
                // under D and "  O  " under V.
                if (linestr.contains("a"))
                    Global.linemap.put("A","  1  ");
                else
                    Global.linemap.put("A","");
                if (linestr.contains("b"))
                    Global.linemap.put("B","  2  ");
                else
                    Global.linemap.put("B","");
                if (linestr.contains("c"))
                    Global.linemap.put("C","  3  ");
                else
                    Global.linemap.put("C","");
                if (linestr.contains("d"))
                    Global.linemap.put("D"," 3b ");
                else
                    Global.linemap.put("D","");
                if (linestr.contains("e"))
                    Global.linemap.put("E","  4  ");
                else
                    Global.linemap.put("E","");
                if (linestr.contains("f"))
                    Global.linemap.put("F","  5  ");
                else
                    Global.linemap.put("F","");
                if (linestr.contains("g"))
                    Global.linemap.put("G","  6  ");
                else
                    Global.linemap.put("G","");
                if (linestr.contains("h"))
                    Global.linemap.put("H","  7  ");
                else
                    Global.linemap.put("H","");
                if (linestr.contains("i"))
                    Global.linemap.put("I"," 7b ");
                else
                    Global.linemap.put("I","");
                if (linestr.contains("j"))
                    Global.linemap.put("J","  8  ");
                else
                    Global.linemap.put("J","");
                if (linestr.contains("k"))
                    Global.linemap.put("K","  9  ");
                else
                    Global.linemap.put("K","");
                if (linestr.contains("l"))
                    Global.linemap.put("L"," 10 ");
                else
                    Global.linemap.put("L","");
                if (linestr.contains("m"))
                    Global.linemap.put("M"," 11 ");
                else
                    Global.linemap.put("M","");
                if (linestr.contains("n"))
                    Global.linemap.put("N"," 12 ");
                else
                    Global.linemap.put("N","");
                if (linestr.contains("o"))
                    Global.linemap.put("O"," 13 ");
                else
                    Global.linemap.put("O","");
                if (linestr.contains("p"))
                    Global.linemap.put("P"," 14 ");
                else
                    Global.linemap.put("P","");
                // Letters q to u get letter labels; they are the same letters fetchLineInclusion
                // puts in Global.rerLines.
                if (linestr.contains("q"))
                    Global.linemap.put("Q","  A  ");
                else
                    Global.linemap.put("Q","");
                if (linestr.contains("r"))
                    Global.linemap.put("R","  B  ");
                else
                    Global.linemap.put("R","");
                if (linestr.contains("s"))
                    Global.linemap.put("S","  C  ");
                else
                    Global.linemap.put("S","");
                if (linestr.contains("t"))
                    Global.linemap.put("T","  D  ");
                else
                    Global.linemap.put("T","");
                if (linestr.contains("u"))
                    Global.linemap.put("U","  E  ");
                else
                    Global.linemap.put("U","");
                if (linestr.contains("v"))
                    Global.linemap.put("V","  O  ");
                else
                    Global.linemap.put("V","");

                Global.linemap.put("lat",reslines.getString(reslines.getColumnIndex("latitude")));
                Global.linemap.put("lon",reslines.getString(reslines.getColumnIndex("longitude")));
                Global.linemap.put("xcoord",reslines.getString(reslines.getColumnIndex("x")));
                Global.linemap.put("ycoord",reslines.getString(reslines.getColumnIndex("y")));
                Global.linemap.put("live",reslines.getString(reslines.getColumnIndex("live")));

                // The line views list every station that survived the vialist filter.
                if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
                    Global.stnlineslist.add(Global.linemap);
                }

                // The spinner lists only stations served by at least one included line, keeping
                // Global.stations and the added rows in the same order.
                if ((Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) && show.equals("Y")) {
                    Global.stnlineslist.add(Global.linemap);
                    Global.stations.add(name);
                }

            }
            // Each call ends with a row whose name, lat and lon are empty.
            Global.linemap = new HashMap<String, String>();
            Global.linemap.put("name","");
            Global.linemap.put("lat","");
            Global.linemap.put("lon","");
            Global.stnlineslist.add(Global.linemap);
            reslines.close();

        }
    }

    /**
     * Picks the listed station closest to Global.lastKnownLat and Global.lastKnownLon. nearstation
     * must not exist on this connection yet, since it is created without IF NOT EXISTS.
     */
    public void searchStationNearby() {

        String SQLclear = "CREATE TEMPORARY TABLE nearstation (name,diffsum)";
        DB.execSQL(SQLclear);

        String SQLx = "SELECT stn, name, latitude, longitude FROM stations WHERE CAST (stn AS INTEGER) < 1000 AND live = 'Y'";
        Cursor reslines = DB.rawQuery(SQLx, null);
        if (reslines != null) {
            if (reslines.moveToFirst()) {
                do {
                    String stationname = reslines.getString(reslines.getColumnIndex("name"));
                    // Only names already in Global.stations are scored, so lineDetails in spinner
                    // mode must have filled it first.
                    if (Global.stations.contains(stationname)) {
                        // Distance is the sum of the absolute latitude and longitude differences
                        // in degrees: a station 0.01 north and 0.02 east of the position scores
                        // 0.03.
                        double diffsum = Math.abs(reslines.getDouble(reslines.getColumnIndex("latitude")) - Global.lastKnownLat) + Math.abs(reslines.getDouble(reslines.getColumnIndex("longitude")) - Global.lastKnownLon);
                        String SQLi = "INSERT into nearstation(name,diffsum) VALUES(?,?)";
                        DB.execSQL(SQLi, new Object[]{stationname, diffsum});
                    }
                } while (reslines.moveToNext());
            }
            reslines.close();
        }

        String SQLsort = "SELECT * FROM nearstation ORDER by diffsum";
        Cursor reslinesorted = DB.rawQuery(SQLsort, null);
        if (reslinesorted != null) {
            if (reslinesorted.moveToFirst()) {
                // The lowest diffsum wins; with no scored station, Global.nearbystation keeps its
                // previous value.
                Global.nearbystation = reslinesorted.getString(reslinesorted.getColumnIndex("name"));
            }
            reslinesorted.close();
        }
    }

    /**
     * Must run once on the connection from openDataBase before searchRoutes. The columns have no
     * types, so values are stored as given.
     */
    public void createEmptyRoutetables(){
        DB.execSQL("CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)");
        DB.execSQL("CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)");
    }

    /**
     * Each setting has a fixed _id from 10 to 14; INSERT OR REPLACE on the primary key overwrites
     * the earlier value instead of adding a row.
     */
    public void saveUserSettings() {

        DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");
        String SQLup1 = "INSERT OR REPLACE INTO userparams VALUES (10,'" + Global.toggleVibration + "')";
        DB.execSQL(SQLup1);
        String SQLup2 = "INSERT OR REPLACE INTO userparams VALUES (11,'" + Global.toggleToast + "')";
        DB.execSQL(SQLup2);
        String SQLup3 = "INSERT OR REPLACE INTO userparams VALUES (12,'" + Global.langset + "')";
        DB.execSQL(SQLup3);
        String SQLup4 = "INSERT OR REPLACE INTO userparams VALUES (13,'" + Global.tooltip + "')";
        DB.execSQL(SQLup4);
        String SQLup5 = "INSERT OR REPLACE INTO userparams VALUES (14,'" + Global.toggleEnhStationSearch + "')";
        DB.execSQL(SQLup5);
    }

    /**
     * Copies each stored setting back into Global by _id; an id with no row leaves its Global
     * field unchanged.
     */
    public void getUserSettings() {
        String m = "";
        String d = "";
        String langset1 = "";
        String tooltip1 = "";
        String enhsearch = "";

        DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");
        String SQLread = "SELECT * FROM userparams";
        Cursor resread = DB.rawQuery(SQLread, null);
        if (resread != null) {
            if (resread.moveToFirst()) {
                do {
                    if (resread.getInt(resread.getColumnIndex("_id")) == 10) {
                        m = resread.getString(resread.getColumnIndex("value"));
                        Global.toggleVibration = m;
                    }
                    if (resread.getInt(resread.getColumnIndex("_id")) == 11) {
                        d = resread.getString(resread.getColumnIndex("value"));
                        Global.toggleToast = d;
                    }
                    if (resread.getInt(resread.getColumnIndex("_id")) == 12) {
                        langset1 = resread.getString(resread.getColumnIndex("value"));
                        Global.langset = langset1;
                    }
                    if (resread.getInt(resread.getColumnIndex("_id")) == 13) {
                        tooltip1 = resread.getString(resread.getColumnIndex("value"));
                        // tooltip is parsed only when non-empty, so a blank stored value keeps the
                        // current Global.tooltip.
                        if (tooltip1 != null && !tooltip1.equals("")) {
                            Global.tooltip = Integer.parseInt(tooltip1);
                        }
                    }
                    if (resread.getInt(resread.getColumnIndex("_id")) == 14) {
                        enhsearch = resread.getString(resread.getColumnIndex("value"));
                        Global.toggleEnhStationSearch = enhsearch;
                    }

                } while (resread.moveToNext());
            }
            resread.close();
        }
    }


    /**
     * Returns one entry per first letter of the line codes, named after the first line row with
     * that letter.
     */
    public ArrayList<HashMap<String, String>> fetchLines() {

        ArrayList<HashMap<String, String>> mylists = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> mapl = new HashMap<String, String>();
        List<String> linestr = new ArrayList<String>();

        String SQLLines = "SELECT * from lines";
        Cursor reslines = DB.rawQuery(SQLLines, null);
        if (reslines != null) {
            while (reslines.moveToNext()) {

                String linecode = reslines.getString(reslines.getColumnIndex("line"));
                String linetext = reslines.getString(reslines.getColumnIndex("name"));

                // Lines sharing a first letter count as one entry, the same grouping used for the
                // station labels.
                String link = linecode.substring(0,1);
                if (linestr.contains(link)) {
                    continue;
                }
                mapl = new HashMap<String, String>();
                // A fixed locale keeps the uppercase code independent of the device language.
                mapl.put("lincode",link.toUpperCase(Locale.UK));
                mapl.put("name", linetext);
                mylists.add(mapl);
                linestr.add(link);
            }
            reslines.close();
        }
        return mylists;
    }

    /**
     * Loads every line's branch description and include flag into Global.lineinclusion, and brings
     * Global.linesAll and Global.linesExcluded in line with the stored flags.
     */
    public void fetchLineInclusion() {

        ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> mapl = new HashMap<String, String>();

        // These five letters are the first letters that the route builders test when
        // Global.includeRER is not "Y".
        Global.rerLines.clear();
        Global.rerLines.add("q");
        Global.rerLines.add("r");
        Global.rerLines.add("s");
        Global.rerLines.add("t");
        Global.rerLines.add("u");


        // The inner joins drop any line whose branfrom or branto has no matching station row;
        // branvia is optional through the outer join.
        String SQLLines = "SELECT a.line AS 'line', a.name AS 'linename', a.branfrom AS 'branfrom', b.name AS 'branfromname', a.branto AS 'branto', c.name AS 'brantoname', a.branvia AS 'branvia', d.name AS 'branvianame', a.include AS 'include' FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom INNER JOIN stations AS c ON c.stn = a.branto LEFT OUTER JOIN stations AS d ON d.stn = a.branvia";
        Cursor reslines = DB.rawQuery(SQLLines, null);
        if (reslines != null) {
            String branch = "";
            while (reslines.moveToNext()) {
                String linecode = reslines.getString(reslines.getColumnIndex("line"));
                String linename = reslines.getString(reslines.getColumnIndex("linename"));
                String branchfrom = reslines.getString(reslines.getColumnIndex("branfromname"));
                String branchto = reslines.getString(reslines.getColumnIndex("brantoname"));
                String branchvia = reslines.getString(reslines.getColumnIndex("branvianame"));
                String include = reslines.getString(reslines.getColumnIndex("include"));
                branch = branchfrom + " -> " + branchto;
                if (branchvia != null && !branchvia.equals("")) {
                    branch += " via " + branchvia;
                }
                mapl = new HashMap<String, String>();
                mapl.put("line",linecode);
                mapl.put("linename",linename);
                mapl.put("branch",branch);
                mapl.put("include",include);
                mapl.put("changed","");

                lineinclusion.add(mapl);
                // Appended on every call; spinnerStationSelect and lineDetails treat each entry as
                // a column name of stations.
                Global.linesAll.add(linecode);
                // "OFF" adds the line to the exclusion list at most once, and "ON" removes it; any
                // other value leaves the list as it is.
                if (include.equals("OFF") && (!Global.linesExcluded.contains(linecode)))
                        Global.linesExcluded.add(linecode);
                if (include.equals("ON") && Global.linesExcluded.contains(linecode))
                    Global.linesExcluded.remove(linecode);

            }
            reslines.close();
        }
        Global.lineinclusion = lineinclusion;
    }

    /**
     * Writes back only the rows the settings screen marked with changed "Y", then clears the mark
     * so a later call does not write them again.
     */
    public void updateLineInclusion() {
        if (Global.lineinclusion != null && Global.lineinclusion.size()>0) {
            int liinclen = Global.lineinclusion.size();
            for (int i=0; i<liinclen; i++) {
                HashMap<String, String> mapl = Global.lineinclusion.get(i);
                if (mapl.get("changed").equals("Y")) {
                    String line = mapl.get("line");
                    String include = mapl.get("include");
                    String SQLup1 = "UPDATE lines SET include = '" + include + "' WHERE line = '" + line + "'";
                    DB.execSQL(SQLup1);
                    mapl.put("changed","");
                }
                }
        }
    }
}
