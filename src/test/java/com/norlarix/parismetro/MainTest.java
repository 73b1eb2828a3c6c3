/*
 * Robolectric tests for Main. Each begins with TestSupport.restartProcess, then starts Main and
 * drives its pickers, buttons and dialogs. They check toasts, started intents, Global fields and
 * the values Main keeps in the localPreferences shared preferences. Several tests start Main more
 * than once or restart the process between starts, so they check what Main stored and read back:
 * the first-run flag, the search counter, the tooltip count and the chosen stations. Dialogs are
 * found through ShadowAlertDialog, which is reset between starts so each check sees only the
 * newest dialog.
 */
package com.norlarix.parismetro;

import static com.norlarix.parismetro.TestSupport.click;
import static com.norlarix.parismetro.TestSupport.pick;
import static com.norlarix.parismetro.TestSupport.picked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** Main's start, pickers, nearby stations, maps, swap and search. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	// Main's background for each three minutes of the hour.
	static final int[] BACKGROUNDS = {R.color.L1back, R.color.L2back, R.color.L3back, R.color.L3bback,
			R.color.L4back, R.color.L5back, R.color.L6back, R.color.L7back, R.color.L7bback, R.color.L8back,
			R.color.L9back, R.color.L10back, R.color.L11back, R.color.L12back, R.color.L13back, R.color.L14back,
			R.color.RAback, R.color.RBback, R.color.RCback, R.color.RDback};

	/**
	 * These are the same preferences Main writes, read directly so the tests can set searchCounter
	 * and check isFirstRun and the saved count.
	 */
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences preferences = app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);

	@Before
	public void freshProcess() throws Exception {
		TestSupport.restartProcess();
	}

	@Test
	public void startCopiesTheDatabaseAndListsTheLiveStations() {
		// The minute is read before and after the start because the clock may pass into the next
		// minute during it; minute 59, for example, gives index 59 / 3 = 19, RDback.
		int minuteBefore = Calendar.getInstance().get(Calendar.MINUTE);
		Main main = TestSupport.startMain().get();
		int minuteAfter = Calendar.getInstance().get(Calendar.MINUTE);

		// paris3 is the database file the start copies in; a non-empty file shows the copy ran.
		assertTrue(new File(main.getDatabasePath("paris3").getPath()).length() > 0);
		Spinner source = main.findViewById(R.id.sourceval);
		assertEquals("select", source.getItemAtPosition(0));
		assertEquals("Antony", source.getItemAtPosition(1));
		assertTrue(Global.stations.contains("Châtelet"));
		assertFalse("not open yet", Global.stations.contains("Bry-Villiers-Champigny"));
		assertFalse("via names are no stations", Global.stations.contains("Châtelet-Les Halles"));
		// The count of 105 includes the 'select' prompt at position 0, with the stations after it.
		assertEquals(105, source.getCount());

		int background = ((ColorDrawable) main.findViewById(R.id.rl).getBackground()).getColor();
		assertTrue(background == main.getColor(BACKGROUNDS[minuteBefore / 3])
				|| background == main.getColor(BACKGROUNDS[minuteAfter / 3]));
	}

	@Test
	public void firstRunAboutDialogUntilOk() {
		Main main = TestSupport.startMain().get();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		// OK opens the terms in Service but leaves isFirstRun true, so the dialog comes back on
		// the next start. Only the negative button clears the flag, and the third start shows no
		// dialog.
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("terms", Global.webservice);
		assertEquals(Service.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preferences.getBoolean("isFirstRun", true));

		ShadowAlertDialog.reset();
		TestSupport.startMain();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertFalse(preferences.getBoolean("isFirstRun", true));
		ShadowAlertDialog.reset();
		TestSupport.startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pickedStationsShowTheirBadgesAndZones() {
		Main main = TestSupport.startMain().get();
		pick(main, R.id.sourceval, "Gare de Lyon");
		pick(main, R.id.destinationval, "Antony");

		for (int badge : new int[] {R.id.sL1, R.id.sL14, R.id.sRA, R.id.sRD, R.id.szone, R.id.dRB, R.id.dOV, R.id.dzone}) {
			assertTrue(main.findViewById(badge).isShown());
		}
		for (int badge : new int[] {R.id.sL2, R.id.sRB, R.id.dL1, R.id.dRA}) {
			assertFalse(main.findViewById(badge).isShown());
		}
		assertEquals("Zone 1", ((TextView) main.findViewById(R.id.szone)).getText().toString());
		assertEquals("Zone 3", ((TextView) main.findViewById(R.id.dzone)).getText().toString());
	}

	@Test
	public void typedStationSetsThePickerItWasOpenedFor() {
		Main main = TestSupport.startMain().get();
		AutoCompleteTextView box = main.findViewById(R.id.typeSearch);
		click(main, R.id.typeDestination);
		assertTrue(box.isShown());
		assertEquals("Type the destination station", box.getHint().toString());

		box.setText("Bastille");
		// After the text is set, the listener is called directly for the first suggestion, with no
		// views.
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		TestSupport.idle();
		assertEquals("Bastille", picked(main, R.id.destinationval));
		assertEquals("select", picked(main, R.id.sourceval));
		assertFalse(box.isShown());
	}

	@Test
	public void nearbyButtonsSetTheClosestStation() {
		Main main = TestSupport.startMain().get();
		click(main, R.id.sourceButton);
		assertEquals("No location known yet", ShadowToast.getTextOfLatestToast());
		assertEquals("select", picked(main, R.id.sourceval));

		// Without the permission or a known location, the nearby button only toasts. With coarse
		// permission and a network fix at 48.8535, 2.3702, the destination button picks Bastille.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.8535);
		here.setLongitude(2.3702);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		click(main, R.id.destinationButton);
		assertEquals("Bastille", picked(main, R.id.destinationval));
		assertEquals("Nearest station as destination: Bastille", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressOpensTheStationOnAMapWhenOnline() {
		TestSupport.installMapApp();
		Main main = TestSupport.startMain().get();
		pick(main, R.id.sourceval, "Nation");
		main.findViewById(R.id.sourceButton).performLongClick();
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:48.848,2.396", map.getDataString());

		// With no active network, the long press starts nothing and shows a toast instead.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.sourceButton).performLongClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Internet OFF, Map cannot be shown", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swapExchangesSourceAndDestination() {
		Main main = TestSupport.startMain().get();
		pick(main, R.id.sourceval, "Nation");
		pick(main, R.id.destinationval, "Balard");
		click(main, R.id.swapButton);
		assertEquals("Balard", picked(main, R.id.sourceval));
		assertEquals("Nation", picked(main, R.id.destinationval));
		// Swapping updates the shared station names as well as both pickers.
		assertEquals("Balard", Global.sname);
		assertEquals("Nation", Global.dname);
	}

	@Test
	public void searchNeedsBothStationsAndCarriesTheChoices() {
		preferences.edit().putInt("searchCounter", 18).commit();
		ActivityController<Main> controller = TestSupport.startMain();
		Main main = controller.get();
		pick(main, R.id.sourceval, "Nation");
		// With only a source picked, the search is refused before RouteList starts, and the
		// refused click is not counted as a search.
		click(main, R.id.searchButton);
		assertEquals("Choose a source and a destination station", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		pick(main, R.id.destinationval, "Balard");
		pick(main, R.id.limitSpinner, "all");
		click(main, R.id.rerRoutes);
		click(main, R.id.byChanges);
		click(main, R.id.searchButton);
		assertEquals(RouteList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// 'all' in the limit spinner becomes 200, the rerRoutes click turns RER routes off, and
		// byChanges switches the sort from stops to changes.
		assertEquals(200, Global.limit);
		assertEquals("N", Global.includeRER);
		assertEquals("Y", Global.sortByChanges);
		assertEquals("N", Global.sortByStops);

		// The twentieth search requests the review; the library answers that there is no Play Store.
		assertTrue(ShadowLog.getLogsForTag("PlayCore").isEmpty());
		// With 18 stored, the search at 605 was the nineteenth, so this click is the twentieth.
		click(main, R.id.searchButton);
		String review = ShadowLog.getLogsForTag("PlayCore").toString();
		assertTrue(review, review.contains("requestInAppReview") && review.contains("Play Store app is either not installed"));

		// The start was the first call of the notice, so the fourth search is its fifth.
		ShadowAlertDialog.reset();
		click(main, R.id.searchButton);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(main, R.id.searchButton);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(notice).getTitle().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// OK on the notice sets Global.ignoreSunset to 'Y', and the next five searches bring no
		// notice.
		assertEquals("Y", Global.ignoreSunset);
		ShadowAlertDialog.reset();
		for (int search = 0; search < 5; search++) {
			click(main, R.id.searchButton);
		}
		assertNull("ignored", ShadowAlertDialog.getLatestAlertDialog());

		// A failed review request leaves the count going on.
		controller.pause();
		// The 18 stored plus the nine searches that reached RouteList (605, 614, 620, 622 and five
		// in the loop) give 27, written by the time Main pauses.
		assertEquals(27, preferences.getInt("searchCounter", 0));
	}

	@Test
	public void tooltipsCycleOneAStartAndTheirCountIsSaved() throws Exception {
		int[] hints = {R.id.sourceTypett, R.id.sourceButtontt, R.id.destinationTypett, R.id.destinationButtontt,
				R.id.menutt, R.id.filtertt, R.id.sourceTypett};
		for (int hint : hints) {
			TestSupport.restartProcess();
			ActivityController<Main> main = TestSupport.startMain();
			for (int other : hints) {
				// Each start shows exactly one hint, in the order of hints; the seventh start
				// comes round to the source-type hint again.
				assertEquals(other == hint, main.get().findViewById(other).isShown());
			}
			main.pause().stop();
		}
		// After seven starts, each after a process restart, Global.tooltip reads 8, so the count
		// was carried across the restarts.
		assertEquals(8, Global.tooltip);
	}

	@Test
	public void chosenStationsComeBackAfterARestart() throws Exception {
		ActivityController<Main> main = TestSupport.startMain();
		pick(main.get(), R.id.sourceval, "Odéon");
		pick(main.get(), R.id.destinationval, "Gallieni");
		// Main is destroyed before the restart, so the stations have to come back from what it
		// stored.
		main.pause().stop().destroy();

		TestSupport.restartProcess();
		Main again = TestSupport.startMain().get();
		assertEquals("Odéon", picked(again, R.id.sourceval));
		assertEquals("Gallieni", picked(again, R.id.destinationval));
		// The restored destination is loaded into Global as well as shown in the picker.
		assertEquals("Gallieni", Global.dname);
	}
}
