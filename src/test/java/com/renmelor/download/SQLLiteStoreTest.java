/*
 * Opens the store on a fresh activity before each test and checks how virtual records sharing one
 * row are kept apart, what reading an absent record gives, and that records survive reopening.
 */
package com.renmelor.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Virtual records: ten rows, each packing the records whose ids share a last digit. */
@RunWith(RobolectricTestRunner.class)
public class SQLLiteStoreTest {
	@Before
	public void open() {
		SQLLiteStore.InitRMSInstance(Robolectric.setupActivity(Activity.class));
	}

	private static void assertRecord(String expected, int virtualId) {
		assertArrayEquals(expected.getBytes(), SQLLiteStore.loadRecord(virtualId));
	}

	@Test
	public void recordsInOneRowAreRewrittenWithoutDisturbingEachOther() {
		// The ids 3, 13 and 23 end in 3, so all three records are packed into one row.
		SQLLiteStore.saveRecord(3, "first".getBytes());
		SQLLiteStore.saveRecord(13, "second".getBytes());
		SQLLiteStore.saveRecord(23, "third".getBytes());
		assertRecord("first", 3);
		assertRecord("second", 13);
		assertRecord("third", 23);

		// Rewriting 13 with longer, shorter and empty data must leave its neighbours in the row
		// byte for byte the same.
		for (String data : new String[] { "SECOND", "2nd", "", "the second one" }) {
			SQLLiteStore.saveRecord(13, data.getBytes());
			assertRecord("first", 3);
			assertRecord(data, 13);
			assertRecord("third", 23);
		}
	}

	@Test
	public void missingRecordsLoadAsNull() {
		SQLLiteStore.saveRecord(1, "one".getBytes());
		// Id 11 shares a row with 1 but was never saved; id 5's row was never written. Both give
		// null.
		assertNull(SQLLiteStore.loadRecord(11));
		assertNull(SQLLiteStore.loadRecord(5));
	}

	@Test
	public void recordsOutliveANewInstance() {
		SQLLiteStore.saveRecord(0, "1.0".getBytes());
		// Opening again on a new activity must still read the saved record.
		open();
		assertRecord("1.0", 0);
		assertTrue(SQLLiteStore.getRecordSizeAvailable() > 0);
	}
}
