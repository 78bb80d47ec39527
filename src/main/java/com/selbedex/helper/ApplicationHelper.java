/*
 * Reports whether the running app was built debuggable, by reading the FLAG_DEBUGGABLE bit from
 * its own package's ApplicationInfo.
 */
package com.selbedex.helper;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ApplicationHelper {
	private static final String TAG = "ApplicationHelper";

	public static final boolean isDebuggable(final Activity activity) {
		boolean debuggable = false;
		
		PackageInfo packageInfo = null;
        try 
        {
        	// Looks up the app's own package; a NameNotFoundException is only logged, and the
        	// method then answers false.
        	packageInfo = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        }		    
        catch (PackageManager.NameNotFoundException nameNotFoundException) 
        {
			Log.e(TAG, "NameNotFoundException", nameNotFoundException);
		}
        
        if(packageInfo != null)
        {
	        int flags = packageInfo.applicationInfo.flags;
	        // Tests one bit of the flag set; other flags set alongside it do not matter.
	        if( (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
	            debuggable = true;    
	        }
        }
    
		return debuggable;
	}
}
