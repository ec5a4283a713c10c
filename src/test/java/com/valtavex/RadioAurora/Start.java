package com.valtavex.RadioAurora;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;

import station.ShoutCastStation;

/**
 * The start: runs the station stand-in on the configured stream URL, launches RadioMain in
 * Robolectric, taps Play, lets it play about 12 s, prints what the screen shows and saves a
 * screenshot to target/start.png. Run it with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends RadioTestBase {
    @Test
    public void start() throws Exception {
        String url = Radio.getStreamUrl();
        station = new ShoutCastStation(Uri.parse(url).getPort(), "audio/mpeg", 128, "Pop", 60000,
                "Aurora Band - Northern Lights", "The Polar Set - Midnight Sun", "Fjord Echo - Snowfall");
        // what a device's decoder would do: MediaPlayer's shadow plays the stream it is told of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 500));

        launch();
        // taps Play and does what Android would: runs the service that the activity started
        play();
        for (int i = 0; i < 120; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("Station song: " + station.currentSong());
        for (int id : new int[] {R.id.artist, R.id.song, R.id.time, R.id.info, R.id.data})
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + text(id));

        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
