package com.norlarix.parismetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts the app as a user would and reads what its screens show. */
class TestSupport {

	/**
	 * What a new process starts from: Global's static fields are copied from a fresh load of the
	 * class, since Robolectric keeps app classes loaded between tests. The app's files stay.
	 */
	static void restartProcess() throws Exception {
		byte[] code = Global.class.getResourceAsStream("Global.class").readAllBytes();
		Class<?> fresh = new FreshLoader().define(code);
		for (Field field : fresh.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				Global.class.getDeclaredField(field.getName()).set(null, field.get(null));
			}
		}
		// AppCompat's process state: its night mode, and the screens a night mode change recreates
		// (those of earlier tests are gone).
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
		Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
		screens.setAccessible(true);
		((Collection<?>) screens.get(null)).clear();
		Locale.setDefault(Locale.US);
	}

	private static class FreshLoader extends ClassLoader {
		FreshLoader() {
			super(null);
		}

		Class<?> define(byte[] code) {
			return defineClass(null, code, 0, code.length);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Main as the launcher starts it. */
	static ActivityController<Main> startMain() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norlarix.parismetro");
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, launch).setup();
		idle();
		// The location permission request the user leaves unanswered.
		shadowOf(main.get()).clearNextStartedActivities();
		return main;
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The user leaves the activity for another one and comes back to it. */
	static void comeBack(ActivityController<?> activity) {
		activity.pause().stop().restart().start().resume();
		idle();
	}

	/** A map app that opens geo: links, as a phone has. */
	static void installMapApp() {
		ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.MapActivity");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(maps);
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		packages.addIntentFilterForActivity(maps, geo);
	}

	static void pick(Activity activity, int spinnerId, String item) {
		Spinner spinner = activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(item)) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError("not in the picker: " + item);
	}

	static String picked(Activity activity, int spinnerId) {
		return ((Spinner) activity.findViewById(spinnerId)).getSelectedItem().toString();
	}

	/** Picks both stations on Main, searches and opens the route list. */
	static ActivityController<RouteList> search(Main main, String source, String destination) {
		pick(main, R.id.sourceval, source);
		pick(main, R.id.destinationval, destination);
		click(main, R.id.searchButton);
		return next(main);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** The texts of the given views in each row that a list shows, " | " between them. */
	static List<String> rows(Activity activity, int listId, int... ids) {
		ListView list = activity.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : ids) {
				text.append(text.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(text.toString().trim());
		}
		return rows;
	}

	/** The route list's rows: line | from | to. */
	static List<String> routes(Activity routeList) {
		return rows(routeList, R.id.listRoutes, R.id.line, R.id.fnam, R.id.tnam);
	}

	static void tapRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}
}
