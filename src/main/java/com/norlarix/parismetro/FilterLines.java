package com.norlarix.parismetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;

/**
 * One switch per line code. SpAdapter writes each switch into Global.lineinclusion and
 * Global.linesExcluded; the save button stores them and rebuilds the calling screen.
 */
public class FilterLines extends AppCompatActivity {

	DBOps db = new DBOps(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_lines);

		if ((Global.lineinclusion == null) || (Global.lineinclusion.size() <= 0)) {
			try {
				db.openDataBase();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.fetchLineInclusion();
			db.close();
		}

		// Set before the adapter is attached, so every row shows a switch.
		Global.SpAdapterCallingActivity = "FilterLines";
		ListView list = (ListView) findViewById(R.id.listFilter);
		list.setAdapter(new SpAdapter(this, Global.lineinclusion, R.layout.listrows,
				new String[] {"linename", "line", "branch", "include"},
				new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext}));
	}

	/**
	 * Writes the changed rows and starts the calling screen anew, so it rebuilds without the
	 * excluded lines.
	 */
	public void saveFilter(View view) {
		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.updateLineInclusion();
		// RouteList searches with each station's lines: re-read them without the excluded lines,
		// as Main does when a station is picked.
		if (Global.FilterLineCallingActivity.equals("RouteList")) {
			Global.spinner = "S";
			db.spinnerStationSelect();
			Global.spinner = "D";
			db.spinnerStationSelect();
		}
		db.close();

		Intent intent = new Intent(this, Global.FilterLineCallingActivity.equals("RouteList") ? RouteList.class : Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	// Back arrow
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
