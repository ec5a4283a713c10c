/*
 * Static helpers for the player. They read a stream's ICY metadata over HTTP, parse whole numbers,
 * check whether a network is connected, and format the stream type, durations and byte counts for
 * display. `getMetaData` relies on `valueOf` for header values and on `getLong` for the metadata
 * interval.
 */
package com.valtavex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valtavex.RadioAurora.RadioMetaData;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Utils {
	private static final String TAG = "Utils";
	/**
	 * The title value starts right after this marker, so its length is skipped when cutting the
	 * song out.
	 */
	private static final String STREAM_TITLE = "StreamTitle='";

	/**
	 * Asks the stream for its ICY metadata: type, bit rate and genre from the headers, the song
	 * from the first StreamTitle block. Returns null when the stream can't be read.
	 */
	public static RadioMetaData getMetaData(String streamUrl) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(streamUrl).openConnection();
			// With this request header set, the server interleaves metadata blocks with the audio
			// and gives their spacing in the icy-metaint response header.
			con.setRequestProperty("Icy-MetaData", "1");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Opening the input stream sends the request, so the header fields read below come
			// from the response.
			DataInputStream in = new DataInputStream(con.getInputStream());
			String type = valueOf(con.getHeaderField("content-type"));
			String bitRate = valueOf(con.getHeaderField("icy-br"));
			String genre = valueOf(con.getHeaderField("icy-genre"));
			String song = "";
			// A missing or non-numeric interval gives 0, which skips the song and leaves it "".
			int metaInt = (int) getLong(con.getHeaderField("icy-metaint"));
			if (metaInt > 0) {
				// This skips metaInt audio bytes. The next byte gives the block length in 16-byte
				// units, so a byte of 2 means 32 bytes and a byte of 0 means an empty block.
				in.readFully(new byte[metaInt]);
				byte[] block = new byte[in.readUnsignedByte() * 16];
				in.readFully(block);
				String meta = new String(block, "UTF-8");
				int start = meta.indexOf(STREAM_TITLE);
				// For the block "StreamTitle='A - B';" the song is "A - B". When the marker is
				// absent, start is -1 and the check below rejects it, so the song stays "".
				int end = meta.indexOf("';", start);
				if (start >= 0 && end >= 0)
					song = meta.substring(start + STREAM_TITLE.length(), end);
			}
			return new RadioMetaData(type, bitRate, genre, song);
		} catch (Exception e) {
			Log.w(TAG, "Cannot read metadata of " + streamUrl + ": " + e);
			return null;
		} finally {
			// Runs on success and on failure alike, so the connection is always released.
			if (con != null)
				con.disconnect();
		}
	}

	private static String valueOf(String header) {
		return header == null ? "" : header.trim();
	}

	/**
	 * " 128" gives 128. "128kbps" fails to parse and null throws on `trim()`, and both give 0.
	 */
	public static long getLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	/**
	 * "MP3" for an audio/mp... type, "AAC" for audio/aa..., "" for none, else the type itself.
	 */
	public static String getStreamType(String contentType) {
		if (contentType == null || contentType.length() == 0)
			return "";
		// Lowercasing with `Locale.US` keeps the match independent of the device locale. An
		// unmatched type is returned as given, not lowercased.
		String type = contentType.toLowerCase(Locale.US);
		if (type.contains("/mp"))
			return "MP3";
		if (type.contains("/aa"))
			return "AAC";
		return contentType;
	}

	public static String getDurationFormat(long millis) {
		// Sub-second parts are dropped and hours don't wrap at 24. For example, 3723000 ms is 3723
		// s, which gives 01:02:03.
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public static String getByteFormat(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		String[] units = {"KB", "MB", "GB"};
		// The value divides by 1024 until it drops below 1024 or reaches GB. For example, 163840
		// gives 160.00 KB, and larger sizes stay in GB with values of 1024 or more.
		double value = bytes / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f %s", value, units[unit]);
	}
}
