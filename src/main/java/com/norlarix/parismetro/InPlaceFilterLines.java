package com.norlarix.parismetro;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * One checkbox per line used by the routes found. SpAdapter writes each box into
 * Global.linefiltration and Global.routesLinesExcl, which RouteList applies in its onStart.
 */
public class InPlaceFilterLines extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inplace_filter_lines);

		// Rows take the line name and branch from Global.lineinclusion, which Main loads.
		if (Global.linefiltration.size() <= 0) {
			for (HashMap<String, String> lineRow : Global.lineinclusion) {
				String line = lineRow.get("line");
				if (Global.routesLines.contains(line)) {
					HashMap<String, String> row = new HashMap<String, String>(lineRow);
					row.put("include", Global.routesLinesExcl.contains(line) ? "OFF" : "ON");
					Global.linefiltration.add(row);
				}
			}
		}

		Global.SpAdapterCallingActivity = "InPlaceFilterLines";
		ListView list = (ListView) findViewById(R.id.listFilter);
		list.setAdapter(new SpAdapter(this, Global.linefiltration, R.layout.listrows,
				new String[] {"linename", "line", "branch", "include"},
				new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext}));
	}

	// Back arrow: back to the route list, which filters its routes on start.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
