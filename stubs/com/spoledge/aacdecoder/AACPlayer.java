// Stand-in for the AAC decoder library's AACPlayer, whose native decoder and audio device can't
// be had here. It reads the stream on its own thread, calls playerStarted once data comes,
// playerPCMFeedBuffer while reading, playerStopped when stopped and playerException when the
// stream fails. It decodes nothing.
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AACPlayer {
    private final PlayerCallback callback;
    private final int audioBufferCapacityMs;
    private volatile boolean stopped;

    public AACPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.callback = callback;
        this.audioBufferCapacityMs = audioBufferCapacityMs;
    }

    public void playAsync(final String url) {
        stopped = false;
        new Thread(new Runnable() {
            public void run() {
                play(url);
            }
        }, "AACPlayer").start();
    }

    public void stop() {
        stopped = true;
    }

    private void play(String url) {
        long start = System.currentTimeMillis();
        boolean started = false;
        try {
            URLConnection con = new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            try (InputStream in = con.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while (!stopped && (n = in.read(buffer)) > 0) {
                    if (!started) {
                        started = true;
                        callback.playerStarted();
                    }
                    callback.playerPCMFeedBuffer(true, audioBufferCapacityMs, audioBufferCapacityMs);
                }
            }
            if (!stopped)
                throw new java.io.EOFException("The stream ended");
        } catch (Exception e) {
            if (!stopped)
                callback.playerException(e);
        }
        callback.playerStopped((int) (System.currentTimeMillis() - start));
    }
}
