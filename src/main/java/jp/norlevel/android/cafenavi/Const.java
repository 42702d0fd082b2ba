/*
 * Holds constants shared across the app: Bundle keys for branch, station, target, map and option
 * data, error codes, a fallback search point, and fixed shop category tables. Coordinates are
 * integer microdegrees, the same E6 form GeoPoint and CafeNavi.getBranchList use.
 */
package jp.norlevel.android.cafenavi;

class Const {
	static final String TAG = "CafeNavi";
	
	// ---------- 地域系 ----------- //
	// 現在地が取れないときの初期位置
	static final int DEFAULT_LAT = 35658918; 
	/**
	 * Both defaults are E6 integers that CafeNavi.initializeAtFirstTime searches around when the
	 * delayed location read returns null.
	 */
	static final int DEFAULT_LNG = 139745300;

	// ---------- シリアライズ系 ----------- //
	// 店舗情報のデータ構造
	static final String DATA_STORE_ID				= "store_id";
	static final String DATA_STORE_NAME				= "store_name";

	// 店舗詳細情報のデータ構造
	static final String DATA_BRANCH_COUNT			= "branch_count";
	static final String DATA_BRANCH_DETAIL			= "branch_detail";
	static final String DATA_BRANCH_LATITUDE		= "branch_lat";
	static final String DATA_BRANCH_LONGITUDE		= "branch_lng";
	static final String DATA_BRANCH_ID				= "branch_id";
	static final String DATA_BRANCH_NAME			= "branch_name";
	static final String DATA_BRANCH_ADDRESS			= "branch_addr";
	static final String DATA_BRANCH_TIME			= "time";
	static final String DATA_BRANCH_TEL				= "branch_tel";
	/**
	 * The order starts at 1: CafeNavi matches it to list position + 1 and uses order − 1 to index
	 * the pin icon array.
	 */
	static final String DATA_BRANCH_ORDER			= "order";
	
	// リストビュー／マップビュー用のデータ構造
	static final String DATA_LIST_NUMBER			= "list_number";
	
	// 駅情報のデータ構造
	static final String DATA_STATION_NAME			= "station_name";
	/**
	 * Station coordinates are stored as strings; CafeNavi parses them into E6 ints with
	 * Integer.parseInt.
	 */
	static final String DATA_STATION_LATITUDE		= "station_lat";
	static final String DATA_STATION_LONGITUDE		= "station_lng";

	// 設定値のデータ構造
	static final String DATA_OPTION_BOOLEAN_TEXT	= "ob_text";
	static final String DATA_OPTION_BOOLEAN_VALUE	= "ob_value";
	static final String DATA_OPTION_STRING_TEXT		= "os_text";
	static final String DATA_OPTION_STRING_VALUE	= "os_value";
	
	// 引数用のデータ構造
	static final String DATA_CURRENT_LATITUDE		= "current_lat";
	static final String DATA_CURRENT_LONGITUDE		= "current_lng";
	/**
	 * Target values are read with getInt from the Bundle returned by Utility.getTargetInfo; the
	 * centre and zoom values come from Utility.getMapViewParameter.
	 */
	static final String DATA_TARGET_LATITUDE		= "target_lat";
	static final String DATA_TARGET_LONGITUDE		= "target_lng";
	static final String DATA_CENTER_LATITUDE		= "center_lat";
	static final String DATA_CENTER_LONGITUDE		= "center_lng";
	static final String DATA_SHOP_CATEGORY			= "shop_category";
	static final String DATA_ZOOM_LEVEL				= "zoom_level";
	static final String DATA_SHOW_INITIALIZE_MESSAGE = "show_initialize_message";
	static final String DATA_SHOW_MENU_BUTTON		= "show_menu_button";

	
	// ---------- エラーコード ----------- //
	static final int NO_ERROR						= 0;
	/**
	 * NO_ERROR is 0 and each failure kind has its own positive code; ERROR_CODE is the key name
	 * for these codes.
	 */
	static final int ERROR_CANT_GET_LOCATION_INFO	= 1;
	static final int ERROR_CANT_GET_STATION_LIST	= 2;
	static final int ERROR_CANT_GET_BRANCH_LIST		= 3;
	static final int ERROR_CANT_GET_STORE_LIST		= 4;
	static final String ERROR_CODE					= "error_code";
	
	// ---------- 店舗系情報 ----------- //
	static final int SHOP_CATEGORY_CAFE = 0;
	/**
	 * The category values index SHOP_CATEGORY and the rows of SHOP_NAME_LIST and SHOP_ID_LIST: 0
	 * selects the first row and 1 the second.
	 */
	static final int SHOP_CATEGORY_FIRSTFOOD = 1;
	static final String[] SHOP_CATEGORY = {
		"カフェ",
		"ファーストフード",
	};
	
	static final String[][] SHOP_NAME_LIST = {
									{
										"illy",
										"上島珈琲店",
										"エクセルシオール",
										"小川珈琲",
										"カフェクロワッサン",
										"カフェ・コムサ",
										"カフェ・ド・クリエ",
										"珈琲館",
										"コメダ珈琲",
										"サンマルクカフェ",
										"シャノアール",
										"支留比亜珈琲店",
										"スターバックス",
										"セガフレード",
										"タリーズ",
										"ドトール",
										"ニューヨーカーズカフェ",
										"プロント",
										"ベローチェ",
										"星乃珈琲店",
										"宮越屋珈琲",
										"ルノアール"
									},
									{
										"サブウェイ",
										"ファーストキッチン",
										"フレッシュネスバーガー",
										"マクドナルド",
										"ミスタードーナツ",
										"モスバーガー"
									}
	};
	/**
	 * Parallel to SHOP_NAME_LIST: the rows have the same lengths (22 and 6), so the id at [c][i]
	 * lines up with the name at [c][i]. The ids are not in ascending order.
	 */
	static final int[][] SHOP_ID_LIST = {
									{
										27,
										8,
										3,
										25,
										22,
										28,
										6,
										9,
										11,
										10,
										21,
										26,
										1,
										16,
										2,
										7,
										20,
										4,
										5,
										23,
										24,
										12
									},
									{
										19,
										15,
										18,
										13,
										17,
										14
									},
	};
}
