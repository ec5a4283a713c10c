/*
 * Robolectric tests of the screens around playback. They cover the first-start splash, the volume
 * slider, and the contact form mailed to a local SMTP server. They also cover the web tabs and the
 * back key, offline handling, the close menu item, album art fetched from a local HTTP server, the
 * ad areas and the backgrounds per orientation. Each test launches RadioMain through the base
 * class and drives views by id. Tests that change process-wide settings, such as system properties
 * or the HTTP connection factory, put them back in a finally block.
 */
package com.valtavex.RadioAurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.ads.AdView;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.valtavex.utils.ParsingUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.internet.MimeMessage;

public class ScreenTest extends RadioTestBase {
    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private EditText field(int id) {
        return (EditText) main.findViewById(id);
    }

    private int backgroundOf(int id) {
        // The resource id is the one Robolectric recorded when the background drawable was
        // created.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void splashShowsOnTheFirstStartOnly() {
        launch();
        View splash = main.findViewById(R.id.imageSplash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Three seconds of looper time hide the splash. The second launch in the same test shows
        // it hidden from the start, so something is kept between launches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, launch().findViewById(R.id.imageSplash).getVisibility());
    }

    @Test
    public void volumeIsSetByPercentAndRestored() {
        launch();
        ((SeekBar) main.findViewById(R.id.volume)).setProgress(30);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream volume is the maximum times the percent, using integer division, so a maximum
        // of 15 at 30% gives 4.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 30 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("30%", text(R.id.volume_text));
        // A fresh activity reads the percent back into the slider and label.
        launch();
        assertEquals(30, ((SeekBar) main.findViewById(R.id.volume)).getProgress());
        assertEquals("30%", text(R.id.volume_text));
    }

    @Test
    public void contactFormIsCheckedAndMailed() throws Exception {
        int port = freePort();
        // The server runs on a free port with the app's mailer credentials, so Mail's
        // authenticated login succeeds. The system properties point JavaMail's host and port at it
        // and are cleared in finally.
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser(Radio.getAppMailerAddress(), Radio.getAppMailerPassword());
        smtp.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        try {
            launch();
            click(R.id.email);
            assertEquals(View.VISIBLE, main.findViewById(R.id.sender_layout).getVisibility());
            // An empty form shows a toast asking for the name and moves the focus to the name
            // field.
            click(R.id.contact_button);
            assertEquals(app.getString(R.string.your_name), ShadowToast.getTextOfLatestToast());
            assertTrue(field(R.id.contact_name).isFocused());

            field(R.id.contact_name).setText("Anna");
            field(R.id.contact_email).setText("anna@example.org");
            field(R.id.contact_message).setText("Hello, station!");
            click(R.id.contact_button);
            // The form is submitted twice, yet exactly one mail must arrive below.
            click(R.id.contact_button);
            assertEquals("Sending an email...\nPlease wait...", ShadowToast.getTextOfLatestToast());
            waitFor(() -> text(R.id.contact_title).equals(app.getString(R.string.message_sent)));
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            // The mail goes to the app's address. The sender is the address typed in, and the
            // subject carries the typed name.
            assertEquals(Radio.getAppEmail(), mails[0].getAllRecipients()[0].toString());
            assertEquals("anna@example.org", mails[0].getFrom()[0].toString());
            assertEquals("Message from Anna (Radio Android App)", mails[0].getSubject());
            assertEquals("Hello, station!", GreenMailUtil.getBody(mails[0]).trim());
            // After a successful send, the fields are cleared.
            assertEquals("", field(R.id.contact_name).getText().toString());

            // With the server stopped, the send fails, the title shows the unsent text and the
            // typed message is kept.
            smtp.stop();
            field(R.id.contact_name).setText("Anna");
            field(R.id.contact_email).setText("anna@example.org");
            field(R.id.contact_message).setText("Hello again");
            click(R.id.contact_button);
            waitFor(() -> text(R.id.contact_title).equals(app.getString(R.string.message_unsent)));
            assertEquals("Hello again", field(R.id.contact_message).getText().toString());
        } finally {
            smtp.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
        }
    }

    @Test
    public void webTabsLoadTheirPagesAndBackWalksTheHistory() {
        launch();
        WebView web = main.findViewById(R.id.show_ad_webview);
        // Each tab loads its URL into the one shared WebView and sets the header text.
        click(R.id.facebook);
        assertEquals(Radio.appFacebookUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("Facebook", text(R.id.txt_header_ad));
        assertEquals(View.VISIBLE, main.findViewById(R.id.web_layout).getVisibility());
        click(R.id.cBwebsite);
        assertEquals(Radio.appWebsiteUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("Website", text(R.id.txt_header_ad));
        click(R.id.website);
        assertEquals(Radio.appAboutUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("About", text(R.id.txt_header_ad));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back calls `goBack` once and the activity stays. Without history, back
        // finishes it, and so does back on a freshly launched activity.
        shadowOf(web).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(web).setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        launch().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineWebTabShowsConnectionLost() {
        launch();
        // Offline, the tab shows the lost-connection dialog and loads no URL.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.facebook);
        assertEquals(app.getString(R.string.lose_connection), dialogMessage());
        assertNull(shadowOf((WebView) main.findViewById(R.id.show_ad_webview)).getLastLoadedUrl());
    }

    @Test
    public void menuCloseStopsTheServiceAndCloses() {
        launch();
        // A saved song is forgotten when Close stops RadioService and finishes the activity.
        ParsingUtils.saveSong(main, "Aurora Band|Northern Lights");
        shadowOf(main).clickMenuItem(R.id.close);
        assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(ParsingUtils.isOldSongAlbumArt(main, "Aurora Band|Northern Lights"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void albumArtIsSearchedOncePerSong() throws Exception {
        // Counts the search requests, and the test expects one per song.
        AtomicInteger searches = new AtomicInteger();
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/search", exchange -> {
            searches.incrementAndGet();
            // The search answer has only a 100x100bb URL, which the parser turns into the
            // 600x600bb URL asserted below.
            byte[] body = ("{\"results\":[{\"artworkUrl100\":\"" + base + "/art/100x100bb.png\"}]}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/art/", exchange -> {
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // A HEAD request gets headers only, since -1 means no body. A GET gets the image
            // bytes.
            exchange.sendResponseHeaders(200, head ? -1 : image.length);
            if (!head)
                exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        // the iTunes search reaches this local server
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            public HttpURLConnection create(URL url) throws java.io.IOException {
                return (HttpURLConnection) new URL(base + url.getFile()).openConnection();
            }

            public HttpURLConnection create(URL url, Proxy proxy) throws java.io.IOException {
                return create(url);
            }
        });
        try {
            Radio.ITUNE_COVER_ENABLE = true;
            launch();
            // This broadcast plays the part of the service reporting a new title.
            Intent song = new Intent(Radio.INTENT_UPDATE_METADATA).putExtra(Radio.KEY_TITLE, "Aurora Band - Northern Lights");
            app.sendBroadcast(song);
            waitFor(() -> ParsingUtils.hasShowImageArt(main));
            assertEquals(base + "/art/600x600bb.png", ParsingUtils.getSavedAlbumArt(main));
            ImageView art = main.findViewById(R.id.imgAlbumArt);
            // Once the art is saved, the image view no longer shows the logo drawable.
            assertNotEquals(R.drawable.logo, shadowOf(art.getDrawable()).getCreatedFromResId());
            // The same title is sent again, and idling plus 500 ms of real time give a second
            // search the chance to happen. The count must stay at 1.
            app.sendBroadcast(song);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            assertEquals(1, searches.get());
        } finally {
            HttpRequest.setConnectionFactory(null);
            server.stop(0);
        }
    }

    @Test
    public void adStandInsFillTheirAreas() {
        // With ads on in the middle position, the web, sender and middle areas each get an AdView,
        // and the top and bottom areas stay empty.
        Radio.ADMOB_ENABLE = true;
        Radio.appAdPosition = Radio.AD_POSITION_MIDDLE;
        launch();
        for (int id : new int[] {R.id.web_ad, R.id.sender_ad, R.id.middle_ad})
            assertTrue(((ViewGroup) main.findViewById(id)).getChildAt(0) instanceof AdView);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.top_ad)).getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bottom_ad)).getChildCount());
    }

    @Test
    public void orientationSwitchesTheBackgrounds() {
        launch();
        Configuration config = new Configuration(main.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape gives both layouts the bg2 background, and portrait gives them bg.
        controller.configurationChange(config);
        assertEquals(R.drawable.bg2, backgroundOf(R.id.music_layout));
        assertEquals(R.drawable.bg2, backgroundOf(R.id.sender_layout));
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(R.drawable.bg, backgroundOf(R.id.music_layout));
        assertEquals(R.drawable.bg, backgroundOf(R.id.sender_layout));
    }
}
