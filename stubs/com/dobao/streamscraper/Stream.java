// Stand-in for the stream-scraper library's Stream (the real library can't be had): what a
// server's status page tells of one stream.
package com.dobao.streamscraper;

public class Stream {
    private final String contentType;
    private final String bitRate;
    private final String genre;
    private final String currentSong;

    public Stream(String contentType, String bitRate, String genre, String currentSong) {
        this.contentType = contentType;
        this.bitRate = bitRate;
        this.genre = genre;
        this.currentSong = currentSong;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBitRate() {
        return bitRate;
    }

    public String getGenre() {
        return genre;
    }

    public String getCurrentSong() {
        return currentSong;
    }
}
