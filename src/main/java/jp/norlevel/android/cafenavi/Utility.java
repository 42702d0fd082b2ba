/*
 * Shared helpers for the cafe-finder app, nearly all built on LocalData for persistent state.
 * First-run setup (initialize) and the network fetch (getBranchList with coordinates) both take a
 * JSON reply, split off its branch_list array, and store the array and the rest of the object (map
 * center and zoom) as two strings. getBranchList(), getBranchDetail and getMapViewParameter later
 * parse those stored strings back into Bundles for screens and the map. updateData migrates stored
 * settings step by step from the saved data format version to the current version code. The rest
 * covers dialogs, tips rotation, a five-digit base-62 codec and unit conversion.
 */
package jp.norlevel.android.cafenavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共通して使用するメソッド群
 */
class Utility {

	// -----------------------------------------------------------------------------
	// 定数
	// -----------------------------------------------------------------------------

	/** 基数 */
	static final int BASE62 = 62;

	/** 文字基数 */
	static final String[] BASE62_STRING = {
		"1CQRBvj4DdkIPflHsVJAoYwiMx7TUyz0KLcXh6nGbtZarWm5u9SNO3ep28qEFg",
		"Ij4DdCQoYw3ePnGz0KLcp2XhiMxZarWm5uf1N8qE9SklVJbtRB7TUyAHsO6vFg",
		"uVSklJbtO6vFq0KL48ZaUCrWDyAHsdnIf1Nm5cp2XhiMxGzgQoYwE9jRB7T3eP",
		"rWaU1lCm5GzgvFcQoYwDyAuVqE9jJ4HsbLdXhiM8NnIxZkRB7T3tO6p20KePSf",
		"wDQoYbB7E9jCm4HscaT3trWfuVJR5GzgvFp2dXhiM0KePSqyO61lLUkA8NnIxZ"
	};

	/**
	 * JSON keys shared by the embedded first-run data, the web service reply and the stored
	 * strings; branch and station coordinates both use the keys lat and lng, in integer
	 * microdegrees.
	 */
	private static final String JSON_CENTER_LATITUDE = "center_lat";
	private static final String JSON_CENTER_LONGITUDE = "center_lng";
	private static final String JSON_ZOOM_LEVEL = "zoom_level";
	private static final String JSON_BRANCH_LIST = "branch_list";
	private static final String JSON_BRANCH_ORDER = "order";
	private static final String JSON_BRANCH_ID = "branch_id";
	private static final String JSON_BRANCH_NAME = "branch_name";
	private static final String JSON_BRANCH_LATITUDE = "lat";
	private static final String JSON_BRANCH_LONGITUDE = "lng";
	private static final String JSON_BRANCH_ADDRESS = "address";
	private static final String JSON_BRANCH_TEL = "tel";
	private static final String JSON_BRANCH_TIME = "time";
	private static final String JSON_OPTION_BOOLEAN = "opt_bool";
	private static final String JSON_OPTION_STRING = "opt_string";
	private static final String JSON_OPTION_TEXT = "text";
	private static final String JSON_OPTION_VALUE = "value";
	private static final String JSON_STORE_NAME = "store_name";
	private static final String JSON_STATION_LATITUDE = "lat";
	private static final String JSON_STATION_LONGITUDE = "lng";
	private static final String JSON_STATION_NAME = "station_name";

	/* 表示順（order）の昇順で比較 */
	private static final Comparator<Bundle> sBranchDistanceComparator
		= new Comparator<Bundle>() {

		// Orders branches by their order field, ascending, so getBranchList() returns entries in
		// the sequence the data source ranked them, regardless of array position.
		@Override
		public int compare(Bundle data1, Bundle data2) {
			int order1 = data1.getInt(Const.DATA_BRANCH_ORDER);
			int order2 = data2.getInt(Const.DATA_BRANCH_ORDER);
			// Explicit three-way comparison; for example orders 2 and 5 give -1, so the branch
			// with order 2 sorts first.
			return order1 < order2 ? -1 : (order1 == order2 ? 0 : 1);
		}
	};
	
	/*
	 * 緯度、経度の降順で比較
	 */
	private static final Comparator<Bundle> sBranchLocationComparator
		= new Comparator<Bundle>() {

		// Sorts north to south, then east to west: a higher latitude comes first and, on equal
		// latitude, a higher longitude comes first.
		@Override
		public int compare(Bundle data1, Bundle data2) {
			int score = 0;
			int lat1 = data1.getInt(Const.DATA_BRANCH_LATITUDE);
			int lat2 = data2.getInt(Const.DATA_BRANCH_LATITUDE);
			// A smaller latitude scores 1, which places data1 after data2; this inverts the
			// natural order to give a descending sort.
			if (lat1 < lat2) {
				score = 1;
			} else if (lat1 > lat2) {
				score = -1;
			} else {
				// Longitude is read only when latitudes tie; if both tie the score stays 0 and the
				// sort, being stable, keeps their input order.
				int lng1 = data1.getInt(Const.DATA_BRANCH_LONGITUDE);
				int lng2 = data2.getInt(Const.DATA_BRANCH_LONGITUDE);
				if (lng1 < lng2) {
					score = 1;
				} else if (lng1 > lng2) {
					score = -1;
				}
			}
			return score;
		}
	};
	
	// -----------------------------------------------------------------------------
	// 共有設定の初期化
	// -----------------------------------------------------------------------------
	/**
	 * 共有設定の初期化
	 * （初回起動時に呼び出す）
	 * @param context
	 */
	static void initializePreferences(Context context) {
		// Delegates wholly to LocalData; isFirstTime reports true until LocalData counts itself
		// initialized.
		LocalData.initialize(context);
	}

	/**
	 * 初回起動時の処理
	 * @return true:初回起動時, false:それ以外
	 */
	static boolean isFirstTime() {
		return !LocalData.isInitialized();
	}

	// -----------------------------------------------------------------------------
	// アップデートチェック
	// -----------------------------------------------------------------------------
	/**
	 * アプリがバージョンアップしているかチェックする
	 * @param context
	 * @return true:アプリがバージョンアップしている
	 */
	static boolean isUpdated(Context context) {
		// getVersionCode yields 0 when the package lookup fails, so in that case this is never
		// true and no migration runs.
		return Utility.getVersionCode(context) > LocalData.getDataFormatVersion();
	}
	
	/**
	 * 保存されている情報をバージョンに合わせて書き換える
	 */
	static void updateData(Context context) {
		// The switch below relies on fall-through: a stored version runs its own step and every
		// later one. For example, version 9 appends ",18,19,20,21", applies the case 10 filtering,
		// then sets counts 8 and 6. Version 0 and versions above 12 match no case and only have
		// their version number overwritten.
		int oldVersion = LocalData.getDataFormatVersion();

		switch(oldVersion) {
		case 1:
			// 対象店IDを追加
			String targets = LocalData.getTargetStoreList();
			targets += ",8,9,10,11";
			LocalData.setTargetStoreList(targets);
		case 2:
			// 重複した対象店IDを取り除く
			String targets2 = LocalData.getTargetStoreList();
			// Collapses the block "8,9,10,11" when it appears twice in a row, back to one copy.
			targets2 = targets2.replace("8,9,10,11,8,9,10,11", "8,9,10,11");
			LocalData.setTargetStoreList(targets2);
		case 3:
		case 4:
			// 対象店IDを追加
			String targets3 = LocalData.getTargetStoreList();
			targets3 += ",12,13";
			LocalData.setTargetStoreList(targets3);
		case 5:
		case 6:
		case 7:
			// 対象店IDを追加
			String targets5 = LocalData.getTargetStoreList();
			targets5 += ",14,15,16";
			LocalData.setTargetStoreList(targets5);
		case 8:
			// 対象店IDを追加
			String targets6 = LocalData.getTargetStoreList();
			targets6 += ",17";
			LocalData.setTargetStoreList(targets6);
		case 9:
			// 対象店IDを追加
			String targets7 = LocalData.getTargetStoreList();
			targets7 += ",18,19,20,21";
			LocalData.setTargetStoreList(targets7);
		case 10:
			// 対象店リストに含まれない店を対象外に設定
			String targets8 = "," + LocalData.getTargetStoreList() + ",22,";
			for (int catCount = 0; catCount < 2; catCount++) {
				for (int shopCount = 0; shopCount < Const.SHOP_ID_LIST[catCount].length; shopCount++) {
					if (!targets8.contains(String.format(",%d,",
						Const.SHOP_ID_LIST[catCount][shopCount]))) {
						LocalData.setIsTargetStore(Const.SHOP_ID_LIST[catCount][shopCount], false);
					}
				}
			}
		case 11:
		case 12:
			// Recorded only for data versions 1 to 12; later versions keep their own search and
			// display counts.
			Utility.setBranchSearchCount(8);
			Utility.setBranchDisplayCount(6);
		}

		// Runs after any migration steps, so the next isUpdated call returns false until the
		// version code rises again.
		LocalData.setDataFormatVersion(Utility.getVersionCode(context));
	}

	// -----------------------------------------------------------------------------
	// 初期化
	// -----------------------------------------------------------------------------
	/**
	 * 初回起動時の処理
	 * @param context
	 * @param location
	 * @return true:初回起動成功, false:初回起動失敗
	 */
	static boolean initialize(Context context, Location location) {
		// Sets the default search and display counts from resources, takes the target point from
		// the location or from Const defaults, then stores the embedded data set.
		boolean success = true;
		try {
			LocalData.setBranchSearchCount(context.getResources().getInteger(R.integer.default_search_count));
			LocalData.setBranchDisplayCount(context.getResources().getInteger(R.integer.default_display_count));
			
			int latitude = Const.DEFAULT_LAT;
			int longitude = Const.DEFAULT_LNG;
			if (location != null) {
				// Converts degrees to truncated integer microdegrees, the unit used by the JSON
				// lat and lng fields; for example 35.6555 becomes 35655500.
				latitude = (int) (location.getLatitude() * 1E6);
				longitude = (int) (location.getLongitude() * 1E6);
			}
						
			// Fixed first-run data in the same shape as a search reply: a branch_list array of
			// eight entries plus center_lat, center_lng and zoom_level.
			String strJSON = "{\"branch_list\":[{\"order\":1,\"store_name\":\"ドトール\",\"branch_id\":2638,\"branch_name\":\"豊洲メトロピア店\",\"address\":\"東京都江東区豊洲4-1-1\",\"tel\":\"03-3536-6306\",\"time\":\"平日　07:00-20:00<br />土曜　-<br />日祝　-<br />その他　<br />\",\"lat\":35655500,\"lng\":139796000,\"opt_bool\":[{\"text\":\"コンセント\",\"value\":\"False\"},{\"text\":\"Wi-Fi\",\"value\":\"True\"}],\"opt_string\":[{\"text\":\"定休日\",\"value\":\"日曜、祝日、土曜　\"},{\"text\":\"最寄駅\",\"value\":\"豊洲駅\"},{\"text\":\"席数\",\"value\":\"総席数　22<br />禁煙席　12<br />喫煙席　10<br />\"},{\"text\":\"環境\",\"value\":\"\"}]},{\"order\":2,\"store_name\":\"プロント\",\"branch_id\":1777,\"branch_name\":\"豊洲店\",\"address\":\"東京都江東区豊洲3-3-3　豊洲センタ-ビルあいプラザB1F\",\"tel\":\"03-5546-0821\",\"time\":\"平日:<br />カフェ 7:00～17:30<br />バー 17:30～23:00<br />土曜:<br />カフェ 10:00～17:30\",\"lat\":35655600,\"lng\":139796000,\"opt_bool\":[{\"text\":\"Edy\",\"value\":\"True\"},{\"text\":\"iD\",\"value\":\"True\"},{\"text\":\"docomo Wi-Fi\",\"value\":\"True\"},{\"text\":\"フレッツ・スポット(NTT東日本)\",\"value\":\"True\"},{\"text\":\"フレッツ・スポット(NTT西日本)\",\"value\":\"False\"},{\"text\":\"プロントカード\",\"value\":\"True\"},{\"text\":\"パーティ予約\",\"value\":\"True\"}],\"opt_string\":[{\"text\":\"定休日\",\"value\":\"日祝\"},{\"text\":\"最寄駅\",\"value\":\"豊洲駅\"},{\"text\":\"分煙情報\",\"value\":\"分煙\"},{\"text\":\"座席\",\"value\":\"62席\"}]},{\"order\":3,\"store_name\":\"マックカフェ\",\"branch_id\":5660,\"branch_name\":\"豊洲駅前店\",\"address\":\"〒135-0061 東京都江東区豊洲4-1-4\",\"tel\":\"03-6219-6935\",\"time\":\"平日: 6:00～23:00<br />土曜: 6:00～23:00<br />日曜: 6:00～23:00\",\"lat\":35654600,\"lng\":139797000,\"opt_bool\":[{\"text\":\"バースデーパーティができる\",\"value\":\"False\"},{\"text\":\"プレイランドで遊べる\",\"value\":\"False\"},{\"text\":\"マックでDSが使える\",\"value\":\"True\"}],\"opt_string\":[{\"text\":\"ドライブスルー\",\"value\":\"平日: -<br />土曜: -<br />日曜: -\"},{\"text\":\"朝マック\",\"value\":\"6:00～10:30\"},{\"text\":\"客席数 / 駐車場\",\"value\":\"77席 / 0台\"},{\"text\":\"ショップ コメント\",\"value\":\"年中無休 地下鉄有楽町線豊洲駅4番出口すぐ\"},{\"text\":\"最寄り駅\",\"value\":\"豊洲駅(東京メトロ 有楽町線)、豊洲駅(ゆりかもめ ゆりかもめ臨海線)、新豊洲駅(ゆりかもめ ゆりかもめ臨海線)\"},{\"text\":\"周辺施設\",\"value\":\"東京ベイ信用金庫豊洲支店、昭和大学附属豊洲病院、豊洲駅(東京メトロ 有楽町線)\"}]},{\"order\":4,\"store_name\":\"ファーストキッチン\",\"branch_id\":9167,\"branch_name\":\"豊洲センタービル\",\"address\":\"東京都江東区豊洲3-3-3 豊洲センタービルあいプラザB1\",\"tel\":\"03-5546-0876\",\"time\":\"7:30～21:30<br />土日祝/8:00～20:00\",\"lat\":35655900,\"lng\":139796000,\"opt_bool\":[{\"text\":\"チケットギフト可\",\"value\":\"True\"},{\"text\":\"盲導犬入店可\",\"value\":\"True\"},{\"text\":\"バーガー\",\"value\":\"True\"},{\"text\":\"ホットドッグ\",\"value\":\"False\"},{\"text\":\"パスタ\",\"value\":\"True\"},{\"text\":\"サラダ\",\"value\":\"True\"},{\"text\":\"スープ\",\"value\":\"True\"},{\"text\":\"モーニング\",\"value\":\"True\"},{\"text\":\"キッズ\",\"value\":\"False\"}],\"opt_string\":[{\"text\":\"座席数\",\"value\":\"62席\"}]},{\"order\":5,\"store_name\":\"スターバックス\",\"branch_id\":342,\"branch_name\":\"豊洲センタービル店\",\"address\":\"〒135-6090<br />東京都 江東区 豊洲3-3-3 豊洲センタービル 1F\",\"tel\":\"03-5548-1458\",\"time\":\"月～金: 07:00～21:00<br />    土日祝: 08:00～20:00<br />定休日: 不定休<br />\",\"lat\":35656300,\"lng\":139796000,\"opt_bool\":[{\"text\":\"ドライブスルー\",\"value\":\"False\"},{\"text\":\"スターバックス リザーブ\",\"value\":\"False\"},{\"text\":\"Starbacks Free Wi-Fi\",\"value\":\"True\"},{\"text\":\"docomo Wi-Fi\",\"value\":\"True\"},{\"text\":\"FLET'S(東)\",\"value\":\"True\"},{\"text\":\"フレッツ(西)\",\"value\":\"False\"},{\"text\":\"Softbank Wi-Fi スポット\",\"value\":\"True\"},{\"text\":\"au Wi-Fi SPOT\",\"value\":\"True\"},{\"text\":\"Wi2 300\",\"value\":\"True\"}],\"opt_string\":[{\"text\":\"座席数\",\"value\":\"34\"},{\"text\":\"アクセス\",\"value\":\"豊洲駅1b出口（東京メトロ有楽町線） 徒歩3分<br />豊洲駅北口（ゆりかもめ） 徒歩5分<br />メモ：駅すぐのビル。B1入口横。豊洲センタービル1F。\"},{\"text\":\"備考\",\"value\":\"\"}]},{\"order\":6,\"store_name\":\"珈琲館\",\"branch_id\":3436,\"branch_name\":\"豊洲店\",\"address\":\"〒135-0061 東京都江東区豊洲4-2-1　萩原ビル\",\"tel\":\"03-3531-1611\",\"time\":\"平日 07:00～19:00 / 土日祝 07:00～19:00\",\"lat\":35655000,\"lng\":139798000,\"opt_bool\":[{\"text\":\"Wi-Fi つかえます\",\"value\":\"True\"},{\"text\":\"プレシャスカード取扱店\",\"value\":\"True\"},{\"text\":\"とくとく年間パスポート\",\"value\":\"False\"}],\"opt_string\":[{\"text\":\"定休日\",\"value\":\"なし\"},{\"text\":\"席数\",\"value\":\"36席(禁煙:0席、喫煙:36席)\"}]},{\"order\":7,\"store_name\":\"タリーズ\",\"branch_id\":1539,\"branch_name\":\"豊洲フロント店\",\"address\":\"東京都江東区豊洲3丁目2番20号　1F\",\"tel\":\"03-6219-5658\",\"time\":\"平日：7:00～20:00<br />土 ：9:00～18:00<br />日祝：9:00～18:00\",\"lat\":35657400,\"lng\":139796000,\"opt_bool\":[{\"text\":\"キッズスペース\",\"value\":\"True\"},{\"text\":\"ミーティングスペース\",\"value\":\"False\"},{\"text\":\"喫煙可\",\"value\":\"True\"},{\"text\":\"HOTSPOT\",\"value\":\"False\"},{\"text\":\"FLET'S(東)\",\"value\":\"False\"},{\"text\":\"フレッツ(西)\",\"value\":\"False\"},{\"text\":\"docomo Wi-Fi\",\"value\":\"False\"},{\"text\":\"SB Wi-Fi スポット\",\"value\":\"False\"},{\"text\":\"au Wi-Fi SPOT\",\"value\":\"False\"}],\"opt_string\":[]},{\"order\":8,\"store_name\":\"スターバックス\",\"branch_id\":343,\"branch_name\":\"ららぽーと豊洲店\",\"address\":\"〒135-8614<br />東京都 江東区 豊洲2-4-9 ららぽーと豊洲\",\"tel\":\"03-6910-1336\",\"time\":\"月～金: 10:00～21:00<br />    土日祝: 10:00～22:00<br />定休日: 不定休<br />\",\"lat\":35655100,\"lng\":139793000,\"opt_bool\":[{\"text\":\"ドライブスルー\",\"value\":\"False\"},{\"text\":\"スターバックス リザーブ\",\"value\":\"False\"},{\"text\":\"Starbacks Free Wi-Fi\",\"value\":\"True\"},{\"text\":\"docomo Wi-Fi\",\"value\":\"True\"},{\"text\":\"FLET'S(東)\",\"value\":\"True\"},{\"text\":\"フレッツ(西)\",\"value\":\"False\"},{\"text\":\"Softbank Wi-Fi スポット\",\"value\":\"True\"},{\"text\":\"au Wi-Fi SPOT\",\"value\":\"True\"},{\"text\":\"Wi2 300\",\"value\":\"True\"}],\"opt_string\":[{\"text\":\"座席数\",\"value\":\"36\"},{\"text\":\"アクセス\",\"value\":\"豊洲駅1a出口（東京メトロ有楽町線） 徒歩7分<br />豊洲駅北口（ゆりかもめ） 徒歩9分<br />メモ：・有楽町線豊洲駅下車し、晴海通り沿いを月島方面に徒歩3分\"},{\"text\":\"備考\",\"value\":\"\"}]}],\"center_lat\":35656000,\"center_lng\":139795500,\"zoom_level\":16}";
			
			// A single-pass loop, so that break can leave the block early without saving.
			do {
				if (strJSON == "") {
					success = false;
					break;
				}
				// remove returns the branch_list array, and stringifying it stores just that
				// array; the object left behind holds only the center and zoom fields, which
				// getMapViewParameter reads back.
				JSONObject jsonObj = new JSONObject(strJSON);

				// 支店リストを個別に保管
				strJSON = jsonObj.remove(JSON_BRANCH_LIST).toString();
				String MapViewParam = jsonObj.toString();

				// データ保存
				LocalData.initialize(latitude, longitude,
					strJSON, MapViewParam, getVersionCode(context));
			} while (false);
		} catch (JSONException e) {
		}

		return success;
	}

	static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		int versionCode = 0;
		try {
			// Looks up this app's own package by its fixed name; versionCode is the integer
			// isUpdated and updateData compare against the stored data format version.
			versionCode = packageManager.getPackageInfo("jp.norlevel.android.cafenavi", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	// -----------------------------------------------------------------------------
	// ダイアログの表示
	// -----------------------------------------------------------------------------
	enum AlertIcon {
		/**
		 * Chooses the system info icon; showAlert maps any other value, Alert included, to the
		 * system alert icon.
		 */
		Information,
		Alert
	}

	/**
	 * ダイアログ表示
	 * @param title	ダイアログのタイトル
	 * @param msg	表示メッセージ
	 * @param icon	表示アイコンの種類（Information or Alert）
	 * @param context
	 */
	static void showAlert(int title, int msg, AlertIcon icon, Context context) {
		int iconId;
		if (icon == AlertIcon.Information) {
			iconId = android.R.drawable.ic_dialog_info;
		} else {
			iconId = android.R.drawable.ic_dialog_alert;
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(title);
		// Both texts are string resource ids. The OK button has no listener, so pressing it only
		// closes the dialog.
		adb.setMessage(msg);
		adb.setIcon(iconId);
		adb.setPositiveButton(R.string.dialog_btn_ok, null);
		adb.create().show();
	}

	/**
	 * ダイアログ表示
	 * @param msg	表示メッセージ
	 * @param icon	表示アイコンの種類（Information or Alert）
	 * @param context
	 */
	static void showAlert(int msg, AlertIcon icon, Context context) {
		int iconId;
		if (icon == AlertIcon.Information) {
			iconId = android.R.drawable.ic_dialog_info;
		} else {
			iconId = android.R.drawable.ic_dialog_alert;
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		// This overload uses the message as the dialog title and sets no message body.
		adb.setTitle(msg);
		adb.setIcon(iconId);
		adb.setPositiveButton(R.string.dialog_btn_ok, null);
		adb.create().show();
	}
	// -----------------------------------------------------------------------------
	// Tipsの表示
	// -----------------------------------------------------------------------------
	/**
	 * Tips表示（ローテーション）
	 * @param context
	 */
	static void showTipsDialog(Context context) {
		// 前回表示したIDの次のIDを順に読み出し
		int max = context.getResources().getStringArray(R.array.tips_title).length;
		// Advances the tip index and wraps to 0 after the last one; for example with 5 tips a
		// saved index of 4 becomes 5, equal to max, and wraps to 0. The new index is saved before
		// showing, so each call shows the next tip.
		int tips_id = LocalData.getLastTipsId() + 1;
		if (tips_id == max) {
			tips_id = 0;
		}
		LocalData.setLastTipsId(tips_id);
		// Rotation is the only caller shown that passes true, so the "don't show again" box
		// appears only for automatic tips.
		showTipsDialog(context, tips_id, true);
	}
	
	/**
	 * Tips表示
	 * @param context
	 * @param id Tipsの種類
	 */
	static void showTipsDialog(Context context, int id) {
		showTipsDialog(context, id, false);
	}
	
	/**
	 * Tips表示
	 * @param context
	 * @param id Tipsの種類
	 * @param show_checkbox チェックボックスを表示するか
	 */
	static void showTipsDialog(Context context, int id, boolean show_checkbox) {
		// The inflated layout is reused as the whole dialog body; the four view ids must exist in
		// dialog_tips.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
		TextView tvMessageTop = (TextView)view.findViewById(R.id.tv_message_top);
		TextView tvMessageBottom = (TextView)view.findViewById(R.id.tv_message_bottom);
		ImageView ivTips = (ImageView)view.findViewById(R.id.iv_tips);
		CheckBox cbTips = (CheckBox)view.findViewById(R.id.cb_tips);
		cbTips.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A checked box means the user opted out, so the stored show flag is the inverse
				// of the check state.
				LocalData.setShowTips(!isChecked);
			}
		});
		if (!show_checkbox) {
			// INVISIBLE rather than GONE keeps the box's space in the layout.
			cbTips.setVisibility(View.INVISIBLE);
		}

		// データ読み出し
		String[] TipsTitle = context.getResources().getStringArray(R.array.tips_title);
		String[] TipsMessageTop = context.getResources().getStringArray(R.array.tips_message_top);
		String[] TipsMessageBottom = context.getResources().getStringArray(R.array.tips_message_bottom);
		String[] TipsImage = context.getResources().getStringArray(R.array.tips_image);
		
		// 表示データ書き換え
		int max = TipsTitle.length;
		// Guards against indexes past the end, including an index saved by the rotating overload
		// that exceeds max when there are fewer tips than before.
		if (id >= max) {
			id = 0;
		}
		tvMessageTop.setText(TipsMessageTop[id]);
		tvMessageBottom.setText(TipsMessageBottom[id]);
		int resId = context.getResources().
				getIdentifier(TipsImage[id], "drawable", context.getPackageName());
		ivTips.setImageResource(resId);
		
		// チェックボックスの情報設定
		cbTips.setChecked(!LocalData.getShowTips());

		// ダイアログ表示
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(TipsTitle[id]);
		adb.setView(view);
		adb.create().show();
	}

	// -----------------------------------------------------------------------------
	// 対象店設定
	// -----------------------------------------------------------------------------
	static boolean isEmptyTargetStore() {
		// Returns false on the first target store found in an enabled category among the first
		// two; the result stays true when no such store exists or both categories are disabled.
		boolean result = true;
		for (int catCount = 0; catCount < 2; catCount++) {
			if (LocalData.isEnableCategory(catCount)) {
				for (int shopCount = 0; shopCount < Const.SHOP_ID_LIST[catCount].length; shopCount++) {
					if (LocalData.isTargetStore(Const.SHOP_ID_LIST[catCount][shopCount])) {
						return false;
					}
				}
			}
		}
		return result;
	}

	// -----------------------------------------------------------------------------
	// 支店リスト（json文字列）の取得
	// -----------------------------------------------------------------------------
	/**
	 * 周辺支店情報をサービスから取得
	 * @param lat 緯度
	 * @param lng 経度
	 * @return true:成功, false:失敗
	 */
	static boolean getBranchList(int lat, int lng) {
		boolean result = false;
		String responseBody;
		// Sends the enabled store list and saved search count with the coordinates; an empty
		// response body counts as failure.
		responseBody = WebService.getBranchList(lat, lng,
						LocalData.getEnabledStoreList(),
						LocalData.getBranchSearchCount());
		do {
			if (responseBody == "") { break; }

			try {
				// Same split as in initialize: the branch array and the remaining map fields are
				// saved as separate strings along with the searched point. On a JSON error nothing
				// is saved and false is returned.
				JSONObject jsonObj = new JSONObject(responseBody);

				// 支店リスト部分を取り除き
				responseBody = jsonObj.remove(JSON_BRANCH_LIST).toString();

				// MapViewに渡すパラメータも分けて保存
				String MapViewParam = jsonObj.toString();

				// データ保存
				LocalData.setSearchResult(lat, lng,	responseBody, MapViewParam);
				result = true;
			} catch (JSONException e) {
			}
		} while (false);

		return result;
	}

	/**
	 * 支店の検索件数を取得する
	 * @return
	 */
	static int getBranchSearchCount() {
		return LocalData.getBranchSearchCount();
	}

	/**
	 * 支店の検索件数を設定する
	 * @param branchSeachCount
	 */
	static void setBranchSearchCount(int branchSeachCount) {
		LocalData.setBranchSearchCount(branchSeachCount);
	}

	/**
	 * 支店の表示件数を取得する
	 * @return
	 */
	static int getBranchDisplayCount() {
		return LocalData.getBranchDisplayCount();
	}

	/**
	 * 支店の表示件数を設定する
	 * @param branchDisplayCount
	 */
	static void setBranchDisplayCount(int branchDisplayCount) {
		LocalData.setBranchDisplayCount(branchDisplayCount);
	}
	
	/**
	 * 10進数を62進数に変換
	 * @param base10 10進数で表された数値
	 * @return 62進数で表された文字列
	 */
	public static String GetBase62FromBase10(int base10) {
		String strBase62 = "";
		
		// 任意の番号と3で割ったあまり
		int tmpBase10 = base10 * 5 + base10 % 3;
		
		// Each digit position uses its own alphabet row, so output has at most five characters;
		// higher digits are dropped. A value of 0 gives an empty string, since 62^0 = 1 already
		// exceeds it.
		for (int i = 0; i < BASE62_STRING.length; i++) {
			if (Math.pow(BASE62, i) > tmpBase10) {
				break;
			}
			double tmp = Math.floor(tmpBase10 / Math.pow(BASE62, i));
			// The digit is the remainder mod 62 of the shifted value; for 36 the loop runs once
			// with l = 36 and stops at i = 1 because 62 > 36.
			int l = (int) (tmp - Math.floor(tmp / BASE62) * BASE62);
			strBase62 = BASE62_STRING[i].substring(l, l+1) + strBase62;
		}
		
		return strBase62;
	}
	
	/**
	 * 62進数を10進数に変換
	 * @param base62 62進数で表された文字列
	 * @return 10進数で表された数値
	 */
	public static int GetBase10FromBase62(String base62) {
		int tmp = 0;
		for (int i = 0; i < base62.length(); i++) {
			// Reads characters from the rightmost, using alphabet row i for position i, so input
			// must be at most five characters long.
			tmp += (int) Math.pow(BASE62, i) * BASE62_STRING[i].indexOf(base62.substring(base62.length() - i - 1, base62.length() -i));
		}
		// Reverses the scramble: 36 / 5 = 7, and the check 7 % 3 == 36 % 5 (both 1) passes, so 7
		// is returned; a failed check returns 0, the same as for an empty string.
		int result = (int) Math.floor(tmp / 5);
		if (result % 3 != tmp % 5) {
			result = 0;
		}
		return result;
	}
	
	// -----------------------------------------------------------------------------
	// 支店リスト（json文字列）の解析
	// -----------------------------------------------------------------------------
	/**
	 * json文字列を解析して、Bundleのリストとして返す
	 * @return
	 */
	static List<Bundle> getBranchList() {

		List<Bundle> listInfo = new ArrayList<Bundle>();

		try {
			JSONArray jsonArray = new JSONArray(LocalData.getBranchList());
			int size = jsonArray.length();
			// Labels are given in stored array order, before the sort by order, and there are only
			// ten, so the list must hold at most ten branches.
			String[] listNumber = new String[] {
				"A.", "B.", "C.", "D.", "E.", "F.", "G.", "H.", "I.", "J."};

			for (int i = 0; i < size; i++) {
				Bundle data = new Bundle();
				data.putString(Const.DATA_LIST_NUMBER, listNumber[i]);
				data.putInt(Const.DATA_BRANCH_ID, jsonArray.getJSONObject(i).getInt(JSON_BRANCH_ID));
				data.putInt(Const.DATA_BRANCH_ORDER, jsonArray.getJSONObject(i).getInt(JSON_BRANCH_ORDER));
				data.putString(Const.DATA_STORE_NAME, jsonArray.getJSONObject(i).getString(JSON_STORE_NAME));
				data.putString(Const.DATA_BRANCH_NAME, jsonArray.getJSONObject(i).getString(JSON_BRANCH_NAME));
				data.putInt(Const.DATA_BRANCH_LATITUDE, jsonArray.getJSONObject(i).getInt(JSON_BRANCH_LATITUDE));
				data.putInt(Const.DATA_BRANCH_LONGITUDE, jsonArray.getJSONObject(i).getInt(JSON_BRANCH_LONGITUDE));
				data.putString(Const.DATA_BRANCH_ADDRESS, jsonArray.getJSONObject(i).getString(JSON_BRANCH_ADDRESS));
				data.putString(Const.DATA_BRANCH_TEL, jsonArray.getJSONObject(i).getString(JSON_BRANCH_TEL));
				data.putString(Const.DATA_BRANCH_TIME, jsonArray.getJSONObject(i).getString(JSON_BRANCH_TIME));
				
				JSONArray JSONOptionBool = jsonArray.getJSONObject(i).getJSONArray(JSON_OPTION_BOOLEAN);
				int size_ob = JSONOptionBool.length();
				String[] ob_text = new String[size_ob];
				boolean[] ob_value = new boolean[size_ob];
				for (int j = 0; j < size_ob; j++) {
					ob_text[j] = JSONOptionBool.getJSONObject(j).getString(JSON_OPTION_TEXT);
					// org.json's getBoolean also accepts the strings "True" and "False" used in
					// the data.
					ob_value[j] = JSONOptionBool.getJSONObject(j).getBoolean(JSON_OPTION_VALUE);
				}
				data.putStringArray(Const.DATA_OPTION_BOOLEAN_TEXT, ob_text);
				data.putBooleanArray(Const.DATA_OPTION_BOOLEAN_VALUE, ob_value);

				JSONArray JSONOptionString = jsonArray.getJSONObject(i).getJSONArray(JSON_OPTION_STRING);
				int size_os = JSONOptionString.length();
				String[] os_text = new String[size_os];
				String[] os_value = new String[size_os];
				for (int j = 0; j < size_os; j++) {
					os_text[j] = JSONOptionString.getJSONObject(j).getString(JSON_OPTION_TEXT);
					os_value[j] = JSONOptionString.getJSONObject(j).getString(JSON_OPTION_VALUE);
				}
				data.putStringArray(Const.DATA_OPTION_STRING_TEXT, os_text);
				data.putStringArray(Const.DATA_OPTION_STRING_VALUE, os_value);

				// Option texts and values are kept as parallel arrays of equal length under
				// separate keys.
				listInfo.add(data);
			}

			// 表示順で並べ替え
			Collections.sort(listInfo, sBranchDistanceComparator);

			return listInfo;
		} catch (Exception e) {
			// Any parse error returns whatever entries were already built, unsorted; if the stored
			// list cannot be parsed at all the result is empty.
			Log.d(Const.TAG, e.getMessage());
		}
		return listInfo;
	}

	/**
	 * 指定されたidの支店情報を返す
	 * @param target_branch_id
	 * @return
	 */
	static Bundle getBranchDetail(int target_branch_id) {
		Bundle ret_data = null;
		// Re-parses the whole stored list on every call; null is returned when no branch has the
		// id.
		List<Bundle> branchList = getBranchList();
		for (Bundle data : branchList) {
			if (data.getInt(Const.DATA_BRANCH_ID) == target_branch_id) {
				ret_data = data;
				break;
			}
		}
		return ret_data;
	}

	/**
	 * 最寄駅リスト（json文字列）の解析
	 * @param jsonStr
	 * @return
	 */
	static List<Map<String, String>> getStationListFromJSON(String jsonStr) {

		List<Map<String, String>> stationList = new ArrayList<Map<String,String>>();

		// An empty string yields null, not an empty list; callers must tell the two apart.
		if (jsonStr.length() == 0) {
			stationList = null;
		} else {
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				int size = jsonArray.length();
				
				for (int i = 0; i < size; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// The name is stored under the JSON key itself, while the coordinates use
					// Const keys; getString turns the numeric lat and lng into strings.
					map.put(JSON_STATION_NAME, jsonObj.getString(JSON_STATION_NAME));
					map.put(Const.DATA_STATION_LATITUDE, jsonObj.getString(JSON_STATION_LATITUDE));
					map.put(Const.DATA_STATION_LONGITUDE, jsonObj.getString(JSON_STATION_LONGITUDE));
					stationList.add(map);
				}
			} catch (JSONException e) {
				// On a parse error the list keeps the stations added before the failing entry.
				Log.d(Const.TAG, e.getMessage());
			}
		}
		return stationList;
	}

	// -----------------------------------------------------------------------------
	// 地図に渡すパラメータ
	// -----------------------------------------------------------------------------
	static Bundle getTargetInfo() {
		Bundle data = new Bundle();
		// The point of the last search or first-run setup, in microdegrees, as stored by
		// LocalData.
		data.putInt(Const.DATA_TARGET_LATITUDE, LocalData.getTargetLatitude());
		data.putInt(Const.DATA_TARGET_LONGITUDE, LocalData.getTargetLongitude());
		return data;
	}

	static Bundle getMapViewParameter() {
		Bundle data = new Bundle();
		try {
			String jsonStr = LocalData.getMapViewParameter();
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Fields are read in order, so a failure leaves the earlier ones set; a missing key
			// then reads back as 0 through Bundle.getInt.
			data.putInt(Const.DATA_CENTER_LATITUDE, jsonObj.getInt(JSON_CENTER_LATITUDE));
			data.putInt(Const.DATA_CENTER_LONGITUDE, jsonObj.getInt(JSON_CENTER_LONGITUDE));
			data.putInt(Const.DATA_ZOOM_LEVEL, jsonObj.getInt(JSON_ZOOM_LEVEL));
		} catch (JSONException e) {
			Log.d(Const.TAG, e.getMessage());
		}
		return data;
	}

	/**
	 * 支店をlatitude、longitudeでソート
	 * @param list
	 * @return
	 */
	static List<Bundle> sortByLocation(List<Bundle> list) {
		// Sorts the list passed in, in place, and returns that same list.
		Collections.sort(list, sBranchLocationComparator);
		return list;
	}
	
	/**
	 * DIPをPIXELに変換
	 * @param context
	 * @param size
	 * @return
	 */
	static int DipToPixel(Context context, int size) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Scales by the screen density and truncates; for example 10 dip at density 1.5 gives 15
		// pixels.
		int pixel = (int) (size * scale);
		return pixel;
	}
}
