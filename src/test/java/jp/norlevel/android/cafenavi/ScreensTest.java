/*
 * Reaches branch detail, sharing, settings and the screens settings opens by clicking through from
 * the main activity, as a user would. open takes the intent the previous activity started, checks
 * its target class and builds that activity from the same intent, so extras arrive as on a device.
 * Each screen is checked for its rows, the preferences its taps change and how it finishes. Rows
 * are LinearLayouts whose TextView children text reads by index.
 */
package jp.norlevel.android.cafenavi;

import static jp.norlevel.android.cafenavi.CafeNaviTest.dialogTitle;
import static jp.norlevel.android.cafenavi.CafeNaviTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Branch detail, sharing, settings and the screens that settings opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Expected share text: store name, branch name in parentheses, a line with a link carrying the
	 * branch's latitude, longitude and base-62 id (kx5 encodes 2638), and a closing newline.
	 */
	private static final String SHARED = "ドトール(豊洲メトロピア店)\nhttp://share.example/?ll=35.658918,139.7453&bid=kx5\n";

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so each started screen can be opened once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(View row, int child) {
		// Throws ClassCastException unless the row is a LinearLayout with a TextView at that
		// index.
		return ((TextView) ((LinearLayout) row).getChildAt(child)).getText().toString();
	}

	private static SettingsView openSettings() {
		CafeNavi a = launch();
		a.findViewById(R.id.ll_settings_button).performClick();
		return open(a, SettingsView.class);
	}

	private static BranchDetail openFirstBranch() {
		CafeNavi a = launch();
		ListView lv = a.findViewById(R.id.lv_branch);
		// Position 0 is the first row of the list shown at launch, so the detail belongs to that
		// branch.
		lv.performItemClick(null, 0, 0);
		return open(a, BranchDetail.class);
	}

	@Test
	public void tappedRowOpensItsBranchDetail() {
		BranchDetail d = openFirstBranch();
		assertEquals("ドトール", ((TextView) d.findViewById(R.id.tv_header)).getText().toString());
		LinearLayout rows = d.findViewById(R.id.ll_branch_detail);
		// Four fixed rows, then four text options and two yes/no options.
		assertEquals(4 + 4 + 2, rows.getChildCount());
		assertEquals("豊洲メトロピア店", text(rows.getChildAt(0), 1));
		assertEquals("平日　07:00-20:00\n土曜　-\n日祝　-\nその他　", text(rows.getChildAt(2), 1));
		// The fourth row is linked, giving its text one URL span.
		assertEquals(1, ((TextView) ((LinearLayout) rows.getChildAt(3)).getChildAt(1)).getUrls().length);
		assertEquals("定休日", text(rows.getChildAt(4), 0));
		assertEquals("コンセント ―", text(rows.getChildAt(8), 0) + " " + text(rows.getChildAt(8), 1));
		assertEquals("Wi-Fi ○", text(rows.getChildAt(9), 0) + " " + text(rows.getChildAt(9), 1));

		d.findViewById(R.id.ll_back_button).performClick();
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
	}

	@Test
	public void shareSendsStoreBranchAndUrlToThePickedTarget() {
		// Registers an activity for text/plain ACTION_SEND with the shadow package manager so it
		// appears as the first share choice.
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.name = "com.twitter.composer.SendActivity";
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.applicationInfo = new ApplicationInfo();
		twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		BranchDetail d = openFirstBranch();

		d.findViewById(R.id.ll_share_button).performClick();
		assertEquals("共有方法を選択", dialogTitle());
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("Twitter", "メール", "他の方法で共有"), Arrays.asList(list.getItems()));
		list.clickOnItem(0);
		// Picking it sends the share text straight to that package.
		Intent sent = shadowOf(d).getNextStartedActivity();
		assertEquals("com.twitter.android", sent.getComponent().getPackageName());
		assertEquals(SHARED, sent.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(d).clickMenuItem(1001);
		// Menu 1001 reopens the same choice; item 1 is mail, a VIEW intent with a mailto body.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		sent = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertTrue(sent.getDataString().startsWith("mailto:?body=%E3%83%89%E3%83%88"));

		shadowOf(d).clickMenuItem(1001);
		// Item 2 wraps the same SEND intent in a chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		sent = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		assertEquals(SHARED, sent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsOpenByThemselvesAndRefuseBackWhileNoStoreIsATarget() {
		// Initialising LocalData before any activity exists lets both categories be turned off
		// ahead of the first launch, leaving no target store.
		LocalData.initialize(RuntimeEnvironment.getApplication());
		LocalData.setEnableCategory(0, false);
		LocalData.setEnableCategory(1, false);
		CafeNavi a = launch();
		// With no target store the launch skips the tips dialog and opens settings.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SettingsView s = open(a, SettingsView.class);
		assertEquals("1.3", ((TextView) s.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("OFF", ((TextView) s.findViewById(R.id.tv_cafe)).getText().toString());
		assertEquals("8 店舗", ((TextView) s.findViewById(R.id.tv_shop_count)).getText().toString());

		s.findViewById(R.id.ll_back_button).performClick();
		assertEquals("対象店舗を1つ以上選択してください", dialogTitle());
		ShadowAlertDialog.reset();
		// true means the key was consumed; resetting the dialogs first proves the alert comes from
		// the key itself.
		assertTrue(s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("対象店舗を1つ以上選択してください", dialogTitle());
		assertFalse(s.isFinishing());

		s.findViewById(R.id.ll_autoscale).performClick();
		assertFalse(LocalData.isEnableAutoScale());
		assertFalse(((CheckBox) s.findViewById(R.id.cb_autoscale)).isChecked());

		// One enabled category is enough to let back finish.
		LocalData.setEnableCategory(1, true);
		s.findViewById(R.id.ll_back_button).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void shopListTogglesCategoryAndStoresAndSavesOnLeaving() throws Exception {
		SettingsView s = openSettings();
		s.findViewById(R.id.ll_firstfood).performClick();
		ShopListView l = open(s, ShopListView.class);
		// The first-food list has six store rows, the first for store 19.
		assertEquals("ファーストフード", ((TextView) l.findViewById(R.id.tv_is_target)).getText().toString());
		LinearLayout base = l.findViewById(R.id.ll_base);
		assertEquals(6, base.getChildCount());
		assertEquals("サブウェイ", text(base.getChildAt(0), 0));

		// Tapping a row and tapping its checkbox both clear a store at once.
		base.getChildAt(0).performClick();
		assertFalse(LocalData.isTargetStore(19));
		((LinearLayout) base.getChildAt(1)).getChildAt(1).performClick();
		assertFalse(LocalData.isTargetStore(15));
		assertFalse(((CheckBox) ((LinearLayout) base.getChildAt(1)).getChildAt(1)).isChecked());

		// Turning the category off hides the store rows and the all-on and all-off buttons; its
		// checkbox turns it back on.
		l.findViewById(R.id.ll_is_target).performClick();
		assertFalse(LocalData.isEnableCategory(1));
		assertEquals(View.GONE, base.getVisibility());
		assertEquals(View.GONE, l.findViewById(R.id.ll_buttons).getVisibility());
		l.findViewById(R.id.cb_is_target).performClick();
		assertTrue(LocalData.isEnableCategory(1));
		assertEquals(View.VISIBLE, base.getVisibility());

		l.findViewById(R.id.btn_all_off).performClick();
		// All-off changes nothing stored until the screen is left; back then saves, and the
		// enabled list keeps only the cafe ids.
		assertTrue(LocalData.isTargetStore(14));
		l.findViewById(R.id.ll_back_button).performClick();
		TestService.waitFor(() -> !LocalData.isTargetStore(14));
		assertEquals("27,8,3,25,22,28,6,9,11,10,21,26,1,16,2,7,20,4,5,23,24,12", LocalData.getEnabledStoreList());

		l.findViewById(R.id.btn_all_on).performClick();
		// The back key saves the same way as the back button.
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestService.waitFor(() -> LocalData.isTargetStore(14) && LocalData.isTargetStore(19));
	}

	@Test
	public void shopCountStoresTheTappedCount() {
		SettingsView s = openSettings();
		s.findViewById(R.id.ll_shop_count).performClick();
		ShopCountView c = open(s, ShopCountView.class);
		assertEquals("検索店舗数", ((TextView) c.findViewById(R.id.tv_header)).getText().toString());
		LinearLayout base = c.findViewById(R.id.ll_base);
		assertEquals(6, base.getChildCount());
		// Six search counts; index 3 is checked for the 8 left by first launch, and tapping index
		// 2 stores 7, so row i stands for i + 5.
		assertTrue(((RadioButton) ((LinearLayout) base.getChildAt(3)).getChildAt(1)).isChecked());
		base.getChildAt(2).performClick();
		assertEquals(7, LocalData.getBranchSearchCount());
		assertFalse(((RadioButton) ((LinearLayout) base.getChildAt(3)).getChildAt(1)).isChecked());

		s.findViewById(R.id.ll_shop_row).performClick();
		c = open(s, ShopCountView.class);
		base = c.findViewById(R.id.ll_base);
		// The display-count list has four rows starting at 3; choosing it leaves the search count
		// unchanged.
		assertEquals("3 店舗", text(base.getChildAt(0), 0));
		assertEquals(4, base.getChildCount());
		((LinearLayout) base.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(3, LocalData.getBranchDisplayCount());
		assertEquals(7, LocalData.getBranchSearchCount());
	}

	@Test
	public void tipsListOpensTheTappedTipAndTogglesTips() {
		SettingsView s = openSettings();
		s.findViewById(R.id.ll_help).performClick();
		TipsListView t = open(s, TipsListView.class);
		LinearLayout base = t.findViewById(R.id.ll_base);
		assertEquals(4, base.getChildCount());
		base.getChildAt(2).performClick();
		assertEquals("地図の中心で探す", dialogTitle());
		// A tip opened from the list hides the show-tips checkbox, unlike the one shown at launch.
		assertEquals(View.INVISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cb_tips).getVisibility());

		// The show-tips row toggles the preference and the checkbox together.
		t.findViewById(R.id.ll_show_tips).performClick();
		assertFalse(LocalData.getShowTips());
		assertFalse(((CheckBox) t.findViewById(R.id.cb_show_tips)).isChecked());
	}
}
