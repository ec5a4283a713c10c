/*
 * Picks an MP3 or AAC player by detecting the stream's content type in the constructor, then
 * forwards stop and playAsync to that player. Version 1 detects the type by scraping the URL with
 * ShoutCastScraper. Any other version reads it from Utils.getMetaData. Only the player matching
 * type is created, and type never changes afterwards, so the dispatch in stop and playAsync always
 * reaches a non-null player.
 */
package com.valtavex.RadioAurora;

import android.util.Log;

import com.dobao.scraper.ShoutCastScraper;
import com.dobao.streamscraper.ScrapeException;
import com.dobao.streamscraper.Scraper;
import com.dobao.streamscraper.Stream;
import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.valtavex.utils.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Player that uses an MP3 or AAC player depending on the stream type
 * 
*/

public class RadioMultiPlayer
{
	// Logging TAG
	private static final String TAG = "RadioMultiPlayer";
	
	PlayerCallback callback;
	AACPlayer aacplayer;
	RadioMP3Player mp3player;
	private String url;
	private int type=Radio.KEY_URL_FORMAT_MP3; // default mp3
	
	/**
	 * Create player
	 * 
	 * @param l
	 */
	public RadioMultiPlayer(String surl,int version,PlayerCallback l) {
		
		url = surl;
		// scrap url to know the type
		
		if (version==1){
			
			// getStreamType returns -1 when scraping fails or no stream matches. Because -1 is not
			// the MP3 code, that case falls to the AAC branch below.
			type=getStreamType(url);
			
		}else{
			
		    RadioMetaData meta=Utils.getMetaData(url);
		    String contentType=meta == null ? null : meta.getType();
            // Unlike getStreamType, this match is case-sensitive. If the metadata can't be read or
            // neither "/mp" nor "/aa" is found, type stays 1.
            if (contentType != null && contentType.contains("audio")) { 
                // mp3 format
            	if (contentType.contains("/mp")){
            		type=Radio.KEY_URL_FORMAT_MP3;
            	}else if (contentType.contains("/aa")){
            		type=Radio.KEY_URL_FORMAT_AAC;
            	}
            }
		}
		
		// Any type other than 1, including 2 and -1, builds an AACPlayer; the other player field
		// stays null.
		if (type==Radio.KEY_URL_FORMAT_MP3){
			mp3player = new RadioMP3Player(l);
		}else{
			aacplayer = new AACPlayer(l,1500,700);
		}
	}
	
	public int getStreamType(String url){
		
		String contentType=null;
		// -1 means undetected, and it stays -1 when scraping throws before the loop.
		int type = -1;
		
		Scraper scraper = new ShoutCastScraper();
		
        try {
            List<Stream> streams = scraper.scrape(new URI(url));

            // Every stream is checked, and a later match overwrites an earlier one. For example,
            // "Audio/MPEG " becomes "audio/mpeg", contains "/mp", and gives 1.
            for (Stream s : streams) {
                contentType = s.getContentType();
                if (contentType != null) {
                    contentType=contentType.toLowerCase().trim();
                    if (contentType.contains("audio")) {
                        // mp3 format
                    	if (contentType.contains("/mp")){
                    		type=Radio.KEY_URL_FORMAT_MP3;
                    	}else if (contentType.contains("/aa")){
                    		type=Radio.KEY_URL_FORMAT_AAC;
                    	}
                    }
                }
				// The logged type can be null, or the last stream's type even if it did not match.
				Log.i(TAG,"Stream Type: "+contentType);
                
            }

        } catch (ScrapeException e) {
            e.printStackTrace();
	    } catch (URISyntaxException e) {
	    	e.printStackTrace();
	    	
		}
		return type;
	}
		
	/**
	 * Stop current player
	 */
	public void stop() {
		
		// This dispatches on the type fixed in the constructor, so it reaches the one player that
		// was created.
		if (type==Radio.KEY_URL_FORMAT_MP3){
			mp3player.stop();
		}else{
			aacplayer.stop();
		}
	}
	
	/**
	 * Plays the URL stored by the constructor; the first call on a RadioMP3Player also creates its
	 * MediaPlayer.
	 */
	public void playAsync() {
			
		if (type==Radio.KEY_URL_FORMAT_MP3){
			mp3player.playAsync(url);
		}else{
			aacplayer.playAsync(url);
		}
	}

}
