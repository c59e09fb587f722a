package com.renmelor.download;

import android.util.Log;

/**
 * @class Logging
 * 
 * @brief Simple debug output 
 *
 */
public class Logging {
	public static boolean DEBUG_ON = false;
	
	/**
	 * @fn DEBUG_OUT(String msg)
	 * 
	 * @brief Print to the android console.
	 * 
	 * @param msg : String to output
	 */
	public static void DEBUG_OUT(String msg)
	{
		// Off by default. When DEBUG_ON is set, messages go to logcat at warn level under the tag
		// DownloadActivity.
		if (DEBUG_ON) Log.w("DownloadActivity", msg);
	}
}
