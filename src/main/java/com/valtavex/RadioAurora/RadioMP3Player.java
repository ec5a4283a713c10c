/*
 * Plays one URL through a single MediaPlayer and reports events to a PlayerCallback. playAsync
 * creates or resets the player, registers listeners, sets the source and prepares asynchronously.
 * When preparation finishes, the callback hears playerStarted and then playback starts. stop halts
 * playback, releases the player and clears the field, so the next playAsync builds a new one.
 * Setup failures and playback errors both reach the callback as playerException.
 */
package com.valtavex.RadioAurora;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;

/**
 * MP3 stream player built on MediaPlayer
 * 
*/

public class RadioMP3Player
{
	// Logging TAG
	private static final String TAG = "RadioMP3Player";
	
	private PlayerCallback callback;
	private MediaPlayer media;
	
	/**
	 * Create player
	 * 
	 * @param l
	 */
	public RadioMP3Player(PlayerCallback l) {
		// The callback may be null; every use in this class checks for null first.
		callback=l;
	}
		
	/**
	 * Stop current player
	 */
	public void stop() {
		
		Log.i(TAG,"Radio Stop");
	    // stop the mediaplayer, release the resources
	    if (media != null) {
	        if (media.isPlaying()) {
	        	media.stop();
	        }
	        media.release();
	        // A released MediaPlayer cannot be reused, so clearing the field makes the next
	        // playAsync create a new instance.
	        media = null;
	    }   
	}

	/**
	 * Call url
	 */
	public void playAsync (String mUrl) {
		
		// create mediaplayer if needed
	    if (media == null) {
	        media = new MediaPlayer();
	    } else {	    	
	    	try {
	    		// reset returns the player to the idle state so setDataSource can be called again.
	    		// A failure is only logged, and setup continues.
	    		media.reset();
	    	} catch (Exception e) {
    		   Log.i(TAG,"Reset exception: "+e.toString());
	    	}
	    }
	    
	    // The listeners are registered again on every playAsync call and replace the earlier ones.
	    media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {		
			@Override
			public void onPrepared(MediaPlayer mediaplayer) {
				Log.i(TAG,"Prepared...");
				// notify the callback that playback starts
				if (callback!=null)
					callback.playerStarted();
		        // start mediaplayer
		        media.start();				
			}
	    });
	    
	    media.setOnErrorListener(new MediaPlayer.OnErrorListener () {		
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The what and extra codes are passed on as text only, for example "what: 1 extra:
				// -1004".
				String msg = "what: "+what+" extra: "+extra;
				Log.i(TAG,"Error... "+msg);

				// feed callback..
				if (callback!=null)				
					callback.playerStopped(0);
				if (callback!=null)				
					callback.playerException(new Throwable(msg));
				
				// Returning false reports the error as unhandled; no completion listener is
				// registered here.
				return false;
			}		
	    });
	    
	    media.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener () {		
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The same percent is passed for both numeric arguments of playerPCMFeedBuffer.
				Log.i(TAG,"Buffering: "+percent);
				// setup bufferring callback
				if (callback!=null)					
					callback.playerPCMFeedBuffer(media.isPlaying(),percent,percent);
			}		
	    });
	    
        try {
        	Log.i(TAG,"Source: "+mUrl);
        	// set the stream to listen
	        media.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        // The stream type is set before setDataSource and prepareAsync, while the player is
	        // still idle.
	        media.setDataSource(mUrl);
	        // wait the buffer...
            media.prepareAsync();
		} catch (IllegalStateException e) {
			// feed callback..
			if (callback!=null)				
				callback.playerException(new Throwable(e.getMessage()));
			// After any of these failures the player stays unprepared; the callback hears only the
			// exception, not playerStopped.
			e.printStackTrace();
		} catch (IOException e) {
			// feed callback..
			if (callback!=null)				
				callback.playerException(new Throwable(e.getMessage()));
			e.printStackTrace();
		} catch (Exception e) {
			// feed callback..
			if (callback!=null)				
				callback.playerException(new Throwable(e.getMessage()));
			e.printStackTrace();
		}
		
	}

}
