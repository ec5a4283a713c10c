/*
 * Copies app settings from string and integer resources into public static fields when the process
 * starts, so other classes can read them without a Context. onCreate chooses the stream URL by the
 * stream_server_version integer: 1 selects the v1 URL and any other value selects the v2 URL.
 * Resource-backed fields and getters hold null until onCreate has run. Feature flags and the ad
 * position are fixed defaults that onCreate does not touch. The class also defines intent action
 * strings, extra keys and format codes.
 */
package com.valtavex.RadioAurora;

import android.app.Application;
import android.util.Log;

public class Radio extends  Application{
    // main url to stream

    public static String appStreamUrl;
    /**
     * Version 1 selects stream_server_url_v1 in onCreate; every other value, for example 0 or 2,
     * selects stream_server_url_v2.
     */
    public static int appStreamVersion;

    public static String appName;
    public static String apptitle;
    public static String appEmail;
    public static String appMailerAddress;
    public static String appMailerPassword;

    // url for the about button
    public static String appAboutUrl;
    public static String appTwitterUrl;
    public static String appFacebookUrl;
    public static String appWebsiteUrl;

    // feature enable
    public static boolean ANIMATION_ENABLE=true;
    public static boolean ADMOB_ENABLE=false;
    public static boolean ITUNE_COVER_ENABLE=false;

    // ad positions
    public static final int AD_POSITION_TOP=0;
    public static final int AD_POSITION_MIDDLE=1;
    public static final int AD_POSITION_BOTTOM=2;

    /**
     * onCreate does not assign this, so getAdPosition returns 2 (bottom) unless another class
     * changes the field.
     */
    public static int appAdPosition=AD_POSITION_BOTTOM;

    // text button
    public static String appTwitter;
    public static String appFacebook;
    public static String appWebsite;
    public static String appAbout;

    // admon id
    public static String appAdmobId;
    /**
     * DIALOG_LOSE_CONNECTION, ACTION_MAIN and NOTIFICATION_ID all share the value 1, so they are
     * only distinct within their own kind of use.
     */
    public static final int DIALOG_LOSE_CONNECTION = 1;
    public static final int ACTION_MAIN=1;
    /**
     * These are key strings, not values; the names say the values they label are in milliseconds.
     */
    public static final String KEY_AUDIO_BUFFER_CAPACITY	= "audioBufferCapacityMs";
    public static final String KEY_AUDIO_BUFFER_SIZE	= "audioBufferSizeMs";

    // special intents:
    public static final String INTENT_PLAY			    = "com.valtavex.RadioAurora.intent.play";
    public static final String INTENT_STOP			    = "com.valtavex.RadioAurora.intent.stop";
    public static final String INTENT_BUFFERING		    = "com.valtavex.RadioAurora.intent.buffering";
    public static final String INTENT_EXCEPTION		    = "com.valtavex.RadioAurora.intent.exception";
    public static final String INTENT_UPDATE_METADATA   = "com.valtavex.RadioAurora.intent.update.metadata";
    public static final String KEY_MESSAGE			    = "KEY_MESSAGE";

    /**
     * RadioMultiPlayer compares its detected type against these codes, and MP3 (1) is also its
     * default.
     */
    public static final int KEY_URL_FORMAT_MP3		= 1;
    public static final int KEY_URL_FORMAT_AAC		= 2;

    public static final int NOTIFICATION_ID = 1;

    public static final String KEY_TITLE			= "KEY_TITLE";
    public static final String KEY_GENRE			= "KEY_GENRE";
    public static final String KEY_TIME				= "KEY_TIME";
    public static final String KEY_BYTES			= "KEY_BYTES";
    public static final String KEY_BITRATE		    = "KEY_BITRATE";
    public static final String KEY_TYPE			    = "KEY_TYPE";

    /**
     * In milliseconds: 10000 ms is 10 seconds.
     */
    public static final int UPDATE_DELAY=10000; // 10 sec


    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("app_title", "Starting...");

        // copy parameters to the static ones....

        apptitle 					= getResources().getString(R.string.app_title);

        // getInteger throws Resources.NotFoundException if the integer resource is missing, which
        // would fail application startup.
        appStreamVersion           = getResources().getInteger(R.integer.stream_server_version);

        if (appStreamVersion==1){
            appStreamUrl  	           = getResources().getString(R.string.stream_server_url_v1);
        }else{
            appStreamUrl  	           = getResources().getString(R.string.stream_server_url_v2);
        }


        appName    					= getResources().getString(R.string.app_name);
        appEmail                    = getResources().getString(R.string.app_email);
        appMailerAddress	        = getResources().getString(R.string.app_mailer_address);
        appMailerPassword  	        = getResources().getString(R.string.app_mailer_password);
        appTwitter 		    		= getResources().getString(R.string.app_twitter_title);
        appTwitterUrl 		        = getResources().getString(R.string.app_twitter_url);
        appFacebook 				= getResources().getString(R.string.app_facebook_title);
        appFacebookUrl 		        = getResources().getString(R.string.app_facebook_url);
        appWebsite 					= getResources().getString(R.string.app_website_title);
        appWebsiteUrl 	            = getResources().getString(R.string.app_website_url);
        appAbout 					= getResources().getString(R.string.app_about_title);
        appAboutUrl  	            = getResources().getString(R.string.app_about_url);

        appAdmobId 	  	            = getResources().getString(R.string.app_admob_id);


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("app_title", "Terminating...");
    }

    /**
     * These getters return the static fields directly, so each returns null, or 0 for the version,
     * if called before onCreate.
     */
    public static String getAppName() {
        return appName;
    }

    public static String getAppEmail() {
        return appEmail;
    }

    public static String getAppMailerAddress() {
        return appMailerAddress;
    }

    public static String getAppMailerPassword() {
        return appMailerPassword;
    }

    public static int getAdPosition() {
        return appAdPosition;
    }

    public static String getStreamUrl() {
        return appStreamUrl;
    }
    public static int getStreamVersion() {
        return appStreamVersion;
    }

}
