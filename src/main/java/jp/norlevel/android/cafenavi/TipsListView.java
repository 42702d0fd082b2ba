/*
 * Shows a settings screen with a switch that turns tips on or off and a list of tip titles from
 * the tips_title string array, one row each. The switch row and its checkbox flip LocalData's
 * show-tips flag, and the box is then refreshed from the stored value. Each title's TextView
 * carries a tag built from its index, and a tap on a row is mapped back to that index to open the
 * matching tip through Utility.showTipsDialog. Nothing is saved on exit; the back button only
 * returns RESULT_OK.
 */
package jp.norlevel.android.cafenavi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TipsListView extends Activity implements OnClickListener
{
    private final int MP = LinearLayout.LayoutParams.FILL_PARENT;
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    
    private CheckBox _cbShowTips;
	private LinearLayout _llBase;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tips_list_view);
        LinearLayout llBackButton = (LinearLayout)findViewById(R.id.ll_back_button);
        llBackButton.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
	            setResult(RESULT_OK);
				finish();
			}
		});
        
        LinearLayout llShowTips = (LinearLayout)findViewById(R.id.ll_show_tips);
        llShowTips.setOnClickListener(this);
        
        _cbShowTips = (CheckBox)findViewById(R.id.cb_show_tips);
        _cbShowTips.setChecked(LocalData.getShowTips());
        _cbShowTips.setOnClickListener(this);
        
		_llBase = (LinearLayout)findViewById(R.id.ll_base);
		LinearLayout.LayoutParams lpFW = new LinearLayout.LayoutParams(MP, WC);
		lpFW.setMargins(7, 0, 7, 1);
		// Weight 1 lets the title fill the row's width, and the 30-pixel top and bottom margins
		// give each row its height.
		LinearLayout.LayoutParams lpFW45 = new LinearLayout.LayoutParams(MP, WC, 1.0f);
		lpFW45.setMargins(7, 30, 7, 30);
		
        String[] tipsTitle = getResources().getStringArray(R.array.tips_title);
        // An empty array adds no rows, and a single entry gets only the top-row background.
        final int TIPS_COUNT = tipsTitle.length;
        
        for(int i = 0; i < TIPS_COUNT; i++)
        {
			LinearLayout llTmp = new LinearLayout(this);
			llTmp.setOrientation(LinearLayout.HORIZONTAL);
			llTmp.setLayoutParams(lpFW);
			llTmp.setOnClickListener(this);
			if(i == 0)
			{
				llTmp.setBackgroundResource(R.drawable.list_item_top);
				llTmp.setPadding(Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0), Utility.DipToPixel(this, 7), Utility.DipToPixel(this, 0));
			}
			else if(i == TIPS_COUNT - 1)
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
			tvTmp.setText(tipsTitle[i]);
			tvTmp.setTextColor(getResources().getColor(R.color.detail_text));
			// Example: the third title gets the tag "tips2", which onClick turns back into index
			// 2.
			tvTmp.setTag(String.format("tips%d", i));
			tvTmp.setLayoutParams(lpFW45);
			llTmp.addView(tvTmp);
			
			_llBase.addView(llTmp);
        }
    }

	public void onClick(View v)
	{
		// findViewById matches v itself or a child, so both the switch row and its checkbox reach
		// this branch.
		if(v.findViewById(R.id.ll_show_tips) != null || v.findViewById(R.id.cb_show_tips) != null)
		{
			// Toggles the stored flag, then sets the box from it, so the box matches LocalData
			// even when the row rather than the box was tapped.
			LocalData.setShowTips(!LocalData.getShowTips());
            _cbShowTips.setChecked(LocalData.getShowTips());
		}
		else
		{
	        // The titles are reloaded only to know how many tags to try. The first tag found
	        // inside the tapped row gives the tip index.
	        String[] tipsTitle = getResources().getStringArray(R.array.tips_title);
	        final int TIPS_COUNT = tipsTitle.length;
	        for(int i = 0; i < TIPS_COUNT; i++)
	        {
	        	if(v.findViewWithTag(String.format("tips%d", i)) != null)
	        	{
	        		Utility.showTipsDialog(this, i);
	        		break;
	        	}
	        }
		}
	}
}
