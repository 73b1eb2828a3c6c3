package com.norlarix.parismetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a user would and reads what its screens show. */
class TestSupport {

	/**
	 * A new process starts Global afresh: its static fields are copied from a fresh load of the
	 * class, since Robolectric keeps app classes loaded between tests.
	 */
	static void restartProcess() throws Exception {
		byte[] code = Global.class.getResourceAsStream("Global.class").readAllBytes();
		Class<?> fresh = new FreshLoader().define(code);
		for (Field field : fresh.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				Global.class.getDeclaredField(field.getName()).set(null, field.get(null));
			}
		}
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
	static Main startMain() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norlarix.parismetro");
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		idle();
		return main;
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void pick(Activity main, int spinnerId, String station) {
		Spinner spinner = main.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(station)) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError("not in the picker: " + station);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void menu(AppCompatActivity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/** The texts of the given views in each row that a list shows, laid out as on screen. */
	static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : ids) {
				TextView view = row.findViewById(id);
				text.append(text.length() > 0 ? " | " : "").append(view.getText());
			}
			rows.add(text.toString().trim());
		}
		return rows;
	}
}
