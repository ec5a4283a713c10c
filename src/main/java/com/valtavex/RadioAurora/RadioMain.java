/*
 * Runs the main screen of a streaming radio app, where tab buttons switch between a player panel,
 * a contact form and a WebView page. Play and stop are sent to RadioService as service intents.
 * The service reports back through broadcasts that PlayerBroadcast turns into UI updates. Each new
 * stream title starts an album-art lookup in GetAlbumArt, and EmailTask mails the contact form
 * through Mail. State shared with the rest of the app lives in static RadioService fields
 * (isStartedPlay, streamTitle) and in ParsingUtils preferences. onCreate must set up the image
 * loader and register the receiver before any broadcast or art display can work.
 */
package com.valtavex.RadioAurora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.valtavex.utils.Mail;
import com.valtavex.utils.ParsingUtils;
import com.valtavex.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * The checked state of the play CheckBox is inverted: checked means stopped and unchecked means
 * playing. Every handler that touches it keeps this meaning.
 */
public class RadioMain extends Activity implements View.OnClickListener{
	/**
	 * Used as the log tag for player, song and web-page messages.
	 */
	private static final String TAG = "RadioMain";
	private WebView webView;
	private TextView tvHeader, txtContact;
	private ProgressBar progressBar;
	/**
	 * Built while the activity is constructed on the main thread, so posts to it run on the UI
	 * thread even when updateSong is called from elsewhere.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * True only while the radio tab is shown; onKeyDown uses it to decide whether Back closes the
	 * activity or walks the web history.
	 */
	private boolean radio = true;
	private int onColor = 0xFFFFFFFF; // White
	private int offColor = 0xFF777777; // Gray
	/**
	 * Latest stream statistics from a metadata broadcast, kept so setDataCount can redraw them on
	 * the UI thread later.
	 */
	private long time = 0;
	private long bytes = 0;
	private String type = "";
	private String bitrate = "";
	private String genre = "";
	private int count = 0;
	private CheckBox btnPlay, btRadio, btEmail, btFacebook, btWebsite;
	private TextView tvSong, tvArtist, tvTime, tvInfo, tvData, tvVolume, tvWebsite;
	private TextView txtRadio, txtEmail, txtFacebook, txtWebsite;
	private LinearLayout lyRadio, lyEmail, lyFacebook, lyWebsite, dataLayout;
	private EditText txtName, txtEmailAddress, txtMessage;
	private Button contact_button;
	private SeekBar volume;
	private LinearLayout musicLayout, webLayout, emailLayout;
	private PlayerBroadcast playerBroadcast;
	private ImageView imgAlbumArt;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Splash delay in milliseconds, used only on the first start.
	 */
	private static final int SPLASH_TIMEOUT = 3000;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.main);
        
        try {
            // Java allows the URL stream handler factory to be set once per process, so a second
            // call, for example when the activity is recreated, throws an Error that the Throwable
            // catch below absorbs.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d("MORGAN", "Asking for stream handler for protocol: '" + protocol + "'");
                    // Only the "icy" scheme gets a custom handler; returning null for any other
                    // protocol makes Java fall back to its built-in handlers.
                    if ("icy".equals(protocol))
                        return new IcyURLStreamHandler();
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w("MORGAN", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
        
        //Only shows splash screen for the first start
        final View vSplash = findViewById(R.id.imageSplash);
        // Saved album-art data is cleared on every create, so art from an earlier session is never
        // shown as current.
        ParsingUtils.clearSavedAlbumArtData(this);
        if(!ParsingUtils.hasShowSplash(this)){
        	vSplash.setVisibility(View.VISIBLE);
        	// On the first start the stored title is dropped, so the updateSong call at the end of
        	// onCreate returns early and no stale song is drawn under the splash.
        	RadioService.streamTitle = null;
    		
        	// The runnable fires three seconds later, after imgAlbumArt has been assigned below,
        	// which is why it can reset the art to the logo; the null check covers a layout
        	// without that view.
        	new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				ParsingUtils.setHasShowSplash(RadioMain.this);
    				if(imgAlbumArt != null){
    					imgAlbumArt.setImageResource(R.drawable.logo);
    				}
    				vSplash.setVisibility(View.GONE);
    			}
    		}, SPLASH_TIMEOUT);	
        }else{
        	vSplash.setVisibility(View.GONE);
        }
        
		//Album Art
		imgAlbumArt = (ImageView)findViewById(R.id.imgAlbumArt);
		if(imgAlbumArt != null){
			imgAlbumArt.setImageResource(R.drawable.logo);
		}	
        
		//Player Status Change Listener
        registerBroadcastReceiver();
        
		//Let the radio service report back to this activity
		RadioService.setMain(this);
		// Must run before showAlbumArt, because ImageLoader.displayImage needs an initialised
		// instance.
		initImageLoader(RadioMain.this);
		
		dataLayout = (LinearLayout)findViewById(R.id.data_layout);
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_ad);
		LinearLayout middleLayout = (LinearLayout)findViewById(R.id.middle_ad);
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_ad);
		LinearLayout webAdLayout = (LinearLayout) findViewById(R.id.web_ad);
		LinearLayout senderLayout = (LinearLayout) findViewById(R.id.sender_ad);
		
		// The statistics row (bitrate, time, bytes) is shown only when Radio.ANIMATION_ENABLE is
		// set.
		if (Radio.ANIMATION_ENABLE){
			dataLayout.setVisibility(View.VISIBLE);
		}else{
			dataLayout.setVisibility(View.GONE);
		}
		
		// Three banners are created with the same app id: one in the web panel, one in the contact
		// panel, and one for the radio panel placed by Radio.getAdPosition(). When ads are off,
		// all five containers are hidden instead.
		if (Radio.ADMOB_ENABLE)
		{
			webAdView = new AdView(this, AdSize.BANNER, Radio.appAdmobId);
			webAdLayout.addView(webAdView);
			webAdView.loadAd(new AdRequest());
			
			senderAdView = new AdView(this, AdSize.BANNER, Radio.appAdmobId);
			senderLayout.addView(senderAdView);
			senderAdView.loadAd(new AdRequest());
			
			radioAdView = new AdView(this, AdSize.BANNER, Radio.appAdmobId);
			int adPosition = Radio.getAdPosition();
			if (adPosition==Radio.AD_POSITION_TOP) {
				topLayout.addView(radioAdView);
			}else if(adPosition==Radio.AD_POSITION_MIDDLE){
				middleLayout.addView(radioAdView);
			}
			if(adPosition==Radio.AD_POSITION_BOTTOM) {
				bottomLayout.addView(radioAdView);
			}
			radioAdView.loadAd(new AdRequest());
		}else {
			topLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			webAdLayout.setVisibility(View.GONE);
			senderLayout.setVisibility(View.GONE);
		}
		
		btnPlay = (CheckBox) findViewById(R.id.play);
		btRadio = (CheckBox) findViewById(R.id.radio);
		btEmail = (CheckBox) findViewById(R.id.email);
		btFacebook = (CheckBox) findViewById(R.id.facebook);
		btWebsite = (CheckBox) findViewById(R.id.cBwebsite);
		
		tvTime =  (TextView) findViewById(R.id.time);
		tvInfo =  (TextView) findViewById(R.id.info);
		tvData =  (TextView) findViewById(R.id.data);
		
		txtRadio = (TextView) findViewById(R.id.radio_title);
		txtEmail = (TextView) findViewById(R.id.email_title);
		txtFacebook = (TextView) findViewById(R.id.facebook_title);
		txtWebsite = (TextView) findViewById(R.id.tVwebsite_title);
		
		lyRadio = (LinearLayout) findViewById(R.id.radio_layout);
		lyEmail = (LinearLayout) findViewById(R.id.email_layout);
		lyFacebook = (LinearLayout) findViewById(R.id.facebook_layout);
		lyWebsite = (LinearLayout) findViewById(R.id.l_website_layout);
		
		txtContact = (TextView) findViewById(R.id.contact_title);
		txtName = (EditText) findViewById(R.id.contact_name);
        txtEmailAddress = (EditText) findViewById(R.id.contact_email);
        txtMessage = (EditText) findViewById(R.id.contact_message);
        contact_button = (Button) findViewById(R.id.contact_button);
		
		volume = (SeekBar) findViewById(R.id.volume);
		tvArtist =  (TextView) findViewById(R.id.artist);
		tvSong =  (TextView) findViewById(R.id.song);
		tvVolume =  (TextView) findViewById(R.id.volume_text);
		tvWebsite =  (TextView) findViewById(R.id.website);
		webView = (WebView) findViewById(R.id.show_ad_webview);
		tvHeader = (TextView) findViewById(R.id.txt_header_ad);
		progressBar =(ProgressBar) findViewById(R.id.progressBar1);
		musicLayout = (LinearLayout) findViewById(R.id.music_layout);
		webLayout = (LinearLayout) findViewById(R.id.web_layout);
		emailLayout = (LinearLayout) findViewById(R.id.sender_layout);
		
		btnPlay.setOnClickListener(this);
		btRadio.setOnClickListener(this);
		btEmail.setOnClickListener(this);
		btFacebook.setOnClickListener(this);
		btWebsite.setOnClickListener(this);
		tvWebsite.setOnClickListener(this);
		contact_button.setOnClickListener(this);
		
		// Starts in the checked, stopped state; it is unchecked at the end of onCreate only if the
		// service already reports playback.
		btnPlay.setChecked(true);
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each step of the seek bar changes the system music volume right away and
				// persists the percentage through setAppVolume.
				setAppVolume(progress);
				tvVolume.setText(String.valueOf(progress) + "%");  
			}
		});
		// The saved percentage is applied explicitly after setProgress, because setProgress fires
		// onProgressChanged only when the value actually changes, and the stored volume must be
		// applied even when it equals the bar's current progress.
		int vol = RadioSettings.getVolume(this);
		tvVolume.setText(String.valueOf(vol) + "%"); 
		volume.setProgress(vol);
		setAppVolume(vol);
		loadRadio();
		// Redraws the title the service last recorded, for example after the activity was
		// recreated while the stream kept playing.
		updateSong(RadioService.streamTitle);
		if(RadioService.isStartedPlay){
			btnPlay.setChecked(false);
		}		
    }
    
	/**
	 * Only the music and contact panels get the landscape (bg2) or portrait (bg) background. Any
	 * other orientation value leaves the backgrounds unchanged.
	 */
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
		if(_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			musicLayout.setBackgroundResource(R.drawable.bg2);
			emailLayout.setBackgroundResource(R.drawable.bg2);
		}else if(_newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			musicLayout.setBackgroundResource(R.drawable.bg);
			emailLayout.setBackgroundResource(R.drawable.bg);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy()
    {
		// The WebView is destroyed before super.onDestroy, releasing its native resources along
		// with the activity.
		if (webView!=null) {
			webView.destroyDrawingCache();
			webView.destroy();
		}
    	// Ad views exist only when ads were enabled in onCreate; the null checks cover views that
    	// were never created.
    	if(Radio.ADMOB_ENABLE){
    		if (webAdView != null) 
    			webAdView.destroy();
    		if (senderAdView != null)
    			senderAdView.destroy();
    		if (radioAdView != null) {
    			radioAdView.destroy();
            }
    	}  
    	// Unregisters the receiver that registerBroadcastReceiver added in onCreate; clearing the
    	// field keeps a second pass from unregistering it twice.
    	if(playerBroadcast != null) { 
			unregisterReceiver(playerBroadcast); 
			playerBroadcast = null; 
		} 
        super.onDestroy();
    }
    
	/**
	 * Register Receiver
	 */
	public void registerBroadcastReceiver() { 
		// Subscribes to the five status actions RadioService sends; PlayerBroadcast.onReceive
		// dispatches each one.
		playerBroadcast = new PlayerBroadcast(); 
		IntentFilter mIntentFilter = new IntentFilter(); 
		mIntentFilter.addAction(Radio.INTENT_EXCEPTION);
		mIntentFilter.addAction(Radio.INTENT_PLAY);
		mIntentFilter.addAction(Radio.INTENT_STOP);
		mIntentFilter.addAction(Radio.INTENT_BUFFERING);
		mIntentFilter.addAction(Radio.INTENT_UPDATE_METADATA);
		registerReceiver(playerBroadcast, mIntentFilter); 
	} 

	/**
	 * Handle basic action play
	 */
	public void playerStarted() {
		// May be reached from a non-UI thread, so the button, the shared play flag and the
		// statistics are all changed inside runOnUiThread.
		runOnUiThread(new Runnable(){
			public void run() {
				btnPlay.setChecked(false);
				// The static flag in RadioService is what onClick reads to choose between starting
				// and stopping the service.
				RadioService.isStartedPlay = true;
				setDataCount();
			}
		});
	}
	
	/**
	 * Handle basic action stop
	 */
	public void playerStopped() { 
		runOnUiThread(new Runnable(){ 
			public void run() { 
				// Artist and song are blanked so a stopped stream shows no stale title.
				tvArtist.setText("");
				tvSong.setText("");
				btnPlay.setChecked(true);
				RadioService.isStartedPlay = false;
		} });
	} 
	
	/**
	 * Handle basic action exception
	 */
	public void playerException(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Falls back to a generic text when the broadcast carried no message extra.
				String message = "An error occured!";
				if (msg != null)
		      		message = msg;
				new AlertDialog.Builder(RadioMain.this)
				.setTitle(R.string.text_exception)
				.setMessage(message)
				.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		                 dialog.cancel();
		            }
		        }).show();  
				// Runs inside the same UI runnable, so it only queues another runnable that resets
				// the controls to the stopped state.
				playerStopped();
		} });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true because it is fully handled here; every other key goes to the
		// default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the radio tab, Back closes the activity. On a shown web page it first walks back
			// through the WebView history.
			if (radio) {
				finish();
			}
			else if (webLayout.getVisibility() == View.VISIBLE && webView.canGoBack())
				webView.goBack();
			else
				finish();
			
			flag = true;
		}else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
    
    @Override
	public void onClick(View v) {
    	// Any exception thrown by a tab or play handler is caught and logged below, so a failing
    	// click never ends the activity.
    	int id = v.getId();
    	try {
			switch(id){
			case R.id.radio:	
				loadRadio();
				break;	
			case R.id.email:
				loadEmail();
				break;
			case R.id.contact_button:
				sendMessage();
				break;
			case R.id.facebook:
				loadFacebook();
				break;
			case R.id.cBwebsite:
				loadWebSite();
				break;
			case R.id.website:
				loadAbout();
				break;
			case R.id.play:
				// When offline, the connection-lost dialog is shown and the box is reset to checked,
				// so the button keeps showing "stopped".
				if(!Utils.isOnline(this)){								
					showDialog(Radio.DIALOG_LOSE_CONNECTION);
					btnPlay.setChecked(true);
				}else if(!RadioService.isStartedPlay){
					// The box is unchecked right away to show playing, and the service is started
					// with an intent; the INTENT_PLAY broadcast later calls playerStarted, which
					// sets the shared flag.
					btnPlay.setChecked(false);
					Intent mIntent = new Intent(RadioMain.this, RadioService.class);
					startService(mIntent);	
				}else{
					// Pressing while playing shows the stopped state at once and stops
					// RadioService.
					btnPlay.setChecked(true);
					Intent mIntent = new Intent(RadioMain.this, RadioService.class);
					stopService(mIntent);
				}
				break;
				
			}
		} catch (Exception e) {
			Log.e(TAG, "exc", e);
			e.printStackTrace();
		}
	}
    
	/**
	 * Builds the info line from bitrate and stream type. For example, bitrate "128" gives "128kbps
	 * | " followed by Utils.getStreamType(type). A null or empty bitrate leaves only the
	 * stream-type text. Time and byte counts are formatted by Utils.
	 */
	public void setDataCount()
	{
		String str = "";
		if (bitrate != null && bitrate.length() != 0)
			str = bitrate+"kbps";
		str += ((str.length()!=0) ? " | " : "") + Utils.getStreamType(type);
		tvInfo.setText(str);
		tvTime.setText(Utils.getDurationFormat(time));
		tvData.setText(Utils.getByteFormat(bytes));
	}
	
	/**
	 * The fields are written on the caller's thread and read later by setDataCount on the UI
	 * thread. genre is stored but not shown here.
	 */
	public void updateCount(long lTime, long lBytes, String strType, String strBitrate, String strGenre)
	{
		this.time = lTime;
		this.bytes = lBytes;
		this.type = strType;
		this.bitrate = strBitrate;
		this.genre = strGenre;
		this.runOnUiThread(new Runnable() {
			public void run() {
				setDataCount();
			}
		});
	}
	
	public void updateSong(String mCurrentSong)
	{
		// A null or empty title returns early, so there is no UI update and no art lookup; this
		// also happens when a metadata broadcast has no title extra.
		if(mCurrentSong ==null || mCurrentSong.equals("")){
			return;
		}
		// Each " - " becomes "|" and the string is split on runs of "|". For example, "Artist -
		// Song" becomes ["Artist", "Song"], and "A - B - C" becomes three parts.
		final String s = mCurrentSong.replace(" - ", "|");
		final String[] mSong = s.split("[|]+");
		if(mSong != null)
		{ 
			uiHandler.post(new Runnable() {  
				@Override
				public void run() {  
					String artist = "";
					String album = "";
					String title = "";
					if (mSong.length > 0 && mSong[0] != null)
						artist = mSong[0].trim();
					if (mSong.length > 1 && mSong[1] != null)
						album = mSong[1].trim();
					if (mSong.length > 2 && mSong[2] != null)
						title = mSong[2].trim();
					
					Log.i(TAG,"------->Artist="+artist);
					Log.i(TAG,"------->Album="+album);
					Log.i(TAG,"------->Song="+title);
					
					// With three parts the middle part is dropped and only the third is shown. For
					// example, "A - B - C" gives artist "A" and song "C", while "Artist - Song"
					// gives artist "ARTIST" and song "Song".
					if (title.length()!=0) {
						album = "";
					}
					
					tvArtist.setText(artist.toUpperCase());				
					tvSong.setText(album + (title.length()==0 ? "" : ((album.length()==0 ? "" : " - ") + title)));
				} 
			});	
			
			//If not enable return
			if(!Radio.ITUNE_COVER_ENABLE){
				return;
			}
			
			// The normalised title with "|" separators is the key for the art cache helpers; a
			// lookup runs only when ParsingUtils.isOldSongAlbumArt returns false.
			boolean albumArtLoaded = ParsingUtils.isOldSongAlbumArt(this, s);
			if(!albumArtLoaded){
				new GetAlbumArt().execute(s);
			}else{
				//Show the saved album art if it is not shown yet
				if(!ParsingUtils.hasShowImageArt(this)){
					// Otherwise the stored URL is displayed once; showAlbumArt's completion
					// callback sets the shown flag, so later titles in the same song do not reload
					// it.
					String albumArtUrl = ParsingUtils.getSavedAlbumArt(this);
					showAlbumArt(albumArtUrl);
				}
			}			
		} 
	}
	
	public void setAppVolume(int volumne){
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int mMaxVolumne = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Maps the 0–100 percentage onto the device's music-stream range and truncates the result.
		// For example, with a maximum of 15, a value of 50 gives 0.5 × 15 = 7.5, which is set as
		// 7.
		double factor = (double)volumne / 100;
		double mSettingVolumne = factor * mMaxVolumne;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)mSettingVolumne, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		// The percentage, not the device step, is saved, so onCreate can restore the bar position
		// exactly.
		RadioSettings.saveVolume(this, volumne);
	}
	
	/**
	 * Builds a non-cancelable alert whose only button, OK, just closes it.
	 */
	private Dialog createDialog(int iTitleId, int iMsgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(iTitleId)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(iMsgId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    /**
     * DIALOG_LOSE_CONNECTION is the connection-error dialog that showDialog requests when offline.
     */
    protected Dialog onCreateDialog(int id) {
        // With managed dialogs, Android calls this only the first time an id is shown and reuses
        // that dialog for later showDialog calls.
        Dialog dlg = null;
        switch (id) {
        case Radio.DIALOG_LOSE_CONNECTION:
        	dlg = createDialog(R.string.warning, R.string.lose_connection);
            break;
        default:
            dlg = super.onCreateDialog(id);
        }
        return dlg;
    }
    
	/**
	 * Every menu item comes from the my_option_menu_en resource.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_option_menu_en, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The close item is the only one that also stops the service; the Back key just finishes the
	 * activity and leaves playback running.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.close:
			btnPlay.setChecked(true);
			//Clear saved song data
			ParsingUtils.clearSavedSongData(this);
			// Saved song data is cleared before the service stops, so the next start does not
			// treat the old title as current.
			Intent mIntent = new Intent(RadioMain.this, RadioService.class);
			stopService(mIntent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Resets all four tabs to unselected (gray text, unchecked, no background), so each load
	 * method then highlights exactly the tab it owns.
	 */
	private void unload() {
		txtRadio.setTextColor(offColor);
		txtFacebook.setTextColor(offColor);
		txtEmail.setTextColor(offColor);
		txtWebsite.setTextColor(offColor);
		
		btRadio.setChecked(false);
		btFacebook.setChecked(false);
		btEmail.setChecked(false);
		btWebsite.setChecked(false);
		
		lyRadio.setBackgroundResource(0);
		lyFacebook.setBackgroundResource(0);
		lyEmail.setBackgroundResource(0);
		lyWebsite.setBackgroundResource(0);
	}

	/**
	 * Shows the player panel and sets radio to true, which makes Back close the activity again.
	 */
	private void loadRadio() {
		unload();
		btRadio.setChecked(true);
		txtRadio.setTextColor(onColor);	
		lyRadio.setBackgroundResource(R.drawable.selectbutton);
		musicLayout.setVisibility(View.VISIBLE);
		webLayout.setVisibility(View.INVISIBLE);
		emailLayout.setVisibility(View.INVISIBLE);
		radio = true;
	}
	
	/**
	 * Shows the contact form and hides the other two panels; radio is false, so Back does not
	 * close from the radio branch.
	 */
	public void loadEmail() {
		unload();
		btEmail.setChecked(true);
		txtEmail.setTextColor(onColor);	
		lyEmail.setBackgroundResource(R.drawable.selectbutton);
		emailLayout.setVisibility(View.VISIBLE); 
		musicLayout.setVisibility(View.INVISIBLE);
		webLayout.setVisibility(View.INVISIBLE);
		radio = false;
	}
	
	/**
	 * Highlights the Facebook tab, then loadWeb shows the configured page in the web panel.
	 */
	public void loadFacebook() {
		unload();
		btFacebook.setChecked(true);
		txtFacebook.setTextColor(onColor);	
		lyFacebook.setBackgroundResource(R.drawable.selectbutton);
		loadWeb(Radio.appFacebook, Radio.appFacebookUrl);
	}
	
	public void loadWebSite() {
		unload();
		btWebsite.setChecked(true);
		txtWebsite.setTextColor(onColor);	
		lyWebsite.setBackgroundResource(R.drawable.selectbutton);
		loadWeb(Radio.appWebsite, Radio.appWebsiteUrl);
	}
	
	/**
	 * Highlights the radio tab's background and text, then loadWeb sets that text back to
	 * offColor, so only the background stays marked while the about page loads.
	 */
	public void loadAbout() {
		unload();
		txtRadio.setTextColor(onColor);
		lyRadio.setBackgroundResource(R.drawable.selectbutton);
		loadWeb(Radio.appAbout, Radio.appAboutUrl);
	}
	
	private String urlAd = "";
	/**
	 * Always switches to the web panel and sets the header, even when offline; in that case only
	 * the connection dialog appears and radio keeps its earlier value.
	 */
	protected void loadWeb(String strHeader, String strUrl) {
		txtRadio.setTextColor(offColor);
		musicLayout.setVisibility(View.INVISIBLE);
		webLayout.setVisibility(View.VISIBLE);
		emailLayout.setVisibility(View.INVISIBLE);
		urlAd = strUrl;
		tvHeader.setText(strHeader);
		progressBar.setVisibility(View.VISIBLE);
		
		if(!Utils.isOnline(this)){ 				
			progressBar.setVisibility(View.INVISIBLE);
			showDialog(Radio.DIALOG_LOSE_CONNECTION);
		}else {
			// The settings are reapplied on every load. The wide viewport together with an initial
			// scale of 1 opens pages zoomed out to their full width, and caching is off, so each
			// visit refetches the page.
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(false);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setUserAgentString(Radio.getAppName() + " App");
			webView.setVerticalScrollBarEnabled(true); 
			webView.setHorizontalScrollBarEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setInitialScale(1);
			
			// A fresh client is set on each load. The spinner shown here is hidden when
			// onPageFinished fires.
			webView.setWebViewClient(new WebViewClient() { 		
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setVisibility(View.INVISIBLE);
				}
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				  Log.i(TAG, "Overiding " + url);
				  // Every link is loaded inside this WebView instead of being handed to another
				  // app, and returning true marks the navigation as handled.
				  view.loadUrl(url);
				  return true;
				}
			});
			// The previous page is cleared before the new URL loads, so the old content is not
			// shown under the new header.
			webView.clearView();
			progressBar.setVisibility(View.VISIBLE);
			Log.i(TAG, "Loading " + urlAd);
			webView.loadUrl(urlAd);
			// Set only after a load starts, so Back first walks the WebView history.
			radio = false;
		}
	}
	
	/**
	 * True from the moment a send starts until the task finishes or its wait dialog is cancelled.
	 * A click during that time only shows a wait toast.
	 */
	private boolean emailing = false;
    private void sendMessage() {
        Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        if (emailing)
        {
            toast.setText("Sending an email...\nPlease wait...");
            toast.show();
        }
        else
        {
            String sName = txtName.getText().toString();
            String sEmail = txtEmailAddress.getText().toString();
            String sMessage = txtMessage.getText().toString();
            
            // Fields are checked in order name, email, message; the first empty one gets focus and
            // its own hint toast, so only one problem is reported per click.
            if (sName.length() == 0) {
                txtName.requestFocus();
                toast.setText(R.string.your_name);
                toast.show();
            }else if (sEmail.length() == 0) {
                txtEmailAddress.requestFocus();
                toast.setText(R.string.your_email);
                toast.show();
            }else if (sMessage.length() == 0) {
                txtMessage.requestFocus();
                toast.setText(R.string.your_message);
                toast.show();
            }else 
            {
            	// The flag is set before execute, so a second click arriving before onPreExecute
            	// still sees a send in progress.
            	EmailMessage msg = new EmailMessage(sName, sEmail, sMessage);
            	emailing = true;
				new EmailTask().execute(msg);
            }
        }
    }
    
    /**
     * Holds the three form values for transfer to the background task.
     */
    private class EmailMessage {
        String name;
        String email;
        String message;
        public EmailMessage (String _name, String _email, String _message) {
            name = _name;
            email = _email;
            message = _message;
        }
    }
    
    private class EmailTask extends AsyncTask<EmailMessage, String, Boolean> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog waitDlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDlg = new ProgressDialog(RadioMain.this);
            waitDlg.setCancelable(true);
            waitDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDlg.setMessage(getResources().getString(R.string.message_sending));
            // Cancelling the wait dialog clears the emailing flag, so the button accepts a new
            // send.
            waitDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface d) {
                    emailing = false;
                }
            });
            waitDlg.show();
            // The status line is cleared while sending and set again to the sent or unsent text in
            // onPostExecute.
            txtContact.setText("");
        }

        @Override
        protected void onProgressUpdate(String... msg) {
           try {
                if (msg[0] != null)
                {
                    waitDlg.setMessage(msg[0]);
                }
           } catch (Exception e) { }
        }

        @Override
        protected Boolean doInBackground(EmailMessage... params) {
            // A null message yields a null result, which onPostExecute reports as unsent.
            if (params[0] == null)
                    return null;
            EmailMessage msg = params[0];
            return sendEmail(msg);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            waitDlg.dismiss();
            waitDlg = null;

            int status = R.string.message_unsent;
            // The form is cleared only on a confirmed true, so a failed send keeps the user's text
            // for a retry.
            if (result != null && result == true)
            {
                status = R.string.message_sent;
                txtName.setText("");
                txtEmailAddress.setText("");
                txtMessage.setText("");
            }
            Toast.makeText(RadioMain.this, status, Toast.LENGTH_LONG).show();
            txtContact.setText(status);
            emailing = false;
        }
        
        public boolean sendEmail(EmailMessage msg)
        {
            // Mail logs in with the app's own mailer credentials from Radio; the user's typed
            // address goes only into the From field.
            Mail m = new Mail(Radio.getAppMailerAddress(), Radio.getAppMailerPassword());

            String from = msg.email;
            // For example, the name "Sam" gives the subject "Message from Sam (Radio Android
            // App)".
            String title = "Message from "+msg.name+" (Radio Android App)";
            String message = msg.message;

            // The only recipient is the app's configured contact address.
            m.setTo(new String[]{Radio.getAppEmail()});
            m.setFrom(from);
            m.setSubject(title);
            m.setBody(message);

            boolean ret = false;
            try {
                // Any exception from sending is logged and leaves ret false, so a failure shows as
                // unsent.
                ret = m.send();
            } catch (Exception e) {
            	Log.e("MailApp", "Could not send email", e);
            }
            return ret;

        }
    }
	
	/**
	 * 
	 * This broadcast is used for play/stop/exception status and metadata updates
	 * 
	 */
	private class PlayerBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without an action throws on equals; the catch below logs it and drops the
			// broadcast.
			if(intent !=null){
				try{
					String action = intent.getAction();
					
					if(action.equals(Radio.INTENT_PLAY)){
						//Call when app starts playing
						playerStarted();
					}else if(action.equals(Radio.INTENT_STOP)){
						//Call when app stops playing
						playerStopped();
					}else if(action.equals(Radio.INTENT_EXCEPTION)){
						//Call when app exception
						String msg = intent.getStringExtra(Radio.KEY_MESSAGE);
						playerException(msg);
					}else if(action.equals(Radio.INTENT_UPDATE_METADATA)){
						// Missing time or byte extras default to 0, and missing string extras
						// arrive as null; updateSong ignores a null title.
						long lTime		= intent.getLongExtra(Radio.KEY_TIME, 0);
						long lBytes		= intent.getLongExtra(Radio.KEY_BYTES, 0);
						String strTitle	= intent.getStringExtra(Radio.KEY_TITLE);
						String strType	= intent.getStringExtra(Radio.KEY_TYPE);
						String strBitrate = intent.getStringExtra(Radio.KEY_BITRATE);
						String strGenre = intent.getStringExtra(Radio.KEY_GENRE);
						// The song is updated before the statistics, so a title change also starts
						// its art lookup before the info line is redrawn.
						updateSong(strTitle);
						updateCount(lTime, lBytes, strType, strBitrate, strGenre);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}				
			}				
		}

	}
	
	/**
	 * Check if the picture is available
	 */
	private boolean isImageExist(String imageUrl)
	{
		boolean imageAvailable = false;
		
		// A null URL or one shorter than five characters counts as missing without any network
		// call; this is how the empty strings from failed queries are rejected.
		if(imageUrl != null && imageUrl.length() >= 5)
		{
			//Check if the image url is available or not
			HttpURLConnection con = null;
			try {
				// This static switch turns off redirect following for every HttpURLConnection in
				// the process, so here a redirect response does not count as available.
				HttpURLConnection.setFollowRedirects(false);
				con = (HttpURLConnection) new URL(imageUrl).openConnection();
				// HEAD fetches only the status, and only 200 counts as found. It blocks, so it is
				// called only from GetAlbumArt.doInBackground.
				con.setRequestMethod("HEAD");  
				imageAvailable = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The connection is closed on success and on failure; on an exception the method
				// returns false.
				if (con != null)
					con.disconnect();
			}
		}
		
		return imageAvailable;
	}
	
	/**
	 * Show Album Art
	 */
	private void showAlbumArt(String strUrl)
	{
		//Draw Picture
		imageLoader.displayImage(strUrl, imgAlbumArt,
		getDisplayImageOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			// The shown flag is set only after a successful load; a failed load leaves the logo
			// from getDisplayImageOptions and the flag unset.
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				//Update Album Art State
				ParsingUtils.setHasShowAlbumArt(RadioMain.this);
			}
		});
	}
	
	/**
	 * 
	 * Fetch the album art for the current song
	 * 
	 */
	public class GetAlbumArt extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On the UI thread, before the lookup, the logo replaces the previous song's art and
			// the saved art data is cleared.
			imgAlbumArt.setImageResource(R.drawable.logo);
			ParsingUtils.clearSavedAlbumArtData(RadioMain.this);	
		}
		
		@Override
		protected String doInBackground(String... params) {
			String mCurrentSong = params[0];//Song name
			// The song is saved before any query, so later titles for the same song can be
			// recognised while this lookup is still running.
			ParsingUtils.saveSong(RadioMain.this, mCurrentSong);
			String strAlbumArt = "";
			// Query 1 is fetched and parsed; a failed request leaves strAlbumArt empty, which
			// isImageExist rejects.
			String query = ParsingUtils.buildAlbumArtQuery(mCurrentSong, 1);
			Log.d(TAG, "Execute query1 @url="+query);
			try {
				String response = HttpRequest.get(query).body();
				strAlbumArt = ParsingUtils.parseToGetAlbumArt(response);
			} 
			catch (HttpRequest.HttpRequestException e) {
				e.printStackTrace();
			}		
			
			//Check if query1 is available or not
			if(isImageExist(strAlbumArt) == false){
				// When query 1 gives no reachable image, its URL is dropped and query 2 is
				// fetched.
				Log.d(TAG, "Query1 NOT EXIST @img="+strAlbumArt);
				strAlbumArt = "";
				
				if(strAlbumArt != null && strAlbumArt.length() >= 5){
					if(isImageExist(strAlbumArt)){
						return strAlbumArt;//Exist
					}
					Log.d(TAG, "Query2 NOT EXIST @img="+strAlbumArt);
					strAlbumArt = "";
				}else{
					query = ParsingUtils.buildAlbumArtQuery(mCurrentSong, 2);
					Log.d(TAG, "Execute query2 @url="+query);
					try {
						String response = HttpRequest.get(query).body();
						strAlbumArt = ParsingUtils.parseToGetAlbumArt(response);
					} 
					catch (HttpRequest.HttpRequestException e) {
						e.printStackTrace();
					}
				}
				
				//Verify query2, only fall back to query3 if it gave no usable url
				if(strAlbumArt != null && strAlbumArt.length() >= 5){
					// A URL from query 2 that fails the HEAD check is dropped, and the final check
					// below then returns an empty string, so query 3 is not tried in that case.
					if(isImageExist(strAlbumArt)){
						return strAlbumArt;//Exist
					}
					Log.d(TAG, "Query3 NOT EXIST @img="+strAlbumArt);
					strAlbumArt = "";
				}else{
					// Query 3 runs only when query 2 gave no usable URL.
					query = ParsingUtils.buildAlbumArtQuery(mCurrentSong, 3);
					Log.d(TAG, "Execute query3 @url="+query);
					try {
						String response = HttpRequest.get(query).body();
						strAlbumArt = ParsingUtils.parseToGetAlbumArt(response);
					} 
					catch (HttpRequest.HttpRequestException e) {
						e.printStackTrace();
					}
				}
				
				// The query-3 result, or whatever else remains, must pass the HEAD check;
				// otherwise the result is the empty string.
				if(isImageExist(strAlbumArt) == false){
					strAlbumArt = "";
				}
			}
			
			// The result is either a verified image URL or the empty string.
			return strAlbumArt;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d(TAG, "AlbumArt = "+result);
			// Only a non-empty result is saved and shown; otherwise the logo from onPreExecute
			// stays.
			if(result != null && result.length() != 0){//Got an album art
				ParsingUtils.saveAlbumArtUrl(RadioMain.this, result);
				showAlbumArt(result);
			}
		}
	}
	
	/**
	 * Initialize Image Loader
	 */
	private void initImageLoader(Context context) {
		  // The memory cache gets one eighth of the maximum heap; for example, a 64 MB heap gives
		  // 8 MB.
		  int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		  
		  MemoryCacheAware<String, Bitmap> memoryCache;
		  // LruMemoryCache is chosen on API 9 and above, and LRULimitedMemoryCache on older
		  // versions.
		  if (Build.VERSION.SDK_INT >= 9) {
		    memoryCache = new LruMemoryCache(memoryCacheSize);
		  } else {
		    memoryCache = new LRULimitedMemoryCache(memoryCacheSize); }
		  
		  // Only one size per image is kept in memory, so the album art is cached once at the size
		  // it was displayed.
		  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( context)
		  							.memoryCache(memoryCache)
		  							.denyCacheImageMultipleSizesInMemory()
		  							.build();
		  ImageLoader.getInstance().init(config);
		}
	
	private DisplayImageOptions getDisplayImageOptions() {
		// Built on first use and then reused for every album-art display.
		if (options == null) {
			// Both an empty URI and a failed load fall back to the logo. RGB_565 uses two bytes
			// per pixel instead of four, and each image fades in over 300 ms.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.logo)
					.showImageOnFail(R.drawable.logo).cacheOnDisc()
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		}
		return options;
	}
	
    /**
     *  Ad views
     */
	private AdView webAdView;
	/**
	 * Created only when Radio.ADMOB_ENABLE is set; onDestroy releases them.
	 */
	private AdView senderAdView;
	private AdView radioAdView;
}
