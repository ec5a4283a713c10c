// Stand-in for the stream-scraper library's ShoutCastScraper (the real library can't be had).
// It reads the ShoutCast v1 status page, /index.html at the stream's host and port, and returns
// one Stream with its content type, bit rate (the kbps of "Stream Status"), genre and song.
package com.dobao.scraper;

import com.dobao.streamscraper.ScrapeException;
import com.dobao.streamscraper.Scraper;
import com.dobao.streamscraper.Stream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShoutCastScraper implements Scraper {
    private static final Pattern BIT_RATE = Pattern.compile("(\\d+)\\s*kbps");

    @Override
    public List<Stream> scrape(URI uri) throws ScrapeException {
        String page;
        try {
            URL status = new URL("http", uri.getHost(), uri.getPort(), "/index.html");
            HttpURLConnection con = (HttpURLConnection) status.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                page = out.toString("UTF-8");
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            throw new ScrapeException("Cannot read the status page of " + uri, e);
        }
        Matcher rate = BIT_RATE.matcher(field(page, "Stream Status"));
        String type = field(page, "Content Type");
        if (!rate.find() || type.length() == 0)
            throw new ScrapeException("No stream on the status page of " + uri, null);
        return Collections.singletonList(new Stream(type, rate.group(1),
                field(page, "Stream Genre"), field(page, "Current Song")));
    }

    /** The text of the table row that a label opens, without tags and the label, or "". */
    private static String field(String page, String label) {
        Matcher m = Pattern.compile(Pattern.quote(label) + ":(.*?)</tr>",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(page);
        if (!m.find())
            return "";
        return m.group(1).replaceAll("<[^>]*>", "").trim().replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
