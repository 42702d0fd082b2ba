/*
 * Shows the details of one branch passed in the launching intent's "branch_detail" bundle, and
 * lets the user share that branch as text. onCreate sets the header, wires the back and share
 * buttons, then calls showBranchDetailDialog. That method builds rows into the ll_branch_detail
 * container in code: four fixed rows (name, address, hours, phone), then one row per string item,
 * then one row per ○/― item. Sharing, reached from the share button or the options menu, lists
 * matching installed send targets plus mail and a generic chooser, then sends the store name and a
 * share URL to the chosen entry. The display code and the share handler both read the same intent
 * bundle, so it must be present whenever the activity runs.
 */
package jp.norlevel.android.cafenavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects the bundle to hold the strings store_name, branch_name, branch_addr, time and
 * branch_tel, the int branch_id, and the arrays ob_text, ob_value, os_text and os_value; a missing
 * string or array ends in a NullPointerException where it is dereferenced.
 */
public class BranchDetail extends Activity {
	/**
	 * Item id for the options-menu share entry; its constant initializer makes it a compile-time
	 * constant, which the switch in onOptionsItemSelected needs.
	 */
	private final int MENU_SHARE = 1001;

	/**
	 * Shorthands for the layout size constants used when building rows in showBranchDetailDialog.
	 */
	private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before the findViewById calls below, which return null until a layout is set.
		setContentView(R.layout.branch_detail);

		// 詳細データをIntentから取得し、見出しを設定
		Bundle branchInfo = this.getIntent().getBundleExtra(Const.DATA_BRANCH_DETAIL);
		TextView tvHeader = (TextView)this.findViewById(R.id.tv_header);
		// Only the store name goes in the header; the branch name is shown in the first detail
		// row.
		tvHeader.setText(branchInfo.getString(Const.DATA_STORE_NAME));

		// 戻るボタンにイベントを設定
		LinearLayout llBackButton = (LinearLayout)this.findViewById(R.id.ll_back_button);
		llBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reports RESULT_OK before closing, so a caller that started this activity for a
				// result sees success on this path.
				BranchDetail.this.setResult(RESULT_OK);
				BranchDetail.this.finish();
			}
		});
		
		// 共有ボタンにイベントを設定
		LinearLayout llShareButton = (LinearLayout)this.findViewById(R.id.ll_share_button);
		llShareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareBranchInfo();
			}
		});
		
		// 詳細情報の表示
		showBranchDetailDialog(branchInfo);
	}

	private void shareBranchInfo() {
		// Labels in dialog order; the click handler maps the chosen index back through this list,
		// so it and menuArray must stay in the same order.
		List<String> menuList = new ArrayList<String>();

		// 共有先アプリの一覧を取得
		Intent intent = new Intent();
		PackageManager pm = getPackageManager();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Queried once per share action; the click handler reuses this same list to find the
		// component for the chosen label.
		final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
		// Matching is on the activity class name, not the package name. Each matching activity
		// adds one label, so an app with two matching send activities yields two identical
		// entries, and the handler then opens the first match either way.
		for (ResolveInfo app : activityList) {
			if (app.activityInfo.name.contains("com.facebook.katana")) {
				menuList.add("Facebook");
			} else if (app.activityInfo.name.contains("com.twitter")) {
				menuList.add("Twitter");
			} else if (app.activityInfo.name.contains("com.evernote")) {
				menuList.add("Evernote");
			} else if (app.activityInfo.name.contains("jp.naver.line")) {
				menuList.add("LINE");
			}
		}
		// These two entries are always present and always last, so the dialog is never empty even
		// when none of the recognized apps is installed.
		menuList.add("メール");
		menuList.add("他の方法で共有");
		int sz = menuList.size();
		final String[] menuArray = new String[sz];
		for (int i=0; i<sz; i++) {
			menuArray[i] = menuList.get(i);
		}

		// 選択ダイアログ作成
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.dialog_title_select_app);
		// The which index passed to the listener is the position in menuArray.
		adb.setItems(menuArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Re-reads the bundle at click time rather than capturing branchInfo, which is why
				// shareBranchInfo takes no argument.
				Bundle bi = BranchDetail.this.getIntent().getBundleExtra(Const.DATA_BRANCH_DETAIL);
				Bundle ti = Utility.getTargetInfo();

				String bid = Utility.GetBase62FromBase10(bi.getInt(Const.DATA_BRANCH_ID));
				// For example, store "A" and branch "B" give "A(B)".
				final String storeName = bi.getString(Const.DATA_STORE_NAME) + "(" + bi.getString(Const.DATA_BRANCH_NAME) + ")";
				
				// Coordinates are stored as ints and divided by 1,000,000 into decimals, so a
				// target_lat of 35681234 becomes 35.681234. The trailing newline is part of every
				// shared text.
				String url = "http://share.example/?ll=" + ti.getInt(Const.DATA_TARGET_LATITUDE)/1000000.0 + "," + ti.getInt(Const.DATA_TARGET_LONGITUDE)/1000000.0 + "&bid=" + bid + "\n";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");

				// Dispatches on the label text rather than the index, so each string compared here
				// must match the text added above exactly.
				String appName = menuList.get(which);
				if (appName.equals("Facebook")) {
					for (ResolveInfo app : activityList) {
						if (app.activityInfo.name.contains("com.facebook.katana")) {
							ActivityInfo activity = app.activityInfo;
							// Naming the exact activity sends the intent straight to it, without
							// the system chooser.
							ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
							intent.setComponent(name);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							// NEW_TASK plus RESET_TASK_IF_NEEDED launch the target in its own task
							// rather than on top of this one.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							// The shared text is the store-and-branch name, a newline, then the
							// URL.
							intent.putExtra(Intent.EXTRA_TEXT, storeName + "\n" + url);
							BranchDetail.this.startActivity(intent);
							return;
						}
					}
				} else if (appName.equals("Twitter")) {
					// Same steps as the branch above; only the name fragment matched differs.
					for (ResolveInfo app : activityList) {
						if (app.activityInfo.name.contains("com.twitter")) {
							ActivityInfo activity = app.activityInfo;
							ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
							intent.setComponent(name);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							intent.putExtra(Intent.EXTRA_TEXT, storeName + "\n" + url);
							BranchDetail.this.startActivity(intent);
							return;
						}
					}
				} else if (appName.equals("Evernote")) {
					for (ResolveInfo app : activityList) {
						if (app.activityInfo.name.contains("com.evernote")) {
							ActivityInfo activity = app.activityInfo;
							ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
							intent.setComponent(name);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							intent.putExtra(Intent.EXTRA_TEXT, storeName + "\n" + url);
							BranchDetail.this.startActivity(intent);
							return;
						}
					}
				} else if (appName.equals("LINE")) {
					for (ResolveInfo app : activityList) {
						if (app.activityInfo.name.contains("jp.naver.line")) {
							ActivityInfo activity = app.activityInfo;
							ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
							intent.setComponent(name);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							intent.putExtra(Intent.EXTRA_TEXT, storeName + "\n" + url);
							BranchDetail.this.startActivity(intent);
							return;
						}
					}
				} else if (appName.equals("メール")) {
					// メール本文に設定
					String BODY_STR = "";
					try {
						String tmp = storeName + "\n" + url;
						// The body goes in the query part of a mailto URI, so it is
						// percent-encoded as UTF-8, with spaces as %20 rather than form encoding's +.
						BODY_STR = URLEncoder.encode(tmp, "UTF-8").replace("+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// ACTION_VIEW on a mailto URI resolves to mail apps rather than ACTION_SEND
					// targets. setData also clears the text/plain type set earlier, so resolution
					// goes by the mailto scheme alone.
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("mailto:" + "?" +"body=" + BODY_STR));
					BranchDetail.this.startActivity(intent);
					return;
				} else {
					// Generic path: a subject plus the text, offered through the system chooser so
					// any send-capable app can be picked.
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, storeName);
					intent.putExtra(Intent.EXTRA_TEXT, storeName + "\n" + url);
					BranchDetail.this.startActivity(Intent.createChooser(intent, "アプリケーションを選択"));
					return;
				}
			}
		});
		AlertDialog ad = adb.create();

		// ダイアログを表示
		ad.show();
	}

	/**
	 * Adds views on every call without clearing the container, so it runs once, from onCreate.
	 */
	void showBranchDetailDialog(Bundle branchInfo) {
		// 情報コンテナ
		LinearLayout llBranchDetail = (LinearLayout)this.findViewById(R.id.ll_branch_detail);
		
		// ○/―で表示する項目
		String[] obText = branchInfo.getStringArray(Const.DATA_OPTION_BOOLEAN_TEXT);
		// Must be at least as long as ob_text; the flag at each index picks ○ or ― for the label
		// at that index.
		boolean[] obValue = branchInfo.getBooleanArray(Const.DATA_OPTION_BOOLEAN_VALUE);

		// 文字列で表示する項目
		String[] osText = branchInfo.getStringArray(Const.DATA_OPTION_STRING_TEXT);
		// Must be at least as long as os_text, paired with it by index.
		String[] osValue = branchInfo.getStringArray(Const.DATA_OPTION_STRING_VALUE);

		// Counts come from the label arrays; an empty array simply yields no rows for that group.
		int obCount = obText.length;
		int osCount = osText.length;
		
		// レイアウト
		LinearLayout.LayoutParams lpFF1 = new LinearLayout.LayoutParams(MP, MP);
		// Margins are in pixels: a 1 px gap separates rows within a group, and a 20 px gap starts
		// a new group.
		lpFF1.setMargins(0, 1, 0, 0);
		LinearLayout.LayoutParams lpFF20 = new LinearLayout.LayoutParams(MP, MP);
		lpFF20.setMargins(0, 20, 0, 0);

		LinearLayout.LayoutParams lpFW = new LinearLayout.LayoutParams(MP, WC);
		LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(WC, WC);
		// 70 dp label column for the two-column rows, converted to pixels for the current density.
		int labelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
		lpWW.width = labelWidth;
		// A wider 250 dp label column for the ○/― rows, which pushes the right-aligned mark to the
		// far edge.
		LinearLayout.LayoutParams lpWF250 = new LinearLayout.LayoutParams(WC, MP);
		lpWF250.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());


		// 店舗名
		LinearLayout llName = new LinearLayout(this);
		llName.setOrientation(LinearLayout.HORIZONTAL);
		llName.setBackgroundResource(R.drawable.list_item_top);
		// The fixed group uses background pieces in this order: top for name, middle for address
		// and hours, bottom for phone. The first row gets extra top padding and the 20 px group
		// margin.
		llName.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));

		TextView tvNameLabel = new TextView(this);
		tvNameLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tvNameLabel.setText("店舗名");
		tvNameLabel.setTextColor(getResources().getColor(R.color.title_background));
		tvNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		llName.addView(tvNameLabel, lpWW);

		TextView tvNameValue = new TextView(this);
		tvNameValue.setText(branchInfo.getString(Const.DATA_BRANCH_NAME));
		tvNameValue.setTextColor(getResources().getColor(R.color.detail_text));
		llName.addView(tvNameValue, lpFW);

		llBranchDetail.addView(llName, lpFF20);


		// 住所
		LinearLayout llAddr = new LinearLayout(this);
		llAddr.setOrientation(LinearLayout.HORIZONTAL);
		llAddr.setBackgroundResource(R.drawable.list_item_middle);
		llAddr.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));

		TextView tvAddrLabel = new TextView(this);
		tvAddrLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tvAddrLabel.setText("住所");
		tvAddrLabel.setTextColor(getResources().getColor(R.color.title_background));
		tvAddrLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		llAddr.addView(tvAddrLabel, lpWW);

		TextView tvAddrValue = new TextView(this);
		String value = branchInfo.getString(Const.DATA_BRANCH_ADDRESS);
		// Drops one trailing "<br />" so it does not become a blank last line: "A<br />B<br />"
		// becomes "A<br />B", then "A\nB". A value that is exactly "<br />" is not stripped,
		// because the length must exceed the tag's.
		if (value.length() > "<br />".length() && value.substring(value.length()-"<br />".length()).equals("<br />")) {
			value = value.substring(0, value.length()-"<br />".length());
		}
		tvAddrValue.setText(value.replace("<br />", "\n"));
		tvAddrValue.setTextColor(getResources().getColor(R.color.detail_text));
		llAddr.addView(tvAddrValue, lpFW);

		llBranchDetail.addView(llAddr, lpFF1);


		// 営業時間
		LinearLayout llHours = new LinearLayout(this);
		llHours.setOrientation(LinearLayout.HORIZONTAL);
		llHours.setBackgroundResource(R.drawable.list_item_middle);
		llHours.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));

		TextView tvHoursLabel = new TextView(this);
		tvHoursLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tvHoursLabel.setText("営業時間");
		tvHoursLabel.setTextColor(getResources().getColor(R.color.title_background));
		tvHoursLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		llHours.addView(tvHoursLabel, lpWW);

		TextView tvHoursValue = new TextView(this);
		value = branchInfo.getString(Const.DATA_BRANCH_TIME);
		if (value.length() > "<br />".length() && value.substring(value.length()-"<br />".length()).equals("<br />")) {
			value = value.substring(0, value.length()-"<br />".length());
		}
		// Hours also drop any "<br/>" written without a space, instead of turning it into a line
		// break.
		tvHoursValue.setText(value.replace("<br />", "\n").replace("<br/>", ""));
		tvHoursValue.setTextColor(getResources().getColor(R.color.detail_text));
		llHours.addView(tvHoursValue, lpFW);

		llBranchDetail.addView(llHours, lpFF1);


		// 電話番号
		LinearLayout llTel = new LinearLayout(this);
		llTel.setOrientation(LinearLayout.HORIZONTAL);
		llTel.setBackgroundResource(R.drawable.list_item_bottom);
		llTel.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));

		TextView tvTelLabel = new TextView(this);
		tvTelLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tvTelLabel.setText("電話番号");
		tvTelLabel.setTextColor(getResources().getColor(R.color.title_background));
		tvTelLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		llTel.addView(tvTelLabel, lpWW);

		TextView tvTelValue = new TextView(this);
		value = branchInfo.getString(Const.DATA_BRANCH_TEL);
		tvTelValue.setText(value.replace("<br />", "\n"));
		// Phone numbers are linked only when the raw value is non-blank and contains no newline
		// character.
		if (!value.trim().equals("") && !value.contains("\n")) {
			// 電話番号にリンクを設定
			Linkify.addLinks(tvTelValue, Linkify.PHONE_NUMBERS);
		}
		tvTelValue.setTextColor(getResources().getColor(R.color.detail_text));
		tvTelValue.setBackgroundResource(R.drawable.list_item_bottom);
		llTel.addView(tvTelValue, lpFW);

		llBranchDetail.addView(llTel, lpFF1);


		// 文字列項目の内容
		for (int i=0; i<osCount; i++) {
			LinearLayout llRow = new LinearLayout(this);
			llRow.setOrientation(LinearLayout.HORIZONTAL);


			TextView tvLabel = new TextView(this);
			tvLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			// The long labels known here are split over two lines to fit the 70 dp column; all
			// other labels are shown as given.
			if (osText[i].equals("総席数(禁煙席)")) {
				tvLabel.setText("総席数\n(禁煙席)");
			} else if (osText[i].equals("ショップ コメント")) {
				tvLabel.setText("ショップ\nコメント");
			} else if (osText[i].equals("ドライブスルー")) {
				tvLabel.setText("ドライブ\nスルー");
			} else if (osText[i].equals("客席数 / 駐車場")) {
				tvLabel.setText("客席数/\n駐車場");
			} else {
				tvLabel.setText(osText[i]);
			}
			tvLabel.setTextColor(getResources().getColor(R.color.title_background));
			tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			llRow.addView(tvLabel, lpWW);

			// Reuses the variable for the value view; the label view has already been added to the
			// row.
			tvLabel = new TextView(this);

			value = osValue[i];
			if (value.length() > "<br />".length() && value.substring(value.length()-"<br />".length()).equals("<br />")) {
				value = value.substring(0, value.length()-"<br />".length());
			}
			tvLabel.setText(value.replace("<br />", "\n"));

			tvLabel.setTextColor(getResources().getColor(R.color.detail_text));
			llRow.addView(tvLabel, lpFW);


			// Picks background and margin by position. A lone row gets the single-item background;
			// otherwise the first row gets the top piece with the 20 px group gap, the last the
			// bottom piece, and the rest the middle piece. With osCount 3, rows 0, 1 and 2 get
			// top, middle and bottom.
			if (osCount == 1) {
				llRow.setBackgroundResource(R.drawable.list_item_normal);
				llRow.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 5), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 5));
				llBranchDetail.addView(llRow, lpFF20);
			} else if (i==0) {
				llRow.setBackgroundResource(R.drawable.list_item_top_normal);
				llRow.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));
				llBranchDetail.addView(llRow, lpFF20);
			} else if (i==osCount-1) {
				llRow.setBackgroundResource(R.drawable.list_item_bottom_normal);
				llRow.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7));
				llBranchDetail.addView(llRow, lpFF1);
			} else {
				llRow.setBackgroundResource(R.drawable.list_item_middle_normal);
				llRow.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));
				llBranchDetail.addView(llRow, lpFF1);
			}
		}
		

		// ○/―項目の内容
		for (int i=0; i<obCount; i++) {
			LinearLayout llRow = new LinearLayout(this);
			llRow.setOrientation(LinearLayout.HORIZONTAL);


			TextView tvLabel = new TextView(this);
			tvLabel.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			tvLabel.setText(obText[i]);
			tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tvLabel.setTextColor(getResources().getColor(R.color.title_background));

			llRow.addView(tvLabel, lpWF250);


			TextView tvValue = new TextView(this);
			tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// obValue is indexed without a bounds check, so an array shorter than obText throws
			// ArrayIndexOutOfBoundsException.
			if (obValue[i]) {
				tvValue.setText("○");
			} else {
				tvValue.setText("―");
			}
			tvValue.setTextColor(getResources().getColor(R.color.detail_text));
			tvValue.setGravity(Gravity.RIGHT);

			llRow.addView(tvValue, lpFW);

			// Same positional choice as for the string rows, with different padding for lone and
			// last rows.
			if (obCount == 1) {
				llRow.setBackgroundResource(R.drawable.list_item_normal);
				llRow.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));
				llBranchDetail.addView(llRow, lpFF20);
			} else if (i==0) {
				llRow.setBackgroundResource(R.drawable.list_item_top_normal);
				llRow.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));
				llBranchDetail.addView(llRow, lpFF20);
			} else if (i==obCount-1) {
				llRow.setBackgroundResource(R.drawable.list_item_bottom_normal);
				llRow.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));
				llBranchDetail.addView(llRow, lpFF1);
			} else {
				llRow.setBackgroundResource(R.drawable.list_item_middle_normal);
				llRow.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 3));
				llBranchDetail.addView(llRow, lpFF1);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds a single share item; returning true lets the menu be shown.
		menu.add(0, MENU_SHARE, Menu.NONE, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SHARE:
			shareBranchInfo();
			break;
		}

		// Returns true for every item, including ids other than MENU_SHARE, marking them all as
		// handled.
		return true;
	}
}
