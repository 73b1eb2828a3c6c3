/*
 * Robolectric tests that walk the app as a user would, through clicks, raw touches, menu items and
 * taps on list rows. next(...) fetches the screen each step started, so a chain such as Main,
 * LineDetails, StationDetails is followed in a user's order. start restarts the process and brings
 * up Main before every test, so each test begins at the main screen. Checks read list rows as
 * their texts, the latest toast, the intents started and Global's fields. The line filter test
 * restarts the process a second time to see that its choices were kept.
 */
package com.norlarix.parismetro;

import static com.norlarix.parismetro.TestSupport.next;
import static com.norlarix.parismetro.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The station search, the line filter, line and station lists, maps. */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {

	ActivityController<Main> main;

	/**
	 * Every test begins from TestSupport.restartProcess and a newly started Main, not from another
	 * test's screens.
	 */
	@Before
	public void start() throws Exception {
		TestSupport.restartProcess();
		main = TestSupport.startMain();
	}

	@Test
	public void lineButtonsListEveryBranchInOrder() {
		TestSupport.click(main.get(), R.id.L1Button);
		LineDetails line1 = TestSupport.<LineDetails>next(main.get()).get();
		assertEquals(Arrays.asList("Line 1 (La Défense -> Château de Vincennes)", "La Défense",
				"Charles de Gaulle-Étoile", "Franklin D. Roosevelt", "Concorde", "Palais Royal-Musée du Louvre",
				"Châtelet", "Hôtel de Ville", "Bastille", "Gare de Lyon", "Nation", "Château de Vincennes", ""),
				rows(line1, R.id.lineDetails, R.id.nam));

		TestSupport.click(main.get(), R.id.RBButton);
		LineDetails rerB = TestSupport.<LineDetails>next(main.get()).get();
		// RER B lists several branches; the slice starts after the first empty row and takes 11
		// rows: the second branch's header, its nine stations and its closing empty row.
		List<String> stations = rows(rerB, R.id.lineDetails, R.id.nam);
		assertEquals("RER B", ((android.widget.TextView) rerB.findViewById(R.id.lineHeader)).getText().toString());
		assertEquals(Arrays.asList("RER B (Saint-Rémy-lès-Chevreuse -> Aéroport Charles de Gaulle 2 TGV)",
				"Saint-Rémy-lès-Chevreuse", "Massy-Palaiseau", "Antony", "Bourg-la-Reine", "Denfert-Rochereau",
				"Saint-Michel Notre-Dame", "Châtelet-Les Halles", "Gare du Nord", "Aéroport Charles de Gaulle 2 TGV", ""),
				stations.subList(stations.indexOf("") + 1, stations.indexOf("") + 12));
		assertEquals(4, stations.stream().filter(row -> row.startsWith("RER B (")).count());
		// On RER lists this stop is named Châtelet-Les Halles, so plain Châtelet does not appear.
		assertFalse("shown under its RER name", stations.contains("Châtelet"));
	}

	@Test
	public void stationDetailsShowItsLinesWithViaNames() {
		TestSupport.click(main.get(), R.id.L1Button);
		ActivityController<LineDetails> line1 = next(main.get());
		// Row 6 is Châtelet: row 0 is the header, and rows 1 to 5 run from La Défense to Palais
		// Royal-Musée du Louvre.
		TestSupport.tapRow(line1.get(), R.id.lineDetails, 6);
		StationDetails chatelet = TestSupport.<StationDetails>next(line1.get()).get();
		assertEquals("Châtelet", chatelet.getTitle().toString());
		// Each expected row joins the line column and the fnam column with ' | '. Metro rows leave
		// the second part empty, while the RER rows name Châtelet-Les Halles as the station they
		// are reached through.
		assertEquals(Arrays.asList("Lines at Châtelet |", "Line 1 |", "Line 4 |", "Line 7 |", "Line 11 |",
				"Line 14 |", "RER A | via Châtelet-Les Halles", "RER B | via Châtelet-Les Halles",
				"RER D | via Châtelet-Les Halles"), rows(chatelet, R.id.listStationDetails, R.id.line, R.id.fnam));

		TestSupport.click(main.get(), R.id.REButton);
		ActivityController<LineDetails> rerE = next(main.get());
		List<String> stations = rows(rerE.get(), R.id.lineDetails, R.id.nam);
		TestSupport.tapRow(rerE.get(), R.id.lineDetails, stations.indexOf("Bry-Villiers-Champigny"));
		next(rerE.get());
		assertEquals("This station is not open yet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapsOpenFromLineListsAndStationDetails() {
		TestSupport.installMapApp();
		TestSupport.click(main.get(), R.id.OVButton);
		LineDetails orlyval = TestSupport.<LineDetails>next(main.get()).get();
		ListView list = orlyval.findViewById(R.id.lineDetails);
		View row = list.getChildAt(1);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper one second between down and up lets the list's long-press
		// timer fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idle();
		assertEquals("geo:48.755,2.301", shadowOf(orlyval).getNextStartedActivity().getDataString());
		// Only one intent was started: the up event that ends a long press does not count as a tap
		// on the row.
		assertNull("a long press is no tap", shadowOf(orlyval).getNextStartedActivity());

		TestSupport.tapRow(orlyval, R.id.lineDetails, 3);
		StationDetails orly4 = TestSupport.<StationDetails>next(orlyval).get();
		TestSupport.click(orly4, R.id.googMap);
		Intent map = shadowOf(orly4).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:48.728,2.369", map.getDataString());

		TestSupport.click(orly4, R.id.stnMap);
		Service pane = TestSupport.<Service>next(orly4).get();
		assertEquals(pane.getString(R.string.map), pane.getTitle().toString());
		assertEquals(View.VISIBLE, pane.findViewById(R.id.mapview).getVisibility());
		// Opened from one station, the map gets that station's point as both source and
		// destination, 469,869 twice.
		assertEquals("file:///android_asset/smap.html?sx=469&sy=869&dx=469&dy=869",
				shadowOf((WebView) pane.findViewById(R.id.mapview)).getLastLoadedUrl());
		assertEquals(View.GONE, pane.findViewById(R.id.webview).getVisibility());
		assertEquals(View.GONE, pane.findViewById(R.id.RLsettings).getVisibility());
	}

	@Test
	public void enhancedSearchPicksFromASearchableList() {
		TestSupport.menu(main.get(), R.id.settings);
		ActivityController<Service> settings = next(main.get());
		TestSupport.click(settings.get(), R.id.toggleStnSearch);
		settings.get().getOnBackPressedDispatcher().onBackPressed();
		// Stopping settings after the back press lets next fetch the Main that settings started.
		settings.pause().stop();
		main = next(settings.get());

		main.get().findViewById(R.id.sourceval).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		LineDetails search = TestSupport.<LineDetails>next(main.get()).get();
		assertEquals("Choose the source station", search.getTitle().toString());
		ListView list = search.findViewById(R.id.lineDetails);
		assertEquals(Global.stations.size(), list.getCount());

		((EditText) search.findViewById(R.id.lineEditText)).setText("nation");
		// The list narrows asynchronously as text is typed. The loop stops idling once one row is
		// left and gives up after 200 rounds, so a list that never narrows cannot hang the test.
		for (int wait = 0; wait < 200 && list.getCount() > 1; wait++) {
			TestSupport.idle();
		}
		assertEquals(Arrays.asList("Nation"), rows(search, R.id.lineDetails, R.id.nam));
		TestSupport.tapRow(search, R.id.lineDetails, 0);
		assertTrue(search.isFinishing());
		TestSupport.comeBack(main);
		assertEquals("Nation", TestSupport.picked(main.get(), R.id.sourceval));
	}

	@Test
	public void switchedOffLinesStayOutOfPickersBadgesAndSearches() throws Exception {
		TestSupport.click(main.get(), R.id.filter);
		FilterLines filter = TestSupport.<FilterLines>next(main.get()).get();
		List<String> codes = rows(filter, R.id.listFilter, R.id.fnam);
		assertEquals(48, codes.size());
		ListView list = filter.findViewById(R.id.listFilter);
		ToggleButton line14 = list.getAdapter().getView(codes.indexOf("p1"), null, list).findViewById(R.id.onoff);
		line14.performClick();
		assertEquals("Line filter changed. Press Save to keep it.", ShadowToast.getTextOfLatestToast());
		ToggleButton line13 = list.getAdapter().getView(codes.indexOf("o1"), null, list).findViewById(R.id.onoff);
		line13.performClick();
		// The second click switches the line back on and takes its code out of
		// Global.linesExcluded again.
		line13.performClick();
		assertFalse("switched back on", Global.linesExcluded.contains("o1"));
		TestSupport.click(filter, R.id.filterSave);
		Intent rebuild = shadowOf(filter).getNextStartedActivity();
		assertEquals(Main.class.getName(), rebuild.getComponent().getClassName());
		assertTrue((rebuild.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The exclusion still holds after a process restart, so saving stored it and did not only
		// set Global.
		TestSupport.restartProcess();
		Main again = TestSupport.startMain().get();
		assertFalse("only on Line 14", Global.stations.contains("Saint-Denis Pleyel"));
		// The filter button shows the geared icon while a line is excluded.
		assertEquals(R.drawable.geared, shadowOf(((android.widget.ImageButton) again.findViewById(R.id.filter))
				.getDrawable()).getCreatedFromResId());
		TestSupport.pick(again, R.id.sourceval, "Madeleine");
		assertEquals(View.GONE, again.findViewById(R.id.sL14).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.sL8).getVisibility());
		RouteList routes = TestSupport.search(again, "Hôtel de Ville", "Gare de Lyon").get();
		for (String row : TestSupport.routes(routes)) {
			assertFalse(row, row.startsWith("Line 14"));
		}

		// From the route list's menu: Line 1 off too, and the rebuilt route list searches without it.
		TestSupport.menu(routes, R.id.filterLin);
		// Opened from the route list, saving re-reads both stations' lines and starts RouteList
		// instead of Main.
		filter = TestSupport.<FilterLines>next(routes).get();
		list = filter.findViewById(R.id.listFilter);
		list.getAdapter().getView(codes.indexOf("a1"), null, list).findViewById(R.id.onoff).performClick();
		TestSupport.click(filter, R.id.filterSave);
		// next(filter) is the rebuilt RouteList; Route 1 still exists, so the search found routes
		// that use neither excluded line.
		List<String> rebuilt = TestSupport.routes(TestSupport.<RouteList>next(filter).get());
		assertTrue(rebuilt.contains("Route 1 |"));
		for (String row : rebuilt) {
			assertFalse(row, row.startsWith("Line 1 |") || row.startsWith("Line 14"));
		}
	}
}
