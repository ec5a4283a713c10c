/*
 * Builds iTunes search URLs from a song description, reads an artwork URL out of the JSON reply,
 * and keeps album-art and splash state in the AlbumArt SharedPreferences file. A pipe-separated
 * song name is split into artist, title and album, and the attempt number picks which parts go
 * into the query. The response is then handed to parseToGetAlbumArt. The last song name and art
 * URL can be saved so that isOldSongAlbumArt and getSavedAlbumArt can compare against them and
 * return them later.
 */
package com.valtavex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ParsingUtils {
	private static final String TAG = "ParsingUtils";

	/**
	 * Whole words that match an entry, ignoring case, are dropped from the query, so "Song (Live)"
	 * becomes just "Song".
	 */
	private final static String BLACK_LIST[] = {
		"$", "&", "_", ".", "*", "-", " ",
		"(live)", "(main)", "ft.", "feat", "feat.", "[live]", "(feat", "(feat.", "(ft."
	};
	
	//switches for using the artist or album in the query
	private final static boolean USE_ARTIST_IN_QUERY = true;
	private final static boolean USE_ALBUM_IN_QUERY = true;

	//Shared prefs
	private static final String ALBUM_ART_PREF = "AlbumArt";
	private static final String KEY_LAST_SONG_FULLNAME = "LastSongFullName";
	private static final String KEY_ALBUM_ART_URL = "AlbumArtUrl";
	private static final String KEY_HAS_SHOW_ALBUM_ART = "HasShowAlbumArt";
	private static final String KEY_SHOW_SPLASH = "NeedShowSplash";
	
	public static String buildAlbumArtQuery(String fullSongName, int numOfTry) {
		Log.d(TAG, "buildAlbumArtQuery @full=" + fullSongName);
		
		//get all song information
		String[] mSong = fullSongName.split("[|]+");
		String artist = "";
		String album = "";
		String title = "";
		
		//test and validate
		if (mSong.length > 0 && mSong[0] != null) artist = mSong[0].trim();
		if (mSong.length > 1 && mSong[1] != null) title = mSong[1].trim();
		if (mSong.length > 2 && mSong[2] != null) album = mSong[2].trim();
		
		//the album is only used when there is no title
		if (title.length() != 0) album = "";
		
		//build the query depend by the turn
		if (numOfTry == 1) return buildAlbumArtQuery(artist, "", title);
		if (numOfTry == 2) return buildAlbumArtQuery(artist, album, title);
		return buildAlbumArtQuery(artist, "", "");
	}
	public static String buildAlbumArtQuery(String artist, String album, String title) {
    	//create the request url
    	String query_param = "";
		if(USE_ARTIST_IN_QUERY && artist.length() > 0) 
		{
			query_param += (convertStringAndRemoveInvalidCharacter(artist));
		}
		if(USE_ALBUM_IN_QUERY && album.length() > 0) 
		{
			// Parts are joined with "+": artist "Daft Punk" and title "One More Time" give
			// term=Daft+Punk+One+More+Time.
			query_param += ("+" + convertStringAndRemoveInvalidCharacter(album));
		}
		if(title.length() > 0) 
		{        
			query_param += ("+" + convertStringAndRemoveInvalidCharacter(title));
		}		
		Log.d(TAG, "Query Params = " + query_param );

		return String.format(QUERY_URL_PARAM, query_param);
    }
	
	public static final String QUERY_URL_PARAM = "https://itunes.apple.com/search?term=%s&media=music&limit=1";
	public static final String QUERY_URL_FULL = "https://itunes.apple.com/search?term=jack+johnson&media=podcast";
	/*
	 * Convert string to url string. Example: Hello World converted to Hello+World
	 */
	private static String convertStringAndRemoveInvalidCharacter(String txt) {
		if (txt.equals("")) return "";
		String result = "";	
		// Splitting on single spaces means words are tested against BLACK_LIST one at a time,
		// never as whole phrases.
		String[] arrText = txt.split(" ");
		words:
		for(int i=0; i<arrText.length; ++i) {
			String word = arrText[i];
			for(int j=0; j<BLACK_LIST.length; j++) {
				if (word.equalsIgnoreCase(BLACK_LIST[j])) {	
					continue words;
				}
			}
			//convert to query param
			if (result.length() > 0) {
				// Only whole blacklisted words are removed; symbols inside a kept word are
				// percent-encoded, so "R&B" becomes "R%26B".
				result += "+" + encodeQueryWord(word.trim());
			} else {
				result += encodeQueryWord(word.trim());
			}	
		}
		return result;
	}
	
	/*
	 * URL-encode a single word of the query
	 */
	private static String encodeQueryWord(String word) {
		try {
			// UTF-8 is always supported in Java, so the fallback of returning the raw word is not
			// expected to run.
			return URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return word;
		}
	}
	
	/* 
	 * parsing the result by response 
	 */
	public static String parseToGetAlbumArt(String response) {
		String strAlbumArt = null;
		try {
			JSONObject searchObject = new JSONObject(response);
			JSONArray results = searchObject.getJSONArray("results");
			// Only the first result is read, which matches the limit=1 in QUERY_URL_PARAM.
			if(results.length() > 0) {
				JSONObject firstAlbumArt = (JSONObject) results.get(0);
				if(firstAlbumArt.has("artworkUrl600")) {
					strAlbumArt = firstAlbumArt.getString("artworkUrl600");
				} else if(firstAlbumArt.has("artworkUrl100")) {
					strAlbumArt = firstAlbumArt.getString("artworkUrl100");
					// The 100-pixel URL is rewritten to the 600 size, e.g. ".../100x100bb.jpg"
					// becomes ".../600x600bb.jpg"; without that size token the result is "".
					if(strAlbumArt.contains("100x100")) {
						strAlbumArt = strAlbumArt.replace("100x100", "600x600");
						Log.d(TAG, "Replace " + strAlbumArt + " by 600x600 image");
					} else {
						strAlbumArt = "";
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns a URL, "" for an artworkUrl100 without a size token, or null for no results,
		// neither key, or a JSON error.
		return strAlbumArt;
	}	

	/**
	 * Check if song is old song will not process album art
	 */
	public static boolean isOldSongAlbumArt(Context context, String songFullName) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
		String prevSongFullName = pref.getString(KEY_LAST_SONG_FULLNAME, "");
		// An empty name never counts as the old song, even if an empty name was saved.
		if(songFullName.length() > 0 && prevSongFullName.equals(songFullName)) {
			return true;
		}
		return false;
	}

	/**
	 * Save song
	 */
	public static void saveSong(Context context, String songFullName) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);		
		pref.edit().putString(KEY_LAST_SONG_FULLNAME, songFullName).commit();
	}
	
	/**
	 * Get the last album art url saved
	 */
	public static String getSavedAlbumArt(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
		return pref.getString(KEY_ALBUM_ART_URL, "");
	}
	
	public static void saveAlbumArtUrl(Context context, String albumArtUrl) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);		 		
		pref.edit().putString(KEY_ALBUM_ART_URL, albumArtUrl).commit();
	}
	
	public static void clearSavedSongData(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);		 		
		// Clears the whole AlbumArt file, including the splash flag.
		pref.edit().clear().commit();
	}
	
	public static void clearSavedAlbumArtData(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);		 		
		// Removes only the album-art keys, so the splash flag survives.
		pref.edit()
			.remove(KEY_LAST_SONG_FULLNAME)
			.remove(KEY_ALBUM_ART_URL)
			.remove(KEY_HAS_SHOW_ALBUM_ART)
			.commit();
	}
	
	/**
	 * Check to return value that should show image art or not
	 */
	public static boolean hasShowImageArt(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_HAS_SHOW_ALBUM_ART, false);
	}
	
	/**
	 * Mark the album art as shown
	 */
	public static void setHasShowAlbumArt(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
		
		pref.edit().putBoolean(KEY_HAS_SHOW_ALBUM_ART, true).commit();		
	}
	
	/**
	 * Return if you have already shown the splash screen
	 */
	public static boolean hasShowSplash(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_SHOW_SPLASH, false);
	}
	
	/**
	 * Mark the splash screen as shown
	 */
	public static void setHasShowSplash(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ALBUM_ART_PREF, Context.MODE_PRIVATE);
		pref.edit().putBoolean(KEY_SHOW_SPLASH, true).commit();
	}
	
	
}
