/*
 * Robolectric tests of playback. Each test points the stream setting at a local station or port,
 * launches RadioMain, taps Play and runs the started RadioService through the base class helpers.
 * They then check the MediaPlayer shadows, the notification, the screen texts and
 * `RadioService.isStartedPlay`. MPEG stations play through a MediaPlayer, while an AAC station
 * plays without one being created. Error cases check the dialog, and the stop cases check that
 * nothing is left playing.
 */
package com.valtavex.RadioAurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

public class PlaybackTest extends RadioTestBase {
    /**
     * Right after Play, the notification title is "Started..." and its content intent opens
     * RadioMain. The test then waits until the Play box is unchecked and exactly one MediaPlayer
     * has started.
     */
    private void assertPlaysThroughMediaPlayer() throws Exception {
        launch();
        play();
        assertEquals("Started...", notificationTitle());
        assertEquals(RadioMain.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        waitFor(() -> !checked(R.id.play) && players.size() == 1 && players.get(0).getState() == STARTED);
        // The artist is the part before " - ", shown upper-cased.
        waitFor(() -> text(R.id.artist).equals("AURORA BAND"));
    }

    @Test
    public void playsShoutCastV1StationThroughMediaPlayer() throws Exception {
        station(1, "audio/mpeg", "Aurora Band - Northern Lights");
        assertPlaysThroughMediaPlayer();
    }

    @Test
    public void playsIcyStationThroughMediaPlayer() throws Exception {
        // Version 2 serves the stream at /stream, while version 1 serves it at the root.
        station(2, "audio/mpeg", "Aurora Band - Northern Lights");
        assertPlaysThroughMediaPlayer();
    }

    @Test
    public void playsAacStationThroughAacPlayer() throws Exception {
        station(1, "audio/aacp", "Aurora Band - Northern Lights");
        launch();
        play();
        waitFor(() -> !checked(R.id.play) && RadioService.isStartedPlay);
        // Playing is reported while no MediaPlayer shadow was created, so AAC takes its own player
        // path.
        assertTrue(players.isEmpty());
    }

    @Test
    public void showsNowPlayingAndRefreshesIt() throws Exception {
        station(2, "audio/mpeg", "Aurora Band - Northern Lights", "The Polar Set - Midnight Sun");
        launch();
        play();
        // The info line joins the station's bit rate of 128 with the type that "audio/mpeg" maps
        // to.
        waitFor(() -> text(R.id.artist).equals("AURORA BAND") && text(R.id.info).equals("128kbps | MP3"));
        assertEquals("Northern Lights", text(R.id.song));
        assertEquals("Aurora Band - Northern Lights", notificationTitle());
        String time = text(R.id.time);
        String data = text(R.id.data);
        // The first time and data texts are captured, and the test then waits until both have
        // changed while playing.
        waitFor(() -> !text(R.id.time).equals(time) && !text(R.id.data).equals(data));

        // The station moves to its second title, and idling by `Radio.UPDATE_DELAY` runs the
        // scheduled metadata refresh.
        station.nextSong();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Radio.UPDATE_DELAY));
        waitFor(() -> text(R.id.artist).equals("THE POLAR SET"));
        assertEquals("Midnight Sun", text(R.id.song));
        assertEquals("The Polar Set - Midnight Sun", notificationTitle());
    }

    @Test
    public void playsIcyStreamWhoseMetadataCannotBeRead() throws Exception {
        // Nothing listens on a port from `freePort`, so metadata reading fails, yet the shadow
        // still knows the URL and playback starts.
        streamAt(2, freePort());
        launch();
        play();
        waitFor(() -> !checked(R.id.play) && players.size() == 1 && players.get(0).getState() == STARTED);
    }

    @Test
    public void stopWhileThePlayerIsCreatedLeavesNothingPlaying() throws Exception {
        // The server accepts the connection but doesn't answer until the service is destroyed. So
        // the stop lands while the player is still being set up.
        try (ServerSocket server = new ServerSocket(0)) {
            streamAt(2, server.getLocalPort());
            launch();
            play();
            try (Socket client = server.accept()) {
                service.destroy();
                service = null;
                client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes("US-ASCII"));
            }
        }
        // Real time lets the background work finish after the late response, and idling then runs
        // what it posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.isEmpty());
        assertFalse(RadioService.isStartedPlay);
    }

    @Test
    public void playAgainStops() throws Exception {
        station(1, "audio/mpeg", "Aurora Band - Northern Lights");
        launch();
        play();
        waitFor(() -> !checked(R.id.play) && players.size() == 1 && players.get(0).getState() == STARTED);

        // A second tap on Play while playing stops the service. The test destroys it as Android
        // would and checks that the player ended and the notification is gone.
        main.findViewById(R.id.play).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        service = null;
        assertEquals(END, players.get(0).getState());
        assertNull(notification());
        assertTrue(checked(R.id.play));
        assertFalse(RadioService.isStartedPlay);
    }

    @Test
    public void errorsShowTheDialogAndTheStoppedState() throws Exception {
        // Nothing listens on this port, so the first play fails with "Connection refused".
        Radio.appStreamVersion = 1;
        Radio.appStreamUrl = "http://localhost:" + freePort() + "/";
        launch();
        play();
        waitFor(() -> "Connection refused".equals(dialogMessage()));
        assertTrue(checked(R.id.play));
        service.destroy();

        station(1, "audio/mpeg", "Aurora Band - Northern Lights");
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3600000, 100);
        // The player fails 500 ms in with what 1 and extra -1004, and the dialog shows exactly
        // these two numbers.
        failing.scheduleErrorAtOffset(500, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Radio.appStreamUrl), failing);
        launch();
        play();
        waitFor(() -> "what: 1 extra: -1004".equals(dialogMessage()));
        assertTrue(checked(R.id.play));
    }

    @Test
    public void offlinePlayShowsConnectionLost() {
        launch();
        // With no active network, the tap shows the lost-connection dialog and starts no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.play).performClick();
        assertEquals(app.getString(R.string.lose_connection), dialogMessage());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(checked(R.id.play));
    }
}
