/*
 * Base for fragment-based screens that shows the action bar's Up arrow only while an
 * OnHomeAsUpListener is set, passes the home item to that listener, and plays slide animations on
 * back and when starting another activity. The listener is read when the options menu is created,
 * so setting it later does not show the arrow until the menu is built again.
 */
package com.selbedex.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zallalor.journaux.R;
import com.selbedex.helper.IntentHelper;

public abstract class Activity extends SherlockFragmentActivity {
	private OnHomeAsUpListener onHomeAsUpListener = null;
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		if (onHomeAsUpListener == null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
        return super.onCreateOptionsMenu(menu);
    }
    
    public void setOnHomeAsUpListener(OnHomeAsUpListener onHomeAsUpListener) {
    	this.onHomeAsUpListener = onHomeAsUpListener;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean defaultAction = false;
		
		if (onHomeAsUpListener != null) {
			switch (item.getItemId()) {
	        case android.R.id.home:
	    		onHomeAsUpListener.onHomeAsUp();
	        	defaultAction = true;
	        }
		}
        
        // True only when a listener handled the home item; every other item gets false and the
        // superclass is not asked.
        return defaultAction;
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_ltr, R.anim.slide_out_ltr);
    }
    
    public void slideLeft(Class<?> activity) {
        IntentHelper.start(this, activity, R.anim.slide_in_rtl, R.anim.slide_out_rtl);
    }

    public void slideRight(Class<?> activity) {
        IntentHelper.start(this, activity, R.anim.slide_in_ltr, R.anim.slide_out_ltr);
    }
}
