// Stand-in for the stream-scraper library's ScrapeException (the real library can't be had).
package com.dobao.streamscraper;

public class ScrapeException extends Exception {
    public ScrapeException(String message, Throwable cause) {
        super(message, cause);
    }
}
