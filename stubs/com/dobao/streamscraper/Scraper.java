// Stand-in for the stream-scraper library's Scraper interface (the real library can't be had).
package com.dobao.streamscraper;

import java.net.URI;
import java.util.List;

public interface Scraper {
    List<Stream> scrape(URI uri) throws ScrapeException;
}
