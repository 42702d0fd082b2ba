/*
 * Builds a settings list at runtime with one row per count from _min to _max, each row holding a
 * label and a radio button, and saves the tapped count straight into LocalData. onCreate fixes the
 * range from the mode, creates the rows and checks the button that matches the stored value.
 * onClick then walks the same range to check the tapped button, uncheck the rest and store the
 * chosen value. The buttons are not in a RadioGroup, so only that loop keeps one of them checked.
 * The back button only returns RESULT_OK, since each choice is already saved when it is tapped.
 */
package jp.norlevel.android.cafenavi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Settings screen for picking one count from a fixed range, with one row and one radio button per
 * value; the range depends on LocalData.getShopCountMode().
 */
public class ShopCountView extends Activity implements OnClickListener
{
	private final int MP = LinearLayout.LayoutParams.FILL_PARENT;
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Sized for the larger range: 5..10 fills all six slots, while 3..6 fills only the first four.
	 * Slot i - _min holds the button for count i.
	 */
	private final RadioButton[] _rbShops = new RadioButton[6];
	private LinearLayout _llBase;
	
	/**
	 * Inclusive bounds, set once in onCreate and reused by onClick to map counts to array slots.
	 */
	int _min;
	int _max;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_count_view);
		
        TextView tvHeader = (TextView)findViewById(R.id.tv_header);
        LinearLayout llBackButton = (LinearLayout)findViewById(R.id.ll_back_button);
        llBackButton.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				setResult(RESULT_OK);
				finish();
			}
		});
        
        // Mode 0 edits the branch search count over 5..10; any other value edits the branch
        // display count over 3..6. The same check in onCreate and onClick must stay in step.
        if(LocalData.getShopCountMode() == 0)
        {
            tvHeader.setText(R.string.string_shop_count_title);
            _min = 5;
            _max = 10;
        }
        else
        {
            tvHeader.setText(R.string.string_shop_rows_title);
            _min = 3;
            _max = 6;
        }
        
		LinearLayout.LayoutParams lpFW = new LinearLayout.LayoutParams(MP, WC);
		lpFW.setMargins(7, 0, 7, 1);
		LinearLayout.LayoutParams lpFW1 = new LinearLayout.LayoutParams(MP, WC, 1);
		lpFW1.setMargins(7, 0, 7, 1);
		// Each radio button gets a fixed size of 40 by 45 dip, converted to pixels for this
		// screen.
		ViewGroup.LayoutParams lpRadioButton = new ViewGroup.LayoutParams(Utility.DipToPixel(this, 40), Utility.DipToPixel(this, 45));

		_llBase = (LinearLayout)findViewById(R.id.ll_base);
		for (int i = _min; i <= _max; i++)
		{
			LinearLayout llTmp = new LinearLayout(this);
			llTmp.setOrientation(LinearLayout.HORIZONTAL);
			llTmp.setLayoutParams(lpFW);
			llTmp.setOnClickListener(this);
			// The first and last rows get the top and bottom backgrounds, so the rows draw as one
			// grouped list.
			if (i == _min)
			{
				llTmp.setBackgroundResource(R.drawable.list_item_top);
				llTmp.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0));
			}
			else if (i == _max)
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
			// The label is the count followed by a fixed suffix; for i = 7 the row starts with 7.
			tvTmp.setText(String.format("%d 店舗", i));
			tvTmp.setTextColor(getResources().getColor(R.color.detail_text));
			tvTmp.setLayoutParams(lpFW1);
			llTmp.addView(tvTmp);

			RadioButton rbTmp = new RadioButton(this);
			rbTmp.setLayoutParams(lpRadioButton);
            // Only the button whose count equals the stored value starts checked. If the stored
            // value lies outside the range, none is checked.
            if(LocalData.getShopCountMode() == 0)
            {
                rbTmp.setChecked((LocalData.getBranchSearchCount() == i));
            }
            else
            {
                rbTmp.setChecked((LocalData.getBranchDisplayCount() == i));
            }
			rbTmp.setOnClickListener(this);
			// The tag lets onClick find this button from either the row or the button itself.
			rbTmp.setTag("rbShop");
			llTmp.addView(rbTmp);

			// Example: in mode 0, count 7 goes to slot 7 - 5 = 2.
			_rbShops[i - _min] = rbTmp;

			_llBase.addView(llTmp);
		}
	}

	/**
	 * Both the rows and their radio buttons send their clicks here.
	 */
	public void onClick(View v)
	{
		for (int i = _min; i <= _max; i++)
		{
			// On a row, findViewWithTag returns its radio child, and on a tapped button it returns
			// the button itself, so both kinds of tap resolve to the same button.
			RadioButton rbShop = (RadioButton)v.findViewWithTag("rbShop");
			if (rbShop.equals(_rbShops[i - _min]))
			{
				// The setting is written at once; there is no separate save step.
				_rbShops[i - _min].setChecked(true);
                if(LocalData.getShopCountMode() == 0)
                {
                    LocalData.setBranchSearchCount(i);
                }
                else
                {
                    LocalData.setBranchDisplayCount(i);
                }
			}
			else
			{
				_rbShops[i - _min].setChecked(false);
			}
		}
	}
}
