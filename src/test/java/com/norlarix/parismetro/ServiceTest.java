/*
 * Drives the settings and terms screen (Service) and Main's options menu through Robolectric,
 * acting as a user would. Before each test, process state is reset and Main is launched fresh. The
 * menu() and next() helpers then click a menu item and build the activity Main asked for. To check
 * that settings and theme survive, the process is restarted between two launches, and the test
 * then reads Global's fields and the shown texts. The remaining tests check the bundled terms
 * page, the about dialog, and the intents sent by the menu.
 */
package com.norlarix.parismetro;

import static com.norlarix.parismetro.TestSupport.click;
import static com.norlarix.parismetro.TestSupport.menu;
import static com.norlarix.parismetro.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** Settings, the terms and the menu's intents. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * Controller of the Main started in start(); each test gets a new one.
	 */
	ActivityController<Main> main;

	@Before
	public void start() throws Exception {
		// Must come first, so that Global's static fields and AppCompat's night mode left by an
		// earlier test do not carry into this launch.
		TestSupport.restartProcess();
		main = TestSupport.startMain();
	}

	@Test
	public void settingsAreSavedAndLanguageRestartsMainInFrench() throws Exception {
		// The Settings menu item starts Service, and next() builds it from the intent Main
		// recorded.
		menu(main.get(), R.id.settings);
		ActivityController<Service> settings = next(main.get());
		assertEquals("Settings", settings.get().getTitle().toString());
		ToggleButton vibration = settings.get().findViewById(R.id.toggleVibration);
		// Vibration starts checked, so the click below turns it to OFF.
		assertTrue(vibration.isChecked());
		click(settings.get(), R.id.toggleVibration);
		click(settings.get(), R.id.toggleToast);
		TestSupport.pick(settings.get(), R.id.langSpinner, "Français");
		assertEquals("Language: Français", ShadowToast.getTextOfLatestToast());

		// Leaving settings is expected to start Main again with FLAG_ACTIVITY_CLEAR_TOP, which the
		// bitmask test below checks as a nonzero result.
		settings.get().getOnBackPressedDispatcher().onBackPressed();
		settings.pause().stop();
		Intent restart = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Static fields go back to their initial values here, so the OFF and French values below
		// must come from what the app saved.
		TestSupport.restartProcess();
		Main french = TestSupport.startMain().get();
		assertEquals("OFF", Global.toggleVibration);
		assertEquals("OFF", Global.toggleToast);
		assertEquals("Français", Global.langset);
		assertEquals("fr", Global.language);
		assertEquals("Rechercher", ((Button) french.findViewById(R.id.searchButton)).getText().toString());
		// Clearing the toast count means only toasts from this search are counted, and zero shows
		// that the toast setting is kept.
		ShadowToast.reset();
		TestSupport.search(french, "Nation", "Bastille");
		assertEquals("toasts are off", 0, ShadowToast.shownToastCount());
	}

	@Test
	public void themeChangeIsKeptAndRecreatesTheScreen() throws Exception {
		menu(main.get(), R.id.settings);
		ActivityController<Service> settings = next(main.get());
		Service before = settings.get();
		click(before, R.id.changeTheme);
		// Item 1 is the second choice in the theme dialog, which the label then shows as Dark.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.idle();
		assertEquals("Theme: Dark", ((TextView) before.findViewById(R.id.themeLabel)).getText().toString());
		// The controller now holds a different Service instance, so the theme change recreated the
		// screen.
		assertNotSame(before, settings.get());

		TestSupport.restartProcess();
		Main dark = TestSupport.startMain().get();
		// After a new process, both AppCompat's default and the resource configuration's night
		// bits, masked out of uiMode, must say night.
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertEquals(Configuration.UI_MODE_NIGHT_YES,
				dark.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
	}

	@Test
	public void termsShowTheBundledPage() throws Exception {
		menu(main.get(), R.id.terms);
		Service terms = TestSupport.<Service>next(main.get()).get();
		assertEquals("Terms of use", terms.getTitle().toString());
		WebView page = terms.findViewById(R.id.webview);
		// The same Service activity shows the terms, loading eula.html from the app's assets into
		// its WebView.
		assertTrue(page.isShown());
		assertEquals("file:///android_asset/eula.html", shadowOf(page).getLastLoadedUrl());
		// Reads the asset directly and decodes it as UTF-8 to confirm the bundled page holds the
		// title text.
		try (InputStream eula = terms.getAssets().open("eula.html")) {
			assertTrue(new String(eula.readAllBytes(), "UTF-8").contains("Terms of use"));
		}
		// The settings layout stays hidden while the terms are shown.
		assertFalse(terms.findViewById(R.id.RLsettings).isShown());
	}

	@Test
	public void menuSendsAboutOtherAppsShareAndContact() {
		Main activity = main.get();
		// Reset, so that getLatestAlertDialog returns the about dialog and not one left from
		// start-up.
		ShadowAlertDialog.reset();
		menu(activity, R.id.aboutApp);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Routes on the Paris Métro"));

		menu(activity, R.id.otherApps);
		// getNextStartedActivity takes started intents in order, so each menu click is checked
		// against the intent it produced.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());

		menu(activity, R.id.shareApp);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Métro routes", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=com.norlarix.parismetro"));

		menu(activity, R.id.contactDev);
		// Contact wraps the mail intent in a chooser, and the inner intent is read from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("developer@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Android - Métro routes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
