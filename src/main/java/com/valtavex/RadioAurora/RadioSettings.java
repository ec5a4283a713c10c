/*
 * Stores string settings in the private stream_prefs SharedPreferences file, with the volume kept
 * as a decimal string under its own key.
 */
package com.valtavex.RadioAurora;

import android.content.Context;
import android.content.SharedPreferences;

public class RadioSettings { 
	public static final String TAG = RadioSettings.class.getSimpleName();	 
    
	private static final String STREAM_SHARPREFS = "stream_prefs";	
	private static final String KEY_VOLUME = "key_volumne";	
	
	public static void saveSetting(Context mContext, String mKey, String mValue) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();	
		editor.putString(mKey, mValue);		 
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit(); 
	}
	
	public static String getSetting(Context mContext, String mKey, String mDefValue) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(mKey, mDefValue);		
	}	
	
	public static void saveVolume(Context mContext, int mValue) {
		saveSetting(mContext, KEY_VOLUME, String.valueOf(mValue)); 
	}
		
	public static int getVolume(Context mContext) {
		// Returns 50 when no volume has been saved; the stored text is parsed back into an int.
		return Integer.parseInt(getSetting(mContext, KEY_VOLUME, "50"));				
	}
	
}
