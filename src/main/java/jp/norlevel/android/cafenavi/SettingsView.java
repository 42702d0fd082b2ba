/*
 * Shows the settings screen and routes taps on its rows either to sub-screens or to changes in
 * stored settings through LocalData. onCreate wires every row and the auto-scale checkbox to
 * onClick. refreshScreen re-reads the stored values into the labels; it runs at creation and again
 * whenever a launched sub-screen returns. Leaving by the back row or the Back key is refused with
 * an alert while Utility.isEmptyTargetStore() reports true.
 */
package jp.norlevel.android.cafenavi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsView extends Activity
	implements View.OnClickListener
{
	/**
	 * These request codes only tag the launches; onActivityResult does not inspect them.
	 */
	private final int REQUEST_SHOP_CATEGORY = 1;
	private final int REQUEST_SHOP_COUNT = 2;
	
	/**
	 * Kept as a field so onClick can sync the checkbox after toggling the stored value.
	 */
	CheckBox _cbAutoScale = null;
	
	 /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_view);
		
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		// Shows an empty string if the package lookup fails.
		tvVersion.setText(getVersionName());
		
		LinearLayout llCafe = (LinearLayout) findViewById(R.id.ll_cafe);
		LinearLayout llFirstfood = (LinearLayout) findViewById(R.id.ll_firstfood);
		LinearLayout llRequestCount = (LinearLayout) findViewById(R.id.ll_shop_count);
		LinearLayout llAutoScale = (LinearLayout) findViewById(R.id.ll_autoscale);
		LinearLayout llHelp = (LinearLayout) findViewById(R.id.ll_help);
		LinearLayout llShopRows = (LinearLayout) findViewById(R.id.ll_shop_row);
		llCafe.setOnClickListener(this);
		llFirstfood.setOnClickListener(this);
		llRequestCount.setOnClickListener(this);
		llAutoScale.setOnClickListener(this);
		llHelp.setOnClickListener(this);
		llShopRows.setOnClickListener(this);

		_cbAutoScale = (CheckBox) findViewById(R.id.cb_autoscale);
		_cbAutoScale.setChecked(LocalData.isEnableAutoScale());
		_cbAutoScale.setOnClickListener(this);

		LinearLayout llBackButton = (LinearLayout) findViewById(R.id.ll_back_button);
		llBackButton.setOnClickListener(this);

		refreshScreen();
	}
	
	private void refreshScreen(){
		// Array positions match the category index given to LocalData.isEnableCategory: 0 is the
		// cafe label and 1 is the first-food label.
		TextView tvShopCategory[] = { (TextView) findViewById(R.id.tv_cafe),
				(TextView) findViewById(R.id.tv_firstfood)};
		TextView tvShopRows = (TextView) findViewById(R.id.tv_shop_rows);
		TextView tvShopCount = (TextView) findViewById(R.id.tv_shop_count);
				
		for(int index=0;index<2;index++){
			if (LocalData.isEnableCategory(index)){
				tvShopCategory[index].setText(R.string.string_on);
			} else {
				tvShopCategory[index].setText(R.string.string_off);
			}
		}

		// With the default display count this reads "6 店舗".
		tvShopRows.setText(String.format("%d 店舗", LocalData.getBranchDisplayCount()));
		tvShopCount.setText(String.format("%d 店舗", LocalData.getBranchSearchCount()));
		
		CheckBox cbAutoScale = (CheckBox) findViewById(R.id.cb_autoscale);
		cbAutoScale.setChecked(LocalData.isEnableAutoScale());
	}	

	@Override
	public void onClick(View v) {
		// View.findViewById also matches the view itself, so each test asks whether the clicked
		// view is, or contains, that id. Branches are checked in order and the first match wins.
		if (v.findViewById(R.id.ll_cafe)!=null){
			Intent intent = new Intent(this,ShopListView.class);
			intent.putExtra(Const.DATA_SHOP_CATEGORY, Const.SHOP_CATEGORY_CAFE);
			startActivityForResult(intent, REQUEST_SHOP_CATEGORY);			
		} else if (v.findViewById(R.id.ll_firstfood)!=null){
			Intent intent = new Intent(this,ShopListView.class);
			intent.putExtra(Const.DATA_SHOP_CATEGORY, Const.SHOP_CATEGORY_FIRSTFOOD);
			startActivityForResult(intent, REQUEST_SHOP_CATEGORY);		
		} else if (v.findViewById(R.id.ll_shop_count)!=null){
			// The mode is written to storage before the launch, so it is already saved when
			// ShopCountView starts.
			LocalData.setShopCountMode(0);		// 表示店舗数選択の場合
			Intent intent = new Intent(this,ShopCountView.class);
			startActivityForResult(intent, REQUEST_SHOP_COUNT);
		} else if (v.findViewById(R.id.ll_shop_row)!=null){
			LocalData.setShopCountMode(1);		// 画面表示店舗数選択の場合
			Intent intent = new Intent(this,ShopCountView.class);
			startActivityForResult(intent, REQUEST_SHOP_COUNT);
		} else if (v.findViewById(R.id.ll_autoscale)!=null ||
					v.findViewById(R.id.cb_autoscale)!=null){
			// Flips the stored value, then forces the checkbox to match it. A direct tap on the
			// checkbox has already flipped the box's own state, so this keeps the display equal to
			// storage in either case.
			LocalData.setEnableAutoScale(!LocalData.isEnableAutoScale());
			_cbAutoScale.setChecked(LocalData.isEnableAutoScale());
		} else if (v.findViewById(R.id.ll_help)!=null){
			Intent intent = new Intent(this, TipsListView.class);
			startActivity(intent);
		} else if (v.findViewById(R.id.ll_back_button)!=null){
			if (Utility.isEmptyTargetStore()){
				Utility.showAlert(R.string.alert_empty_store_name, Utility.AlertIcon.Alert, this);
			} else {
				// RESULT_OK is only returned when the empty-store check passes.
				setResult(RESULT_OK);
				finish();				
			}

		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes for every request and result code, including a sub-screen that was cancelled.
		refreshScreen();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Consuming the event keeps the activity open. Otherwise the key falls through to
				// the default handling, which closes the screen.
				if (Utility.isEmptyTargetStore()){
					Utility.showAlert(R.string.alert_empty_store_name, Utility.AlertIcon.Alert, this);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public String getVersionName(){
		PackageManager pm = getPackageManager();
		String versionName="";
		try {
			// The package name is fixed here; on NameNotFoundException the empty default is
			// returned.
			PackageInfo packageInfo = pm.getPackageInfo("jp.norlevel.android.cafenavi", 0);
			versionName = packageInfo.versionName;
		} catch ( PackageManager.NameNotFoundException e )
		{
		}
		return versionName;
	}
	
}
