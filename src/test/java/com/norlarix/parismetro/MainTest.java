package com.norlarix.parismetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void freshProcess() throws Exception {
		TestSupport.restartProcess();
	}

	@Test
	public void startCopiesTheDatabaseAndListsTheLiveStations() {
		Main main = TestSupport.startMain().get();

		assertTrue(new File(main.getDatabasePath("paris3").getPath()).length() > 0);
		Spinner source = main.findViewById(R.id.sourceval);
		assertEquals("select", source.getItemAtPosition(0));
		assertEquals("Antony", source.getItemAtPosition(1));
		assertTrue(Global.stations.contains("Châtelet"));
		assertFalse("not open yet", Global.stations.contains("Bry-Villiers-Champigny"));
		assertFalse("via names are no stations", Global.stations.contains("Châtelet-Les Halles"));
		assertEquals(105, source.getCount());
	}
}
