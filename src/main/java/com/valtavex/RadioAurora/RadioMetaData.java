package com.valtavex.RadioAurora;

/**
 * What a stream tells of itself: its content type, bit rate, genre and current song.
 */
public class RadioMetaData {
	private String type;
	private String bitRate;
	private String genre;
	private String song;

	public RadioMetaData(String type, String bitRate, String genre, String song) {
		this.type = type;
		this.bitRate = bitRate;
		this.genre = genre;
		this.song = song;
	}

	public String getType() {
		return type;
	}

	public String getBitRate() {
		return bitRate;
	}

	public String getGenre() {
		return genre;
	}

	public String getSong() {
		return song;
	}
}
