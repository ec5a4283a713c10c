/*
 * Checks the pure rules in `Utils` and `ParsingUtils` with fixed inputs. It also checks how
 * RadioMain splits a song string into artist and title, which needs a launched activity and the
 * base class `waitFor`.
 */
package com.valtavex.RadioAurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.valtavex.utils.ParsingUtils;
import com.valtavex.utils.Utils;

import org.junit.Test;

/** The rules that the now-playing line, the info line and the album-art search rest on. */
public class RulesTest extends RadioTestBase {
    @Test
    public void streamInfoFormats() {
        // An MPEG type maps to MP3 and an AAC type to AAC. An empty or null type gives "", and
        // anything else comes back unchanged.
        assertEquals("MP3", Utils.getStreamType("audio/mpeg"));
        assertEquals("AAC", Utils.getStreamType("audio/aacp"));
        assertEquals("", Utils.getStreamType(null));
        assertEquals("application/ogg", Utils.getStreamType("application/ogg"));
        // Surrounding spaces are trimmed, while trailing units or null give 0.
        assertEquals(128, Utils.getLong(" 128"));
        assertEquals(0, Utils.getLong("128kbps"));
        assertEquals(0, Utils.getLong(null));
        // 3723000 ms is 1 h, 2 min and 3 s.
        assertEquals("01:02:03", Utils.getDurationFormat(3723000));
        assertEquals("512 B", Utils.getByteFormat(512));
        assertEquals("160.00 KB", Utils.getByteFormat(163840));
        // 1536 MiB divided by 1024 twice is 1.5, shown in GB.
        assertEquals("1.50 GB", Utils.getByteFormat(1536L * 1024 * 1024));
    }

    @Test
    public void albumArtResponseIsParsed() {
        // A 600 px URL wins when present. Otherwise a 100x100 URL is rewritten to 600x600, and a
        // small URL without that size gives "". An empty result list or non-JSON text gives null.
        assertEquals("http://art/600.jpg", ParsingUtils.parseToGetAlbumArt(
                "{\"results\":[{\"artworkUrl600\":\"http://art/600.jpg\",\"artworkUrl100\":\"http://art/100x100.jpg\"}]}"));
        assertEquals("http://art/600x600bb.jpg", ParsingUtils.parseToGetAlbumArt("{\"results\":[{\"artworkUrl100\":\"http://art/100x100bb.jpg\"}]}"));
        assertEquals("", ParsingUtils.parseToGetAlbumArt("{\"results\":[{\"artworkUrl100\":\"http://art/small.jpg\"}]}"));
        assertNull(ParsingUtils.parseToGetAlbumArt("{\"results\":[]}"));
        assertNull(ParsingUtils.parseToGetAlbumArt("not json"));
    }

    @Test
    public void albumArtQueryTakesArtistAndTitle() {
        // The artist and title become one term, with spaces turned into + and "&" percent-encoded.
        // With a second argument of 3, the expected term keeps the artist names but drops "feat."
        // and the title. A bracketed suffix on the title is left out.
        assertEquals("https://itunes.apple.com/search?term=Daft+Punk+One+More+Time&media=music&limit=1",
                ParsingUtils.buildAlbumArtQuery("Daft Punk|One More Time", 1));
        assertEquals("https://itunes.apple.com/search?term=Tom%26Jerry+Spike&media=music&limit=1",
                ParsingUtils.buildAlbumArtQuery("Tom&Jerry feat. Spike|Chase", 3));
        assertEquals("https://itunes.apple.com/search?term=Daft+Punk+One+More+Time&media=music&limit=1",
                ParsingUtils.buildAlbumArtQuery("Daft Punk|One More Time (live)", 1));
        // An empty song has never been saved as having album art.
        assertFalse(ParsingUtils.isOldSongAlbumArt(app, ""));
    }

    @Test
    public void songIsSplitIntoArtistAndTitle() throws Exception {
        launch();
        // With three dash-separated parts, the first is the artist (upper-cased) and the last is
        // the song. A pipe also separates artist from song.
        main.updateSong("Aurora Band - Live Album - Northern Lights");
        waitFor(() -> text(R.id.artist).equals("AURORA BAND"));
        assertEquals("Northern Lights", text(R.id.song));
        main.updateSong("Aurora Band|Midnight Sun");
        waitFor(() -> text(R.id.song).equals("Midnight Sun"));
    }
}
