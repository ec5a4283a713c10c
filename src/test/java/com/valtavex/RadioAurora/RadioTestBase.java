/*
 * Base for the Robolectric tests. Before each test it resets the static state in RadioService and
 * Radio and records every MediaPlayer shadow that gets created. Its helpers point the stream
 * setting at a local station or port, launch RadioMain, tap Play and run the started RadioService,
 * and wait on conditions. They also read views, dialogs and the notification. The stream must be
 * set before `launch()`, and `launch()` must come before `play()`. `play()` fills `service`, which
 * `stopAll()` destroys unless a test already did and set it to null.
 */
package com.valtavex.RadioAurora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import station.ShoutCastStation;

/** Robolectric does the host's part: it runs the service RadioMain starts and idles the looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * The create listener fills this in creation order, so a test can count players and look at
     * the first one.
     */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    protected ActivityController<RadioMain> controller;
    protected RadioMain main;
    protected ServiceController<RadioService> service;
    protected ShoutCastStation station;

    /**
     * These statics outlive a test within the JVM, so each test starts from the same state. Ads
     * and cover art are off unless a test turns them on.
     */
    @Before
    public void resetAppState() {
        RadioService.isStartedPlay = false;
        RadioService.streamTitle = "";
        RadioService.mOldSong = "";
        Radio.ADMOB_ENABLE = false;
        Radio.ITUNE_COVER_ENABLE = false;
        Radio.appAdPosition = Radio.AD_POSITION_BOTTOM;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void stopAll() throws IOException {
        // Tests that destroy the service themselves set it to null, so it isn't destroyed twice.
        if (service != null)
            service.destroy();
        if (station != null)
            station.stop();
    }

    /** Runs a station on a free port and points Radio's stream setting at it. */
    protected void station(int version, String type, String... titles) throws IOException {
        // The station's real port is read back through `getPort()`. The bit rate of 128 and genre
        // "Pop" are what the info line assertions rest on.
        station = new ShoutCastStation(0, type, 128, "Pop", 0, titles);
        streamAt(version, station.getPort());
    }

    /** Points Radio's stream setting at a local port, whose stream MediaPlayer's shadow plays. */
    protected static void streamAt(int version, int port) {
        Radio.appStreamVersion = version;
        Radio.appStreamUrl = "http://localhost:" + port + (version == 1 ? "/" : "/stream");
        // what a device's decoder does: MediaPlayer's shadow plays only a source it knows
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Radio.appStreamUrl), new ShadowMediaPlayer.MediaInfo(3600000, 100));
    }

    protected static int freePort() throws IOException {
        // The socket closes on return, so nothing listens on the port afterwards. Tests use it for
        // refused connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected RadioMain launch() {
        // `setup()` takes the activity through create, start and resume to a visible state.
        controller = Robolectric.buildActivity(RadioMain.class).setup();
        return main = controller.get();
    }

    /** Taps Play and runs the RadioService that RadioMain starts. */
    protected void play() {
        main.findViewById(R.id.play).performClick();
        // This takes the intent RadioMain just started and runs the service through create and one
        // start command. Android would do this on a device, but Robolectric doesn't on its own.
        service = Robolectric.buildService(RadioService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Idles the main looper along with real time until the condition holds, 15 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This runs at most 300 rounds. Each round sleeps 50 ms of real time so background threads
        // can progress, then advances the looper by 50 ms. If the condition never holds, the final
        // assert fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected boolean checked(int id) {
        return ((CheckBox) main.findViewById(id)).isChecked();
    }

    protected static String dialogMessage() {
        // Returns null when no dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Radio.NOTIFICATION_ID);
    }

    protected String notificationTitle() {
        return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
