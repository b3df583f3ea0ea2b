/*
 * Sets FLAG_SECURE on an activity's window, which keeps its content out of screenshots and off
 * non-secure displays.
 */
package com.huawei.svn.sdk.screenshort;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class SDKScreenShort {

	private static String TAG = "SDKScreenShort";
	

	public static void SVN_API_ScreenShot_Disable(Activity instance) {
		
        // A null activity throws NullPointerException here, since there is no null check as the
        // clipboard methods have.
        final Window win = instance.getWindow();

	    if (win != null) {
	       win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	    }
		
	    Log.d(TAG, " SVN_API_ScreenShot_Disable ");
	}
}
