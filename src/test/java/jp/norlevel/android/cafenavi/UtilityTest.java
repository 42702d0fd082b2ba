/*
 * Checks the rules under the screens on preferences reset before each test: base-62 branch ids
 * with a check value, which stores count as targets, migration from format 2, and reading stored
 * search results and station replies.
 */
package jp.norlevel.android.cafenavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on that need no screen. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	@Before
	public void initializePreferences() {
		Utility.initializePreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * kx5 and 2638 map both ways, and 7 and 183000000 round-trip; a failed check yields 0, and 0
	 * encodes to the empty string.
	 */
	@Test
	public void branchIdsEncodeToBase62AndBackWithTheirCheckValue() {
		assertEquals("kx5", Utility.GetBase62FromBase10(2638));
		assertEquals(2638, Utility.GetBase10FromBase62("kx5"));
		assertEquals(7, Utility.GetBase10FromBase62(Utility.GetBase62FromBase10(7)));
		assertEquals(183000000, Utility.GetBase10FromBase62(Utility.GetBase62FromBase10(183000000)));
		// one digit off breaks the check value
		assertEquals(0, Utility.GetBase10FromBase62("kx6"));
		assertEquals("", Utility.GetBase62FromBase10(0));
	}

	@Test
	public void targetStoresAreTheCheckedStoresOfEnabledCategories() {
		// By default every store is a target, the cafes listed first and the six first-food ids
		// last.
		assertEquals("27,8,3,25,22,28,6,9,11,10,21,26,1,16,2,7,20,4,5,23,24,12,19,15,18,13,17,14",
				LocalData.getEnabledStoreList());
		LocalData.setEnableCategory(Const.SHOP_CATEGORY_CAFE, false);
		LocalData.setIsTargetStore(15, false);
		// Cafes off and store 15 cleared leave the other five first-food stores.
		assertEquals("19,18,13,17,14", LocalData.getEnabledStoreList());
		assertFalse(Utility.isEmptyTargetStore());

		for (int id : Const.SHOP_ID_LIST[Const.SHOP_CATEGORY_FIRSTFOOD]) {
			LocalData.setIsTargetStore(id, false);
		}
		assertEquals("", LocalData.getEnabledStoreList());
		assertTrue(Utility.isEmptyTargetStore());
		// checked stores of a disabled category do not count
		LocalData.setIsTargetStore(14, true);
		LocalData.setEnableCategory(Const.SHOP_CATEGORY_FIRSTFOOD, false);
		assertTrue(Utility.isEmptyTargetStore());
	}

	@Test
	public void updateFromVersion2DropsTheDuplicatedStoreIds() {
		LocalData.setDataFormatVersion(2);
		// Ids 8 to 11 appear twice; migration keeps the first occurrences and appends 12 to 21,
		// and afterwards isUpdated is false, so it does not run again.
		LocalData.setTargetStoreList("1,2,8,9,10,11,8,9,10,11");
		Utility.updateData(RuntimeEnvironment.getApplication());
		assertEquals("1,2,8,9,10,11,12,13,14,15,16,17,18,19,20,21", LocalData.getTargetStoreList());
		assertTrue(LocalData.isTargetStore(2));
		assertFalse(LocalData.isTargetStore(3));
		assertEquals(13, LocalData.getDataFormatVersion());
		assertFalse(Utility.isUpdated(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void storedBranchListIsReadInDisplayOrder() {
		// Branches are stored in order 2 then 1; getBranchList returns them by order, and the
		// option value True reads as true.
		LocalData.setSearchResult(1, 2, "[" + branch(2, "B") + "," + branch(1, "A") + "]", "{\"zoom_level\":5}");
		List<Bundle> list = Utility.getBranchList();
		assertEquals("A", list.get(0).getString(Const.DATA_BRANCH_NAME));
		assertTrue(list.get(1).getBooleanArray(Const.DATA_OPTION_BOOLEAN_VALUE)[0]);
		// Details are found by branch id, 100 + order here, so 101 is A and an unknown id gives
		// null.
		assertEquals("A", Utility.getBranchDetail(101).getString(Const.DATA_BRANCH_NAME));
		assertNull(Utility.getBranchDetail(999));
		// a map parameter that lacks the centre leaves every value at 0
		assertEquals(0, Utility.getMapViewParameter().getInt(Const.DATA_ZOOM_LEVEL));
	}

	private static String branch(int order, String name) {
		// Builds a branch object with every field a stored reply carries, branch id 100 + order
		// and one Wi-Fi option set to True.
		return "{\"order\":" + order + ",\"store_name\":\"S\",\"branch_id\":" + (100 + order) + ",\"branch_name\":\"" + name
			+ "\",\"address\":\"\",\"tel\":\"\",\"time\":\"\",\"lat\":1,\"lng\":2,"
			+ "\"opt_bool\":[{\"text\":\"Wi-Fi\",\"value\":\"True\"}],\"opt_string\":[]}";
	}

	@Test
	public void stationListIsNullForAnEmptyReplyAndPartialForABrokenOne() {
		// An empty reply gives null and an empty array an empty list; the entry lacking
		// station_name is not returned, leaving one station.
		assertNull(Utility.getStationListFromJSON(""));
		assertEquals(0, Utility.getStationListFromJSON("[]").size());
		List<?> partial = Utility.getStationListFromJSON("[{\"station_name\":\"A\",\"lat\":1,\"lng\":2},{\"lat\":3}]");
		assertEquals(1, partial.size());
	}
}
