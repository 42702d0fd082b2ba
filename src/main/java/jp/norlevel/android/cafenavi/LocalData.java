/*
 * Persists the app's user settings and last search result in one private SharedPreferences file,
 * exposing each value through static getters and setters. initialize(Context) must run first,
 * because every other method uses the static preference and editor it sets and would otherwise
 * throw a NullPointerException. Every setter writes through the single shared editor and commits
 * at once, so each change is saved synchronously. Per-store and per-category flags use keys built
 * from a prefix plus the numeric id, and getEnabledStoreList combines both kinds of flag into a
 * comma-separated id list.
 */
package jp.norlevel.android.cafenavi;

import android.content.Context;
import android.content.SharedPreferences;

class LocalData {

	/**
	 * Saved data is looked up by these exact key strings, so renaming one makes its stored value
	 * unreachable.
	 */
	private static final String USER_ID = "uid";
	private static final String IS_TARGET_STORE = "its";
	private static final String SHOP_CATEGORY = "sc";
	private static final String ENABLE_AUTOSCALE = "ea";
	private static final String BRANCH_SEARCH_COUNT = "bc";
	private static final String BRANCH_DISPLAY_COUNT = "br";
	private static final String TARGET_LATITUDE = "tlat";
	private static final String TARGET_LONGITUDE = "tlng";
	private static final String BRANCH_LIST = "bl";
	private static final String MAP_VIEW_PARAMETER = "mvp";
	private static final String DATA_FORMAT_VERSION = "dfv";
	private static final String LAST_TIPS_ID = "ltid";
	private static final String STATION_NAME = "sn";
	private static final String TARGET_STORE_LIST = "tsl";
	private static final String SHOW_TIPS = "stips";
	private static final String SHOP_COUNT_MODE = "dbg1";
	
	private static final String USER_SETTINGS = "user_settings";
	/**
	 * Both are set once by initialize(Context); every setter reuses the same editor instead of
	 * creating a new one.
	 */
	private static SharedPreferences _pref = null;
	private static SharedPreferences.Editor _editor = null;
	
	static void initialize(Context context){
		_pref = context.getSharedPreferences(USER_SETTINGS,Context.MODE_PRIVATE);
		_editor = _pref.edit();
	}
	
	/**
	 * True only after initialize(int, int, String, String, int) has written the USER_ID entry,
	 * since no other method writes that key.
	 */
	static boolean isInitialized(){
		return _pref.contains(USER_ID);
	}
	
	static int getShopCountMode(){
		return _pref.getInt(SHOP_COUNT_MODE, 0);
	}

	static void setShopCountMode(int shopCountMode){
		_editor.putInt(SHOP_COUNT_MODE,shopCountMode);
		_editor.commit();		
	}

	static int getDataFormatVersion(){
		// Returns 1 when no version has been saved yet.
		return _pref.getInt(DATA_FORMAT_VERSION, 1);
	}

	static void setDataFormatVersion(int dataFormatVersion){
		_editor.putInt(DATA_FORMAT_VERSION,dataFormatVersion);
		_editor.commit();		
	}
	
	/**
	 * Saves the first search result and marks storage as initialized by writing USER_ID, all in
	 * one commit.
	 */
	static void initialize(int latitude,
							int longitude,
							String branchList,
							String mapview,
							int dataFormatVersion){
		_editor.putString(USER_ID, "dummy");
		_editor.putInt(TARGET_LATITUDE, latitude);
		_editor.putInt(TARGET_LONGITUDE, longitude);
		_editor.putString(BRANCH_LIST, branchList);
		_editor.putString(MAP_VIEW_PARAMETER,mapview);
		_editor.putInt(DATA_FORMAT_VERSION, dataFormatVersion);
		_editor.commit();
	}
	
	static int getLastTipsId(){
		// -1 means no tips id has been saved yet.
		return _pref.getInt(LAST_TIPS_ID, -1);
	}
	
	static void setLastTipsId(int tipsId){
		_editor.putInt(LAST_TIPS_ID, tipsId);
		_editor.commit();		
	}
	
	/**
	 * Same values as the initializing overload, but USER_ID and the data format version are left
	 * untouched.
	 */
	static void setSearchResult(int latitude,
							int longitude,
							String branchList,
							String mapview){
		_editor.putInt(TARGET_LATITUDE, latitude);
		_editor.putInt(TARGET_LONGITUDE, longitude);
		_editor.putString(BRANCH_LIST, branchList);
		_editor.putString(MAP_VIEW_PARAMETER,mapview);
		_editor.commit();		
		
	}
	
	static String getStationName(){
		return _pref.getString(STATION_NAME, "");
	}
	
	static void setStationName(String stationName){
		_editor.putString(STATION_NAME, stationName);
		_editor.commit();
	}

	static void setTargetStoreList(String storeList){
		_editor.putString(TARGET_STORE_LIST, storeList);
		_editor.commit();		
	}
	
	static String getTargetStoreList(){
		return _pref.getString(TARGET_STORE_LIST, "");
	}
	
	/**
	 * Walks categories 0 and 1. For each enabled category, it appends every id in
	 * Const.SHOP_ID_LIST for that category whose store flag is on, each prefixed by a comma.
	 * Example: ids 3 and 7 enabled gives ",3,7", which becomes "3,7" once the leading comma is
	 * removed.
	 */
	static String getEnabledStoreList(){
		String storeList="";
		for (int index=0;index<2;index++){
			if (isEnableCategory(index)){
				for (int subindex=0;subindex<Const.SHOP_ID_LIST[index].length;subindex++){
					if (LocalData.isTargetStore(Const.SHOP_ID_LIST[index][subindex])){
						storeList+=String.format(",%d", Const.SHOP_ID_LIST[index][subindex]);
					}					
				}				
			}
		}
		// Trimming is skipped when nothing matched, so an empty result stays "".
		if (storeList.length()>0){
			storeList=storeList.substring(1);			
		}
		return storeList;
	}
	
	static void setShowTips(boolean showTips){
		_editor.putBoolean(SHOW_TIPS,showTips);
		_editor.commit();
	}

	static boolean getShowTips(){
		return _pref.getBoolean(SHOW_TIPS, true);
	}
	
	static void setIsTargetStore(int storeId, boolean isTargetStore){
		// The key is the prefix plus the id, so store 12 uses "its12".
		_editor.putBoolean(String.format("%s%d", IS_TARGET_STORE,storeId), isTargetStore);
		_editor.commit();		
	}
	
	static boolean isTargetStore(int storeId){
		// A store with no saved flag counts as enabled.
		return _pref.getBoolean(String.format("%s%d", IS_TARGET_STORE,storeId), true);
	}

	static boolean isEnableCategory(int shopCategory){
		// Categories likewise count as enabled until they are explicitly turned off.
		return _pref.getBoolean(String.format("%s%d", SHOP_CATEGORY,shopCategory), true);
	}

	static void setEnableCategory(int shopCategory, boolean isEnableCategory){
		_editor.putBoolean(String.format("%s%d", SHOP_CATEGORY,shopCategory), isEnableCategory);
		_editor.commit();		
	}
	
	static boolean isEnableAutoScale(){
		return _pref.getBoolean(ENABLE_AUTOSCALE, true);
	}

	static void setEnableAutoScale(boolean isEnableAutoScale){
		_editor.putBoolean(ENABLE_AUTOSCALE, isEnableAutoScale);
		_editor.commit();
	}

	static int getBranchSearchCount(){
		// Defaults are 8 for the search count here and 6 for the display count below.
		return _pref.getInt(BRANCH_SEARCH_COUNT, 8);
	}

	static void setBranchSearchCount(int cnt){
		_editor.putInt(BRANCH_SEARCH_COUNT, cnt);
		_editor.commit();		
	}

	static int getBranchDisplayCount(){
		return _pref.getInt(BRANCH_DISPLAY_COUNT, 6);
	}
	
	static void setBranchDisplayCount(int cnt){
		_editor.putInt(BRANCH_DISPLAY_COUNT, cnt);
		_editor.commit();		
	}
		
	static int getTargetLatitude(){
		// Coordinates are stored as ints and read as 0 when no search has been saved.
		return _pref.getInt(TARGET_LATITUDE, 0);
	}

	static int getTargetLongitude(){
		return _pref.getInt(TARGET_LONGITUDE, 0);
	}
	
	static String getBranchList(){
		return _pref.getString(BRANCH_LIST, "");
	}
	
	static String getMapViewParameter(){
		return _pref.getString(MAP_VIEW_PARAMETER, "");
	}
}
