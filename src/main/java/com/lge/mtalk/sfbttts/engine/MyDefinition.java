/*
 * Returns the fixed external-storage folder that the engine's asset files are copied into, logging
 * it on each call.
 */
package com.lge.mtalk.sfbttts.engine;

import android.util.Log;

public class MyDefinition {
	
	
	public static String getLocalFilePath() {
		String dstPath = "/sdcard/LGmTalkSFBTDB/";
		Log.d("LGTTS", "dstPath="+dstPath);
		return  dstPath;
	}
}
