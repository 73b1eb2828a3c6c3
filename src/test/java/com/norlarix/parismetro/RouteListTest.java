/*
 * Robolectric tests for RouteList. Each starts from a restarted process and Main, then searches
 * through TestSupport.search, which returns the RouteList it opened, and reads its rows. A result
 * is a header row, then for each route a 'Route N |' row, one 'line | from | to' row per leg, a
 * 'changes | stops' row and an empty row, so tests split routes at the empty rows. Choices made on
 * Main before a search (sort, limit, RER) shape the list. Tapping a leg opens LineDetails, and
 * InPlaceFilterLines hides routes once the route list comes back to the front.
 */
package com.norlarix.parismetro;

import static com.norlarix.parismetro.TestSupport.routes;
import static com.norlarix.parismetro.TestSupport.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The routes found, a leg's stations and the route line filter. */
@RunWith(RobolectricTestRunner.class)
public class RouteListTest {

	Main main;

	@Before
	public void start() throws Exception {
		TestSupport.restartProcess();
		main = TestSupport.startMain().get();
	}

	@Test
	public void directRouteComesFirstWithTitleAndCount() {
		RouteList list = search(main, "Hôtel de Ville", "Gare de Lyon").get();

		assertEquals("Hôtel de Ville to Gare de Lyon", list.getTitle().toString());
		// With the default limit of 20, the toast counts 20 routes.
		assertEquals("20 routes from Hôtel de Ville to Gare de Lyon", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Line | From | To", "Route 1 |", "Line 1 | Hôtel de Ville | Gare de Lyon",
				"0 changes | 2 stops", "", "Route 2 |", "Line 1 | Hôtel de Ville | Châtelet",
				"Line 14 | Châtelet | Gare de Lyon", "1 changes | 2 stops"), routes(list).subList(0, 9));
		assertTrue("RER legs use the RER name of a station",
				routes(list).contains("RER A | Châtelet-Les Halles | Gare de Lyon"));
	}

	@Test
	public void withoutBothStationsTheRouteListClosesWithoutSearching() throws Exception {
		TestSupport.restartProcess();
		ShadowToast.reset();
		// Built with no stations chosen, RouteList finishes during create and shows no toast, so
		// no search ran.
		RouteList list = Robolectric.buildActivity(RouteList.class).create().get();
		assertTrue(list.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void oneAndTwoChangeRoutesHaveTheirLegsAndStops() {
		List<String> one = routes(search(main, "Porte Dauphine", "Porte de Clignancourt").get());
		assertEquals(Arrays.asList("Route 1 |", "Line 2 | Porte Dauphine | Barbès-Rochechouart",
				"Line 4 | Barbès-Rochechouart | Porte de Clignancourt", "1 changes | 4 stops"), one.subList(1, 5));
		assertTrue(one.containsAll(Arrays.asList("Line 2 | Porte Dauphine | Gare du Nord",
				"Line 4 | Gare du Nord | Porte de Clignancourt", "1 changes | 6 stops")));

		// From Saint-Fargeau to Porte de Clignancourt, the whole result is a single two-change
		// route of 12 stops.
		List<String> two = routes(search(main, "Saint-Fargeau", "Porte de Clignancourt").get());
		assertEquals(Arrays.asList("Line | From | To", "Route 1 |", "Line 3bis | Saint-Fargeau | Porte des Lilas",
				"Line 11 | Porte des Lilas | Châtelet", "Line 4 | Châtelet | Porte de Clignancourt",
				"2 changes | 12 stops", ""), two);
	}

	@Test
	public void orlyvalLegsRunToAndFromAntony() {
		// Orlyval legs end or start at Antony, where the route changes to RER B.
		List<String> from = routes(search(main, "Orly 4", "Nation").get());
		assertEquals(Arrays.asList("Orlyval | Orly 4 | Antony", "RER B | Antony | Denfert-Rochereau",
				"Line 6 | Denfert-Rochereau | Nation", "2 changes | 7 stops"), from.subList(2, 6));

		List<String> to = routes(search(main, "Nation", "Orly 4").get());
		assertEquals(Arrays.asList("Line 6 | Nation | Denfert-Rochereau", "RER B | Denfert-Rochereau | Antony",
				"Orlyval | Antony | Orly 4", "2 changes | 7 stops"), to.subList(2, 6));

		List<String> direct = routes(search(main, "Orly 4", "Antony").get());
		assertEquals(Arrays.asList("Orlyval | Orly 4 | Antony", "0 changes | 2 stops"), direct.subList(2, 4));
	}

	@Test
	public void sortLimitAndRerChoicesShapeTheList() {
		List<String> byStops = routes(search(main, "Porte Dauphine", "Nation").get());
		// When sorting by stops, row 3 is the second leg of Route 1, an RER A leg.
		assertEquals("RER A | Charles de Gaulle-Étoile | Nation", byStops.get(3));

		TestSupport.click(main, R.id.byChanges);
		TestSupport.pick(main, R.id.limitSpinner, "upto 10");
		List<String> byChanges = routes(search(main, "Porte Dauphine", "Nation").get());
		assertEquals(Arrays.asList("Line 2 | Porte Dauphine | Nation", "0 changes | 9 stops"), byChanges.subList(2, 4));
		assertTrue(byChanges.contains("Route 10 |"));
		assertFalse(byChanges.contains("Route 11 |"));

		TestSupport.click(main, R.id.rerRoutes);
		for (String row : routes(search(main, "Porte Dauphine", "Nation").get())) {
			assertFalse(row, row.startsWith("RER"));
		}
	}

	@Test
	public void tappingALegListsItsStationsInTravelOrder() {
		ActivityController<RouteList> list = search(main, "Hôtel de Ville", "Gare de Lyon");
		// Row 2 is Route 1's first leg, after the header and the 'Route 1 |' row; its list holds
		// only the stations between the leg's ends.
		TestSupport.tapRow(list.get(), R.id.listRoutes, 2);
		LineDetails leg = TestSupport.<LineDetails>next(list.get()).get();
		assertEquals("Hôtel de Ville to Gare de Lyon", leg.getTitle().toString());
		assertEquals(Arrays.asList("Line 1 (La Défense -> Château de Vincennes)", "Hôtel de Ville", "Bastille",
				"Gare de Lyon", ""), TestSupport.rows(leg, R.id.lineDetails, R.id.nam));

		list = search(main, "Gare de Lyon", "Hôtel de Ville");
		TestSupport.tapRow(list.get(), R.id.listRoutes, 2);
		leg = TestSupport.<LineDetails>next(list.get()).get();
		// Searching the other way round gives the opposite branch header and the stations in
		// reverse order.
		assertEquals(Arrays.asList("Line 1 (Château de Vincennes -> La Défense)", "Gare de Lyon", "Bastille",
				"Hôtel de Ville", ""), TestSupport.rows(leg, R.id.lineDetails, R.id.nam));
	}

	@Test
	public void uncheckedLinesHideExactlyTheirRoutes() {
		ActivityController<RouteList> list = search(main, "Hôtel de Ville", "Gare de Lyon");
		List<String> all = routes(list.get());
		TestSupport.menu(list.get(), R.id.filterRoutesLin);
		InPlaceFilterLines filter = TestSupport.<InPlaceFilterLines>next(list.get()).get();

		List<String> lines = TestSupport.rows(filter, R.id.listFilter, R.id.fnam);
		assertEquals(Global.routesLines.size(), lines.size());
		assertTrue(lines.containsAll(Arrays.asList("a1", "m1", "p1", "q1", "t1")));
		// 'p1' is unchecked, and 'a1' is clicked twice so that it ends up checked again.
		checkBox(filter, lines.indexOf("p1")).performClick();
		CheckBox line1 = checkBox(filter, lines.indexOf("a1"));
		line1.performClick();
		line1.performClick();
		// Leaving the filter and resuming the route list lets RouteList apply the exclusions as it
		// starts again.
		filter.finish();
		TestSupport.comeBack(list);

		List<String> shown = routes(list.get());
		assertFalse(shown.contains("Line 14 | Châtelet | Gare de Lyon"));
		assertEquals(Arrays.asList("Route 1 |", "Line 1 | Hôtel de Ville | Gare de Lyon"), shown.subList(1, 3));
		for (int route = 1; route <= 20; route++) {
			int at = all.indexOf("Route " + route + " |");
			List<String> legs = all.subList(at, at + all.subList(at, all.size()).indexOf(""));
			boolean usesLine14 = legs.stream().anyMatch(row -> row.startsWith("Line 14 |"));
			assertEquals(legs.toString(), !usesLine14, shown.contains("Route " + route + " |"));
		}
		// Once a line is unchecked, the filter menu item shows the filtered drawable.
		Toolbar bar = list.get().findViewById(androidx.appcompat.R.id.action_bar);
		assertEquals(R.drawable.filtered, shadowOf(bar.getMenu().findItem(R.id.filterRoutesLin).getIcon())
				.getCreatedFromResId());
	}

	/**
	 * Builds a fresh view for one row from the filter list's adapter and returns its checkbox,
	 * which the test clicks to change that row's filter.
	 */
	private static CheckBox checkBox(Activity activity, int row) {
		ListView list = activity.findViewById(R.id.listFilter);
		return list.getAdapter().getView(row, null, list).findViewById(R.id.checkBox);
	}
}
