/*
 * Runs stream playback as an Android service and reports its state to the UI through broadcasts.
 * Each start command builds a RadioMultiPlayer on a worker thread, and that player's callback
 * drives the rest. playerStarted starts a one-second timer that broadcasts play time and estimated
 * bytes. It also begins a loop in which a StreamTask fetches station metadata in the background,
 * refreshes the ongoing notification when the title changes, broadcasts the data and reschedules
 * itself. The static isStartedPlay flag gates that loop; stopping clears it and tears down player,
 * timer and notification before the service stops itself.
 */
package com.valtavex.RadioAurora;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dobao.scraper.ShoutCastScraper;
import com.dobao.streamscraper.ScrapeException;
import com.dobao.streamscraper.Scraper;
import com.dobao.streamscraper.Stream;
import com.spoledge.aacdecoder.PlayerCallback;
import com.valtavex.utils.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RadioService extends Service {    
    private static final String TAG = "RadioService";
    private RadioMultiPlayer player;
    /**
     * Static so other classes can read playback state; set after the new player is told to play
     * and cleared in stopPlayer.
     */
    public static boolean isStartedPlay = false;
  
    private Timer timer;
    public static final long TIMER_DELAY = 1000L;
    /**
     * Static reference to the activity, registered by setMain and finished by stopMain.
     */
    private static RadioMain main;
      
    private String streamUrl = "";
    /**
     * A value of 1 makes StreamTask scrape ShoutCast data; any other value goes through
     * Utils.getMetaData.
     */
    private int streamVersion = 1;
    /**
     * Milliseconds of play, advanced by TIMER_DELAY on each timer tick.
     */
    private long streamTime = 0L;
    /**
     * Estimated from streamRate and streamTime rather than counted from the stream.
     */
    private long streamBytes = 0L;
    private String streamType = "";
    private String streamRate = "";
    private String streamGenre = "";
    /**
     * Last title put in the notification; onPostExecute compares against it so the notification is
     * rebuilt only on a change.
     */
    public static String mOldSong = "";
    public static String streamTitle = "";

    private GravyFMPlayerCallback callback;
    private Handler mHandler = new Handler();
    private Runnable updateSongRunnable;
    private StreamTask task;
    /**
     * Identity token: playAsync installs its player only while this still refers to its own
     * thread.
     */
    private Thread playThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
		
	@Override
	public void onCreate() {	
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		stop();    
		if (task != null) {
			task.cancel(true);
			task = null;
		}
			
		if (updateSongRunnable != null) {			
			mHandler.removeCallbacks(updateSongRunnable);
			updateSongRunnable = null;
		}
		super.onDestroy();
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service command...");
		start();
		// START_STICKY asks the system to recreate the service after it is killed; every command
		// calls start, which replaces any current player.
		return Service.START_STICKY;
	}
	
	//start the stream
	private synchronized void start() {		
		createNotificationPlay("Started...");
		stopPlayTimer();
				
		// The old player is stopped under the lock before a new one is built, so two players are
		// not left running together.
		if (player != null) {
			player.stop();
			player = null;
		}
		callback = new GravyFMPlayerCallback();
		streamUrl = Radio.getStreamUrl();
		streamVersion = Radio.getStreamVersion();
		
		// Building the player happens off the calling thread, and this thread becomes the token
		// playAsync checks.
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playAsync();
			}
		});
		playThread.start();
	}
	
	public void playAsync() {
		try {
			RadioMultiPlayer newPlayer = new RadioMultiPlayer(streamUrl, streamVersion, callback);
			synchronized (this) {
				// A stop or a newer start while the player was created leaves it unplayed.
				if (playThread != Thread.currentThread())
					return;
				player = newPlayer;
				player.playAsync();
				isStartedPlay = true;
			}
		} catch(Exception e) {
			// Any failure while building or starting the player reaches the UI as an
			// INTENT_EXCEPTION broadcast with this fixed message.
			callback.playerException(new Throwable("Unable to play stream!"));
		}
	}
	   
	//stop stream and timer
	private void stop() {
		stopPlayer();
		stopPlayTimer();			
		cancelNotification(this);
		this.stopSelf();
	}	

	private synchronized void stopPlayer() {
		// Clearing the token makes a playAsync thread still building its player drop that player
		// instead of playing it.
		playThread = null;
		try {
			if( player != null) {
				player.stop();
				player = null;
			}
		} catch(Exception e) {
			
		}		
		// The metadata loop checks this flag on its next run and stops there.
		isStartedPlay = false;
	}

	//start the stream timer
	public void startPlayTimer() {
		// The first tick comes one TIMER_DELAY after scheduling and then every TIMER_DELAY, on the
		// Timer's own thread.
		timer = new Timer();
	    timer.schedule(new TimerTask() {
	        public void run() {	        	
        		long rate = Utils.getLong(streamRate);
        		if (rate > 0) {
        			// Treats the rate as kilobits per second: at 128 with streamTime 10000 ms, 128
        			// × 0.125 × 10000 × 1024 / 1000 gives 163840 bytes; the time used is the value
        			// before this tick's increment.
        			float bytes = (rate * 0.125f * streamTime * 1024f) / 1000f;
        			streamBytes = (long)bytes;
        		}
        		// Each tick adds the timer's own period, TIMER_DELAY, to the shown play time.
        		streamTime += TIMER_DELAY;
        		sendCountToUI();
	        }
	    }, TIMER_DELAY, TIMER_DELAY);
	}
	
	//stops the stream timer
	public void stopPlayTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void sendMessageToUI(String intentAction, String msg) {
	    Intent mIntent = new Intent(intentAction);
	    mIntent.putExtra(Radio.KEY_MESSAGE, msg);
	    sendBroadcast(mIntent);
	}
	
	//KEY_TIME : stream time
	//KEY_BYTES : stream bytes
	public void sendCountToUI() {
		// Shares its action with sendMetaData but carries no KEY_TITLE.
		Intent mIntent = new Intent(Radio.INTENT_UPDATE_METADATA);
		mIntent.putExtra(Radio.KEY_TIME, streamTime);
		mIntent.putExtra(Radio.KEY_BYTES, streamBytes);	
		mIntent.putExtra(Radio.KEY_BITRATE, streamRate);	
		mIntent.putExtra(Radio.KEY_TYPE, streamType);
		mIntent.putExtra(Radio.KEY_GENRE, streamGenre);
		sendBroadcast(mIntent);
	}	
	
	public void createNotificationPlay(String mCurrentSong) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        CharSequence contentText = Radio.getAppName();
		Notification notification = new Notification(R.drawable.icon_nitification, 
                                                     contentText,
                                                     System.currentTimeMillis());
		// These flags stop the user from clearing the notification and mark it as an ongoing
		// event.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(this, RadioMain.class);
		// Tapping the notification brings RadioMain to the front; FLAG_UPDATE_CURRENT reuses any
		// matching PendingIntent with this intent's data.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 
                                                               0, 
                                                               notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The song is shown as the notification title and the app name as its text.
		notification.setLatestEventInfo(context, mCurrentSong, contentText, contentIntent);
		// cancelNotification removes the ongoing notification by the same NOTIFICATION_ID.
		mNotificationManager.notify(Radio.NOTIFICATION_ID, notification);
	  }
	
	public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Radio.NOTIFICATION_ID);
    }
		
	public static void setMain(RadioMain radioMain) {
		Log.i(TAG, "setMain()");
		main = radioMain;
	}

	public static void stopMain() {
		Log.i(TAG, "stopMain()");
		// Does nothing when no activity has been registered.
		if (main != null) {
			main.finish();
		} 
	}

	/**
	 * Turns player events into broadcasts and starts or stops the timer and metadata loop.
	 */
	public class GravyFMPlayerCallback implements PlayerCallback {

        @Override
        public void playerStarted() {
        	Log.i(TAG, "playerStarted()");
        	sendMessageToUI(Radio.INTENT_PLAY, "");
        	startPlayTimer();	
        	// The first metadata fetch runs 50 ms after play starts.
        	scheduleUpdateSong(50);
        }

        @Override
        public void playerStopped(int perf) {
        	Log.i(TAG, "playerStopped()");
        	sendMessageToUI(Radio.INTENT_STOP, "");
        	// Only the timer stops here; the metadata loop keeps going while isStartedPlay stays
        	// true.
        	stopPlayTimer();
        }

		@Override
		public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs,
				int audioBufferCapacityMs) {
			Intent mIntent = new Intent(Radio.INTENT_BUFFERING);
			// Buffer fill and capacity are passed through in milliseconds.
			mIntent.putExtra(Radio.KEY_AUDIO_BUFFER_SIZE, audioBufferSizeMs);
			mIntent.putExtra(Radio.KEY_AUDIO_BUFFER_CAPACITY, audioBufferCapacityMs);			
			sendBroadcast(mIntent);
		}

		@Override
		public void playerAudioTrackCreated(AudioTrack audioTrack) {
			
		}

		@Override
		public void playerException(Throwable t) {
			// The message may be null when the Throwable was built without one.
			String msg = t.getMessage();
			sendMessageToUI(Radio.INTENT_EXCEPTION, msg);
		}

		@Override
		public void playerMetadata(String key, String value) {
		}
    }
	
	public void sendMetaData() {
		Intent mIntent = new Intent(Radio.INTENT_UPDATE_METADATA);	
		mIntent.putExtra(Radio.KEY_TITLE, streamTitle);	
		mIntent.putExtra(Radio.KEY_TYPE, streamType);
		mIntent.putExtra(Radio.KEY_BITRATE, streamRate);
		mIntent.putExtra(Radio.KEY_BYTES, streamBytes);
		mIntent.putExtra(Radio.KEY_TIME, streamTime);
		mIntent.putExtra(Radio.KEY_GENRE, streamGenre);
		sendBroadcast(mIntent);
	}
	
	/**
	 * Fetches station metadata off the main thread, then updates the notification and UI and
	 * schedules the next fetch.
	 */
	private class StreamTask extends AsyncTask<Void, Void, Void> {
    	public StreamTask(Context mContext) {			
		
		}
    	
    	@Override
    	protected Void doInBackground( Void ... v ) {
    		if(streamVersion == 1) {    						
        		Scraper scraper = new ShoutCastScraper();
        		try {
					List<Stream> streams = scraper.scrape(new URI(streamUrl));
					// With several streams, the last one's values are kept; an empty list leaves
					// the previous values unchanged.
					for (Stream stream : streams) {
						streamType = stream.getContentType();
						streamRate = stream.getBitRate();
						streamGenre = stream.getGenre();
						streamTitle = stream.getCurrentSong();
						Log.i(TAG, "Song Title: " + streamTitle);
						Log.i(TAG, "Stream Type: " + streamType);
						Log.i(TAG, "Stream Rate: " + streamRate);
						Log.i(TAG, "Stream Genre: " + streamGenre);						
					}	
				} catch (ScrapeException e) {					
					// A failed scrape is only logged, and the fields keep their previous values;
					// onPostExecute still runs and schedules the next fetch.
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {						
					e.printStackTrace();
				}
    		} else {
    			RadioMetaData meta = Utils.getMetaData(streamUrl);
    			// A null result leaves all fields as they were.
    			if (meta != null) {
    				streamType = meta.getType();
    				streamRate = meta.getBitRate();
    				streamGenre = meta.getGenre();
    				streamTitle = meta.getSong();
    				Log.i(TAG, "Song Title: " + streamTitle);
    	    		Log.i(TAG, "Stream Type: " + streamType);
    	    		Log.i(TAG, "Stream Rate: " + streamRate);
    	    		Log.i(TAG, "Stream Genre: " + streamGenre);    	    		
    			}    			
    		}
    	    return null;
    	}
    
	    @Override
	    protected void onPostExecute(Void result) {
	    	// Runs on the main thread; a null or repeated title leaves the notification as it is.
	    	if (streamTitle != null && !streamTitle.equals(mOldSong)) {  		
	    		mOldSong = streamTitle;	    		
	    		createNotificationPlay(streamTitle);	    		
	    	}	    
	    	//send meta data to the UI
	    	sendMetaData();  
	    	// Rescheduling here keeps the loop going at Radio.UPDATE_DELAY intervals until
	    	// isStartedPlay is cleared.
	    	scheduleUpdateSong(Radio.UPDATE_DELAY);
	    }
    }
	
	public void onLoadTitleSong() {
		Log.i(TAG, "onLoadTitleSong");
		// A new task is created per fetch; the field holds only the latest one, which onDestroy
		// cancels.
		task = new StreamTask(RadioService.this);
		task.execute();
	}
	
	public void scheduleUpdateSong(int delayMillis) {
		updateSongRunnable = new Runnable() {
			public void run() {
				// The flag is read when the runnable runs, not when it was posted, so a stop in
				// between ends the loop.
				if (isStartedPlay)
					onLoadTitleSong();
			}
		};
		mHandler.postDelayed(updateSongRunnable, delayMillis);
	}
}
