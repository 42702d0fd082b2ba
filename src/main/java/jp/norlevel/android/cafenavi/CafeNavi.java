/*
 * Runs the main map screen: a map with a target marker and numbered branch pins, and a list of
 * branches below it. A search can start from the current location, a typed station name, the map
 * centre, or a settings change. Each search checks connectivity, then runs an AsyncTask whose
 * background call returns success; showBranchList then reads the results back through
 * Utility.getBranchList() and rebuilds the list, the overlay and the camera. A station search
 * chains two tasks: a web lookup of station candidates, then a branch search at the chosen
 * station's coordinates. Location receiving is started in onCreate and onResume, and stopped in
 * onPause and onDestroy.
 */
package jp.norlevel.android.cafenavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CafeNavi extends MapActivity
	implements AdapterView.OnItemClickListener {
	private MapView _mv;
	private MapController _mc;
	/**
	 * Set only by showBranchList; item clicks, icon drawing and the settings result all read it,
	 * so a list must have been shown before any of those run.
	 */
	private List<Bundle> _branchList;
	private ProgressBar _pbSearch;
	private MyLocationManager _mlm;
	private ListView _lvBranch;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult acts on REQUEST_GET_LOCATION and
	 * REQUEST_SETTINGS, and a result for REQUEST_BRANCH_DETAIL changes nothing.
	 */
	private final int REQUEST_GET_LOCATION = 1;
	private final int REQUEST_BRANCH_DETAIL = 2;
	private final int REQUEST_SETTINGS = 3;
	
	/**
	 * Menu item ids; onOptionsItemSelected sends them to the same actions as the four bottom
	 * buttons.
	 */
	private final int MENU_LOCATION = 1001;
	private final int MENU_STATION = 1002;
	private final int MENU_MAP = 1003;
	private final int MENU_SETTINGS = 1004;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cafenavi);
        // Preferences are initialised before the Utility and LocalData checks below, which read
        // stored state.
        Utility.initializePreferences(this);
        initializeMember();
        // Started before initializeAtFirstTime, which asks _mlm for the current location both at
        // once and 2000 ms later.
        _mlm.startLocationReceiving();
        // Every path except the first start calls showBranchList, which redraws from the stored
        // list without a network search; an update first runs Utility.updateData.
        if (Utility.isFirstTime()) { // 初回起動
        	initializeAtFirstTime();
        } else if (Utility.isUpdated(this)) { // 2回目以降の起動で更新されたとき
        	Utility.updateData(this);
        	showBranchList();
        } else if (savedInstanceState == null) { // 2回目以降の起動
        	showBranchList();
        } else { // 画面回転とかのときはこっち？
       		showBranchList();
        }
        // Runs after the first drawing so the list height matches the stored row count on every
        // start path.
        setBranchDisplayCount();
        // 対象店舗が未設定なら設定画面を開き、そうでなければTipsを表示する
        if (Utility.isEmptyTargetStore()) {
        	startSettingsActivity();
        } else if (LocalData.getShowTips()) {
        	Utility.showTipsDialog(this);
        }
    }
    
	/**
	 * Looks up the views and wires the four bottom buttons; the map button searches around
	 * whatever point the map is centred on at click time.
	 */
	private void initializeMember() {
		_mv = (MapView)findViewById(R.id.mapview);
		_mv.setBuiltInZoomControls(true);
		_mc = _mv.getController();
		_lvBranch = (ListView)findViewById(R.id.lv_branch);
		_lvBranch.setOnItemClickListener(this);
		_pbSearch = (ProgressBar)findViewById(R.id.pbSearch);
		_mlm = new MyLocationManager(this);
		
		LinearLayout llLocationButton = (LinearLayout)this.findViewById(R.id.ll_mylocatin_button);
		llLocationButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) { getCurrentLocation(); }
		});
		
		LinearLayout llStationButton = (LinearLayout)this.findViewById(R.id.ll_search_button);
		llStationButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) { getStationNameDialog(); }
		});
		
		LinearLayout llMapButton = (LinearLayout)this.findViewById(R.id.ll_map_button);
		llMapButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeoPoint center = _mv.getMapCenter();
				getBranchList(center.getLatitudeE6(), center.getLongitudeE6());
			}
		});

		LinearLayout llSettingsButton = (LinearLayout)this.findViewById(R.id.ll_settings_button);
		llSettingsButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) { startSettingsActivity(); }
		});
	}
    
	/* 駅名の入力ダイヤログ */
	private void getStationNameDialog() {
		// Connectivity is checked before the dialog opens, and checked again in getStationInfo
		// because the network may drop while the user types.
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if( networkInfo != null && networkInfo.isConnected() ) {
			final LayoutInflater factory = LayoutInflater.from(this);
			final View v = factory.inflate(R.layout.dialog_search_by_station, null);
			final EditText etStationName = (EditText)v.findViewById(R.id.et_station_name);			
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setTitle(R.string.dialog_msg_search_by_station);
			adb.setView(v);
			adb.setPositiveButton(R.string.dialog_btn_search, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The typed name is stored before the lookup, because
					// getBranchListFromStationInfo later compares the candidates with this stored
					// value to decide whether to skip the picker.
					LocalData.setStationName(etStationName.getText().toString());
					getStationInfo(etStationName.getText().toString());
				}
			});
			adb.setNegativeButton(R.string.dialog_btn_cancel, null);
			adb.create().show();
		} else {
			Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/* 駅名から駅の緯度、経度の取得 */
	private void getStationInfo(String stationName) {
		// An empty name shows an alert whose OK button reopens the input dialog, so the user is
		// asked again until they enter text or cancel.
		if (stationName.length() == 0) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.alert_empty_station_name);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getStationNameDialog();
				}
			});
			adb.create().show();
		} else {
			ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if( networkInfo != null && networkInfo.isConnected() ) {
				new GetStationInfoTask().execute(stationName);
			} else {
				Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
			}
		}		
	}
	
	/* メニュー作成時に呼ばれる */
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    // add()の引数は（group id, item id, order number, title）
	    menu.add(Menu.NONE, MENU_LOCATION, 0, R.string.menu_location)
	    	.setIcon(android.R.drawable.ic_menu_mylocation);
	    menu.add(Menu.NONE, MENU_STATION, 0, R.string.menu_station)
	    	.setIcon(android.R.drawable.ic_menu_search);
	    menu.add(Menu.NONE, MENU_MAP, 0, R.string.menu_map)
	    	.setIcon(android.R.drawable.ic_menu_mapmode);
	    menu.add(Menu.NONE, MENU_SETTINGS, 0, R.string.menu_settings)
	    	.setIcon(android.R.drawable.ic_menu_preferences);
	    return true;
	}

	/* メニュー選択時に呼ばれる */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case MENU_LOCATION:
		    	getCurrentLocation();
		    	break;
		    case MENU_STATION:
		    	getStationNameDialog();
		    	break;
		    case MENU_MAP:
				GeoPoint center = _mv.getMapCenter();
				getBranchList(center.getLatitudeE6(), center.getLongitudeE6());
		    	break;
		    case MENU_SETTINGS:
		    	startSettingsActivity();
		    	break;
		    default: break;
	    }

	    return true;
    }
	
    void startSettingsActivity() {
    	Intent intent = new Intent(this, SettingsView.class);
		startActivityForResult(intent, REQUEST_SETTINGS);
	}
	
    void getCurrentLocation() {
    	// Degrees are turned into the E6 integers GeoPoint uses, with truncation: 12.3456789
    	// becomes 12345678.
    	Location l = _mlm.getCurrentLocation();
    	if (l == null) {
    		Toast.makeText(this, R.string.msg_couldnt_get_current_location, Toast.LENGTH_LONG).show();
    	} else {
    		getBranchList((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));	    		
    	}
    }

    private void setBranchDisplayCount() {
		ViewGroup.LayoutParams params = _lvBranch.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		// Height is rows × 34 − 2 dip, converted to pixels; for example, 5 rows gives 168 dip.
		params.height = Utility.DipToPixel(this, (LocalData.getBranchDisplayCount() * 34 - 2));
		_lvBranch.setLayoutParams(params);    	
    }
    
    /* Activityから戻ってきたとき 
     * 必要ならMapViewとListViewを更新する */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Settings can change the row count and the number of branches to search; a new search
    	// around the stored target runs only if the search count now differs from the size of the
    	// current list.
    	if (requestCode == REQUEST_GET_LOCATION) {
    		showBranchList();
		} else if (requestCode == REQUEST_SETTINGS) {
			setBranchDisplayCount();
			if (LocalData.getBranchSearchCount() != _branchList.size()) {
				Bundle b = Utility.getTargetInfo();
				getBranchList(b.getInt(Const.DATA_TARGET_LATITUDE),
							b.getInt(Const.DATA_TARGET_LONGITUDE));			
			}
		}    	
    	
    }
    
    /* 店舗一覧の表示 */
	void showBranchList() {
		// Hides the spinner that getBranchList showed when the search started.
		_pbSearch.setVisibility(View.INVISIBLE);
		Bundle targetInfo = Utility.getTargetInfo();
		
		_branchList = Utility.getBranchList();
		
		List<Map<String, String>> branchMapList = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		
		// The adapter gets only the number, store name and branch name; the full Bundles stay in
		// _branchList so that onItemClick can pass them on.
		for(Bundle b: _branchList) {
			map = new HashMap<String, String>();
			map.put(Const.DATA_LIST_NUMBER, b.getString(Const.DATA_LIST_NUMBER));
			map.put(Const.DATA_STORE_NAME, b.getString(Const.DATA_STORE_NAME));
			map.put(Const.DATA_BRANCH_NAME, b.getString(Const.DATA_BRANCH_NAME));

			branchMapList.add(map);
		}

		SimpleAdapter sa = new SimpleAdapter(
				this,
				branchMapList,
				R.layout.branch_list,
				new String[] {Const.DATA_LIST_NUMBER, Const.DATA_STORE_NAME, Const.DATA_BRANCH_NAME},
				new int[] {R.id.list_number, R.id.list_store_name, R.id.list_branch_name});

		_lvBranch.setAdapter(sa);
        
		// The overlay is rebuilt before the camera moves, so the new pins are in place when the
		// map redraws.
		drawIcons(targetInfo);
		drawMap(targetInfo);
    }
	
	private void drawIcons(Bundle targetInfo) {
		int branchCount = _branchList.size();
        // Slot 0 holds the target marker and slots 1..n hold the branch pins, so both arrays are
        // one longer than the list; IconOverlay centres slot 0 and anchors the rest at their
        // bottom edge.
        Bitmap icons[] = new Bitmap[branchCount + 1];
        GeoPoint point[] = new GeoPoint[branchCount + 1];
        
		// 目標地点のアイコンを追加する
        icons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.location_on);
		point[0] = new GeoPoint(targetInfo.getInt(Const.DATA_TARGET_LATITUDE), targetInfo.getInt(Const.DATA_TARGET_LONGITUDE));
		
		// Pin drawables are found by name from a string array resource. Each branch's
		// DATA_BRANCH_ORDER, which starts at 1, picks its pin, so the order must lie between 1 and
		// the array length: order 3 uses the third name.
		String[] resIconArray = getResources().getStringArray(R.array.pin_icons);
		int cntIcons = resIconArray.length;
		int[] intIconArray = new int[cntIcons];
		for (int i=0; i<cntIcons; ++i) {
			intIconArray[i] = getResources().getIdentifier(resIconArray[i], "drawable", getPackageName());
		}
		
		List<Bundle> branchList = Utility.sortByLocation(_branchList);
		
		// 取得した店舗のアイコンを追加
		for (int i=0; i<branchCount; ++i) {
			Bitmap icon = BitmapFactory.decodeResource(getResources(), intIconArray[branchList.get(i).getInt(Const.DATA_BRANCH_ORDER) - 1]);
			GeoPoint gp = new GeoPoint(branchList.get(i).getInt(Const.DATA_BRANCH_LATITUDE), branchList.get(i).getInt(Const.DATA_BRANCH_LONGITUDE));
			icons[i+1] = icon; point[i+1] = gp;
		}
		
		IconOverlay iconOverlay = new IconOverlay(icons, point);
		List<Overlay> overLayList = _mv.getOverlays();
		// Clearing first keeps repeated searches from stacking one overlay on top of another.
		overLayList.clear();
		overLayList.add(iconOverlay);
	}
    
	void drawMap(Bundle targetInfo) {
		// 地図の描画
		GeoPoint point;
		// With auto-scale on, the centre and zoom come from Utility.getMapViewParameter, and
		// displays taller than 1000 px get one more level (14 becomes 15 on a 1280 px display).
		// Otherwise the map centres on the target and keeps its current zoom.
		int zoomLevel = _mv.getZoomLevel();
		Bundle data = Utility.getMapViewParameter();
		if (LocalData.isEnableAutoScale()) {
			point = new GeoPoint(data.getInt(Const.DATA_CENTER_LATITUDE), data.getInt(Const.DATA_CENTER_LONGITUDE));
			zoomLevel = data.getInt(Const.DATA_ZOOM_LEVEL);
			Display d = getWindowManager().getDefaultDisplay();
			if (d.getHeight() > 1000) {
				++zoomLevel;
			}
		} else {
			point = new GeoPoint(targetInfo.getInt(Const.DATA_TARGET_LATITUDE), targetInfo.getInt(Const.DATA_TARGET_LONGITUDE));
		}
		_mc.setZoom(zoomLevel);
		_mc.setCenter(point);
	}
	
	void initializeAtFirstTime() {
		// On success the stored list is shown at once, and a fresh search runs 2000 ms later with
		// the location known by then, or at Const.DEFAULT_LAT/DEFAULT_LNG if there is none. On
		// failure the dialog's OK button closes the activity.
		if (Utility.initialize(this, _mlm.getCurrentLocation())) {
			showBranchList();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
			    	Location l = _mlm.getCurrentLocation();
					if (l == null) {
						// 現在地が取れないときは初期位置で検索
						getBranchList(Const.DEFAULT_LAT, Const.DEFAULT_LNG);												
					} else {
						getBranchList((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));						
					}	    		
				}
			}, 2000);
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.alert_title_initialization_error);
			adb.setMessage(R.string.alert_msg_initialization_error);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			adb.create().show();			
		}
	}
	
    @Override
    protected boolean isRouteDisplayed() { return false; }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		for (Bundle b: _branchList) {
			// List positions start at 0 and DATA_BRANCH_ORDER starts at 1, so row 0 matches order
			// 1; the matching Bundle is passed whole to BranchDetail.
			if (b.getInt(Const.DATA_BRANCH_ORDER) == position + 1) {
				Intent intent = new Intent(this, BranchDetail.class);
				intent.putExtra(Const.DATA_BRANCH_DETAIL, b);
				startActivityForResult(intent, REQUEST_BRANCH_DETAIL);				
			}
		}
	}
	
    @Override
	protected void onPause() {
		super.onPause();
    	// Location updates stop while the activity is in the background and restart in onResume.
    	_mlm.stopLocationReceiving();
	}

    @Override
	protected void onResume() {
		super.onResume();
    	_mlm.startLocationReceiving();
	}    

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	_mlm.stopLocationReceiving();
    }
    
    /* 緯度経度から店舗の詳細情報の取得 */
	private class GetBranchListTask extends AsyncTask <Integer, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			return Utility.getBranchList(params[0].intValue(), params[1].intValue());
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				showBranchList();
			} else {
				showAlert();
			}
		}
	}
	
	/* 駅名から駅の緯度、経度の取得 */
	private class GetStationInfoTask extends AsyncTask <String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The result is the raw response string, passed unparsed to
			// getBranchListFromStationInfo.
			return WebService.getStationList(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			getBranchListFromStationInfo(result);
		}
	}
	
	/* 緯度経度から店舗の詳細情報の取得 */
	private void getBranchList(int lat, int lng) {
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if( networkInfo != null && networkInfo.isConnected() ) {
			// The spinner shown here is hidden by showBranchList on success or by showAlert on
			// failure. When offline, only a toast appears and no search runs.
			_pbSearch.setVisibility(View.VISIBLE);
			new GetBranchListTask().execute(lat, lng);
		} else {
			Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/* 駅名から駅の緯度、経度の取得
	 * ->店舗の詳細情報の取得->各店舗の詳細情報取得へ遷移 */
	private void getBranchListFromStationInfo(String result) {
		final List<Map<String, String>> stationList = Utility.getStationListFromJSON(result);
		// null means the response could not be used; an empty list means no station matched the
		// name.
		if (stationList == null) {
			Toast.makeText(this, R.string.msg_couldnt_use_web_service, Toast.LENGTH_LONG).show();
		} else if (stationList.size() == 0) {
			Utility.showAlert(R.string.alert_not_match_station, Utility.AlertIcon.Information, this);
		} else {
			String stationName = LocalData.getStationName();
			// The picker is skipped only when there is exactly one candidate and its name equals
			// the stored typed name. A partial name that returns one differently named station
			// still shows the picker.
			if (stationList.size() != 1 || !stationList.get(0).get(Const.DATA_STATION_NAME).equals(stationName)) {
				// 候補が複数あるとき
				int count = stationList.size();
				String[] stationNameArray = new String[count];
				for (int i=0; i<count; ++i) {
					stationNameArray[i] = stationList.get(i).get(Const.DATA_STATION_NAME);					
				}

				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(R.string.alert_select_station);
				adb.setItems(stationNameArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Station coordinates arrive as strings of E6 integers; a value that is
						// not an integer makes Integer.parseInt throw.
						getBranchList(Integer.parseInt(stationList.get(which).get(Const.DATA_STATION_LATITUDE)),
								Integer.parseInt(stationList.get(which).get(Const.DATA_STATION_LONGITUDE)));
					}
				});
				adb.create().show();
			}
			else {
				// 店舗の詳細情報の取得へ遷移
				getBranchList(Integer.parseInt(stationList.get(0).get(Const.DATA_STATION_LATITUDE)),
						Integer.parseInt(stationList.get(0).get(Const.DATA_STATION_LONGITUDE)));
			}
		}
	}
    
	private void showAlert() {
		// Hides the spinner left visible by a failed search before reporting the failure.
		_pbSearch.setVisibility(View.INVISIBLE);
		Toast.makeText(this, R.string.msg_couldnt_use_web_service, Toast.LENGTH_LONG).show();
	}
}
