/*
 * Drives the main activity under Robolectric and checks what the user sees after launches, after a
 * settings migration and on each search path. Helpers read list rows, the latest dialog's title
 * and the map centre straight from the views, so assertions match what is displayed. Searches
 * reach the local branch-search server over HTTP and answer later, so tests poll with
 * TestService.waitFor, which idles the main looper between checks, rather than asserting right
 * after a click. Expected names and coordinates all come from the server's fixed data file.
 */
package jp.norlevel.android.cafenavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs: launches and the three ways to search, with the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class CafeNaviTest {
	/**
	 * Runs before every test; TestService.start keeps one server, makes a new one after a test has
	 * stopped it, and always points cafenavi.host at it.
	 */
	@Before
	public void startService() throws Exception {
		TestService.start();
	}

	/**
	 * setup() takes the activity through create, start and resume; each call makes a new instance
	 * over the same stored preferences, which the later-launch tests rely on.
	 */
	static CafeNavi launch() {
		return Robolectric.buildActivity(CafeNavi.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	static String row(CafeNavi a, int position) {
		// Returns "" past the end instead of throwing, so waitFor conditions can poll a list that
		// is still short; a row reads like "A. store branch".
		ListView lv = a.findViewById(R.id.lv_branch);
		if (position >= lv.getAdapter().getCount()) {
			return "";
		}
		Map<String, String> m = (Map<String, String>) lv.getAdapter().getItem(position);
		return m.get("list_number") + " " + m.get("store_name") + " " + m.get("branch_name");
	}

	static int rows(CafeNavi a) {
		return ((ListView) a.findViewById(R.id.lv_branch)).getAdapter().getCount();
	}

	static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/**
	 * Idling after the OK click runs the dialog's handlers and any work they post; the web reply
	 * may still be pending, so callers follow with waitFor.
	 */
	private static void searchStation(CafeNavi a, String name) {
		a.findViewById(R.id.ll_search_button).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("駅名で検索", dialogTitle());
		((EditText) input.findViewById(R.id.et_station_name)).setText(name);
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GeoPoint center(CafeNavi a) {
		return ((MapView) a.findViewById(R.id.mapview)).getMapCenter();
	}

	@Test
	public void firstLaunchShowsTheInitialResultThenSearchesAroundTheDefaultPosition() throws Exception {
		CafeNavi a = launch();
		// Before any search the list already holds eight rows, the result in place at first
		// launch.
		assertEquals(8, rows(a));
		assertEquals("A. ドトール 豊洲メトロピア店", row(a, 0));
		assertEquals("H. スターバックス ららぽーと豊洲店", row(a, 7));
		assertEquals("現在地で探す", dialogTitle());
		assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cb_tips).getVisibility());

		MapView mv = a.findViewById(R.id.mapview);
		assertEquals(35656000, mv.getMapCenter().getLatitudeE6());
		assertEquals(16, mv.getZoomLevel());
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
		mv.draw(canvas);
		// Robolectric's shadow canvas records each drawn bitmap by resource name; splitting on
		// "drawable/pin_" gives one more piece than there are pins, so eight pins, one per listed
		// branch, give nine pieces.
		String drawn = shadowOf(canvas).getDescription();
		assertEquals(8, drawn.split("drawable/pin_").length - 1);
		assertTrue(drawn.contains("drawable/pin_h"));
		assertTrue(drawn.contains("drawable/location_on"));

		// Advancing the looper clock two seconds lets work posted with a delay at launch run;
		// waitFor then polls until the search reply replaces the first row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestService.waitFor(() -> row(a, 0).equals("A. ドトール 芝公園店"));
		assertEquals(8, rows(a));
		assertEquals(Const.DEFAULT_LAT, LocalData.getTargetLatitude());
	}

	@Test
	public void laterLaunchShowsTheStoredResultAndTheNextTip() {
		launch();
		CafeNavi again = launch();
		assertEquals("A. ドトール 豊洲メトロピア店", row(again, 0));
		assertEquals("駅名で探す", dialogTitle());
		// Setting the last tip to 3 makes the next launch show the first tip's title again.
		LocalData.setLastTipsId(3);
		launch();
		assertEquals("現在地で探す", dialogTitle());
	}

	@Test
	public void launchAfterAnUpdateMigratesTheStoredSettings() {
		launch();
		// An old format version makes the next launch migrate; the asserts pin the outcome:
		// version 13, a rewritten store list, store 1 dropped, search count raised from 5 to 8 and
		// display count 6.
		LocalData.setDataFormatVersion(1);
		LocalData.setBranchSearchCount(5);
		launch();
		assertEquals(13, LocalData.getDataFormatVersion());
		assertEquals(",8,9,10,11,12,13,14,15,16,17,18,19,20,21", LocalData.getTargetStoreList());
		assertFalse(LocalData.isTargetStore(1));
		assertTrue(LocalData.isTargetStore(8));
		assertTrue(LocalData.isTargetStore(22));
		assertFalse(LocalData.isTargetStore(27));
		assertEquals(8, LocalData.getBranchSearchCount());
		assertEquals(6, LocalData.getBranchDisplayCount());
	}

	@Test
	public void searchByCurrentLocation() throws Exception {
		CafeNavi a = launch();
		a.findViewById(R.id.ll_mylocatin_button).performClick();
		// No fix is known yet, so the location button only raises a toast.
		assertEquals("現在地を取得できませんでした", ShadowToast.getTextOfLatestToast());

		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(35.6549);
		l.setLongitude(139.7965);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation hands the fix to registered listeners and idling delivers it before the
		// second click; 35.6549 degrees is then stored as 35654900 microdegrees.
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.ll_mylocatin_button).performClick();
		TestService.waitFor(() -> row(a, 0).equals("A. ドトール 豊洲駅店"));
		assertEquals(35654900, LocalData.getTargetLatitude());
		// Map centre and zoom follow the parameters saved with the search reply.
		assertEquals(Utility.getMapViewParameter().getInt("center_lat"), center(a).getLatitudeE6());
		assertEquals(Utility.getMapViewParameter().getInt("zoom_level"),
				((MapView) a.findViewById(R.id.mapview)).getZoomLevel());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pbSearch).getVisibility());
	}

	@Test
	public void searchWithoutNetworkShowsTheNetworkToast() {
		CafeNavi a = launch();
		// A null active network makes the app report no connection; both buttons check it before
		// sending any request, and resetting the toast keeps the second assertion from passing on
		// the first toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.ll_map_button).performClick();
		assertEquals("ネットワークに接続されていません", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		a.findViewById(R.id.ll_search_button).performClick();
		assertEquals("ネットワークに接続されていません", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchByStationName() throws Exception {
		CafeNavi a = launch();
		searchStation(a, "品川");
		// A name with a single match searches at once.
		TestService.waitFor(() -> row(a, 0).equals("A. マクドナルド 品川駅前店"));
		assertEquals(35628471, LocalData.getTargetLatitude());

		searchStation(a, "豊洲");
		// A name contained in two station names brings up a pick list in data-file order; picking
		// item 1 searches around the second station.
		TestService.waitFor(() -> dialogTitle().equals("駅を選択してください"));
		assertEquals(Arrays.asList("豊洲", "新豊洲"),
				Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestService.waitFor(() -> row(a, 0).equals("A. タリーズ 新豊洲店"));

		searchStation(a, "新豊");
		// A partial name with one match still goes through the pick list.
		TestService.waitFor(() -> dialogTitle().equals("駅を選択してください"));
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void stationNameMistakesShowAlerts() throws Exception {
		CafeNavi a = launch();
		// An empty name is refused with an alert before any request; its OK button returns to the
		// input dialog.
		searchStation(a, "");
		assertEquals("駅名を入力してください", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("駅名で検索", dialogTitle());

		searchStation(a, "札幌");
		// An unknown name gets an empty list from the server and a no-match alert.
		TestService.waitFor(() -> dialogTitle().equals("該当する駅がありません"));
	}

	@Test
	public void searchAtTheMapCenterKeepsTheMapOnTheTargetWithoutAutoScale() throws Exception {
		CafeNavi a = launch();
		// With auto scale off the map stays on the searched point at zoom 16 instead of taking the
		// server's fitted view.
		LocalData.setEnableAutoScale(false);
		a.findViewById(R.id.ll_map_button).performClick();
		TestService.waitFor(() -> row(a, 0).equals("A. ファーストキッチン 豊洲店"));
		assertEquals(35656000, LocalData.getTargetLatitude());
		assertEquals(35656000, center(a).getLatitudeE6());
		assertEquals(139795500, center(a).getLongitudeE6());
		assertEquals(16, ((MapView) a.findViewById(R.id.mapview)).getZoomLevel());
	}

	@Test
	public void failedServiceCallsShowTheWebServiceToast() throws Exception {
		CafeNavi a = launch();
		// With the server stopped the requests fail; the progress bar must still hide and the
		// earlier list stay.
		TestService.stop();
		a.findViewById(R.id.ll_map_button).performClick();
		TestService.waitFor(() -> "Webサービスを利用できませんでした".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pbSearch).getVisibility());
		assertEquals("A. ドトール 豊洲メトロピア店", row(a, 0));
		ShadowToast.reset();
		searchStation(a, "品川");
		TestService.waitFor(() -> "Webサービスを利用できませんでした".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void menuItemsStartTheJobsOfTheButtons() throws Exception {
		CafeNavi a = launch();
		// Menu ids 1001 to 1004 stand for the location, station, map-centre and settings buttons
		// in that order.
		shadowOf(a).clickMenuItem(1001);
		assertEquals("現在地を取得できませんでした", ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(1002);
		assertEquals("駅名で検索", dialogTitle());
		shadowOf(a).clickMenuItem(1003);
		TestService.waitFor(() -> row(a, 0).equals("A. ファーストキッチン 豊洲店"));
		shadowOf(a).clickMenuItem(1004);
		assertEquals(SettingsView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returningFromSettingsResizesTheListAndSearchesAgain() throws Exception {
		CafeNavi a = launch();
		a.findViewById(R.id.ll_settings_button).performClick();
		LocalData.setBranchDisplayCount(3);
		LocalData.setBranchSearchCount(5);
		// receiveResult delivers RESULT_OK as if settings had closed; the list is resized for
		// three rows, 3 × 34 − 2 = 100 dip converted to pixels, and a new search returns five
		// rows.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), CafeNavi.RESULT_OK, null);
		assertEquals(Utility.DipToPixel(a, 3 * 34 - 2), a.findViewById(R.id.lv_branch).getLayoutParams().height);
		TestService.waitFor(() -> rows(a) == 5);
		assertEquals("A. ドトール 芝公園店", row(a, 0));
	}
}
