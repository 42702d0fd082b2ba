/*
 * Shows a store filter for one category: a switch that enables the whole category and, below it,
 * one checkbox row per store, read from Const tables indexed by the category id passed in the
 * Intent. Toggling the category switch or a single store writes LocalData at once, while the
 * all-on and all-off buttons only change the checkboxes. Those bulk changes reach LocalData
 * through setTargetStores, which both the on-screen back button and the hardware back key run
 * before the screen closes. The store list and the bulk buttons are visible only while the
 * category is enabled.
 */
package jp.norlevel.android.cafenavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShopListView extends Activity implements OnClickListener
{
	private final int MP = LinearLayout.LayoutParams.FILL_PARENT;
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Index into the Const category tables. It defaults to the cafe category when the Intent
	 * carries no value.
	 */
	private int _categoryId;
	private LinearLayout _llBase;
	private CheckBox _cbIsTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_list_view);
		LinearLayout llBackButton = (LinearLayout)findViewById(R.id.ll_back_button);
		llBackButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				setTargetStores();
	            setResult(RESULT_OK);
				finish();
			}
		});

		Intent intent = getIntent();
		_categoryId = intent.getIntExtra(Const.DATA_SHOP_CATEGORY, Const.SHOP_CATEGORY_CAFE);
		
		TextView tvIsTarget = (TextView)findViewById(R.id.tv_is_target);
		tvIsTarget.setText(Const.SHOP_CATEGORY[_categoryId]);

		LinearLayout llIsTarget = (LinearLayout)findViewById(R.id.ll_is_target);
		llIsTarget.setOnClickListener(this);

		_cbIsTarget = (CheckBox)findViewById(R.id.cb_is_target);
		_cbIsTarget.setChecked(LocalData.isEnableCategory(_categoryId));
		_cbIsTarget.setOnClickListener(this);

        Button btnAllOn = (Button)findViewById(R.id.btn_all_on);
        // The bulk buttons only set checkbox states, using child 1 of each row, which is its
        // checkbox after the label at child 0. LocalData is updated later by setTargetStores.
        btnAllOn.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				for(int i = 0; i < _llBase.getChildCount(); i++)
				{
					((CheckBox)(((LinearLayout)_llBase.getChildAt(i)).getChildAt(1))).setChecked(true);
				}
			}
		});
        Button btnAllOff = (Button)findViewById(R.id.btn_all_off);
        btnAllOff.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
                for(int i = 0; i < _llBase.getChildCount(); i++)
                {
                    ((CheckBox)(((LinearLayout)_llBase.getChildAt(i)).getChildAt(1))).setChecked(false);
                }
			}
		});
        
		// _llBase is first assigned here, after the bulk-button listeners above refer to it. Those
		// listeners read it only when tapped, by which time this line has run.
		_llBase = (LinearLayout)findViewById(R.id.ll_base);
		LinearLayout.LayoutParams lpFF20 = new LinearLayout.LayoutParams(MP, MP);
		lpFF20.setMargins(0, 20, 0, 0);
		LinearLayout.LayoutParams lpFW = new LinearLayout.LayoutParams(MP, WC);
		lpFW.setMargins(7, 0, 7, 1);
		LinearLayout.LayoutParams lpFW1 = new LinearLayout.LayoutParams(MP, WC, 1);
		lpFW1.setMargins(7, 0, 7, 1);
		ViewGroup.LayoutParams lpCheckbox = new ViewGroup.LayoutParams(Utility.DipToPixel(this, 40), Utility.DipToPixel(this, 45));

		// Rows are added in SHOP_ID_LIST order, so child i of _llBase matches SHOP_ID_LIST entry i;
		// setTargetStores depends on this.
		for(int i = 0; i < Const.SHOP_ID_LIST[_categoryId].length; i++)
		{
			LinearLayout llTmp = new LinearLayout(this);
			llTmp.setOrientation(LinearLayout.HORIZONTAL);
			llTmp.setLayoutParams(lpFW);
			// The row and its checkbox both send clicks to onClick, which finds the store through
			// the checkbox tag.
			llTmp.setOnClickListener(this);
			if(i == 0)
			{
				llTmp.setBackgroundResource(R.drawable.list_item_top);
				llTmp.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0));
			}
			else if(i == Const.SHOP_ID_LIST[_categoryId].length - 1)
			{
				llTmp.setBackgroundResource(R.drawable.list_item_bottom);
				llTmp.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0));
			}
			else
			{
				llTmp.setBackgroundResource(R.drawable.list_item_middle);
				llTmp.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0));
			}

			TextView tvTmp = new TextView(this);
			tvTmp.setText(Const.SHOP_NAME_LIST[_categoryId][i]);
			tvTmp.setTextColor(getResources().getColor(R.color.detail_text));
			tvTmp.setLayoutParams(lpFW1);
			llTmp.addView(tvTmp);

			CheckBox cbTmp = new CheckBox(this);
			cbTmp.setLayoutParams(lpCheckbox);
			cbTmp.setChecked(LocalData.isTargetStore(Const.SHOP_ID_LIST[_categoryId][i]));
			cbTmp.setOnClickListener(this);
			// The tag is the store id in decimal, so id 12 gives "12". onClick searches for it to
			// learn which store a click belongs to.
			cbTmp.setTag(String.format("%d", Const.SHOP_ID_LIST[_categoryId][i]));
			llTmp.addView(cbTmp);

			_llBase.addView(llTmp);
		}
		
		// Initial visibility follows the stored category flag, the same rule onClick applies after
		// a toggle.
		if(_cbIsTarget.isChecked())
		{
			findViewById(R.id.ll_buttons).setVisibility(View.VISIBLE);
            _llBase.setVisibility(View.VISIBLE);
		}
		else
		{
			_llBase.setVisibility(View.GONE);
            findViewById(R.id.ll_buttons).setVisibility(View.GONE);
		}
	}

	public void onClick(View v)
	{
		// findViewById on v matches v itself or a descendant, so a tap on the category row or on
		// its checkbox both land in this branch.
		if(v.findViewById(R.id.ll_is_target) != null || v.findViewById(R.id.cb_is_target) != null)
		{
			// Flips the stored flag, then copies it back into the checkbox. This keeps the box in
			// step with LocalData whether the row or the box was tapped.
			LocalData.setEnableCategory(_categoryId, !LocalData.isEnableCategory(_categoryId));
			_cbIsTarget.setChecked(LocalData.isEnableCategory(_categoryId));

			if(_cbIsTarget.isChecked())
			{
				findViewById(R.id.ll_buttons).setVisibility(View.VISIBLE);
                _llBase.setVisibility(View.VISIBLE);
			}
			else
			{
				_llBase.setVisibility(View.GONE);
                findViewById(R.id.ll_buttons).setVisibility(View.GONE);
			}
		}
		else
		{
			// Searches the tapped view for each store tag in turn. The first hit is the tapped
			// store, and break stops the scan.
			for(int i = 0; i < Const.SHOP_ID_LIST[_categoryId].length; i++)
			{
				int storeId = Const.SHOP_ID_LIST[_categoryId][i];
				CheckBox cbTmp = (CheckBox)v.findViewWithTag(String.format("%d", storeId));
				if(cbTmp != null)
				{
					// A tapped checkbox has already toggled itself; a tapped row has not
					if(!cbTmp.equals(v))
					{
						cbTmp.setChecked(cbTmp.isChecked() ? false : true);
					}
					// The single change is stored right away.
					LocalData.setIsTargetStore(storeId, cbTmp.isChecked());
					break;
				}
			}
		}
	}

	/**
	 * Compares each row's checkbox with the stored value and writes only the ones that differ,
	 * matching row i to SHOP_ID_LIST entry i by position. The work runs on a new thread, so the
	 * caller returns and the activity finishes without waiting for it.
	 */
	private void setTargetStores()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				for(int i = 0; i < _llBase.getChildCount(); i++)
				{
					boolean isChecked = ((CheckBox)(((LinearLayout)_llBase.getChildAt(i)).getChildAt(1))).isChecked();
					if(LocalData.isTargetStore(Const.SHOP_ID_LIST[_categoryId][i]) != isChecked)
					{
						LocalData.setIsTargetStore(Const.SHOP_ID_LIST[_categoryId][i], isChecked);    
					}
				}
			}
		}).start();
	}
	/**
	 * On the back key's press-down, saves the bulk checkbox states. The event is then passed on
	 * unchanged, so the default back handling still closes the screen.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		switch(event.getAction())
		{
		case KeyEvent.ACTION_DOWN:
			switch(event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				setTargetStores();
				break;
			default:
				break;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}
}
