// Station stand-in: a ShoutCast v1 server can't be had here, so this small server plays its part.
// It serves the v1 status page at /index.html and, on any other path, a stream of filler bytes
// (standing for audio) with content-type, icy-br and icy-genre headers and, when the client asks
// with "Icy-MetaData: 1", icy-metaint with StreamTitle blocks of the current song. The song moves
// on to the next title every songMillis (never when 0) and with nextSong().
package station;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ShoutCastStation {
    public static final int META_INT = 8192;

    private final String contentType;
    private final int bitRate;
    private final String genre;
    private final long songMillis;
    private final String[] titles;
    private final long startTime = System.currentTimeMillis();
    private final ServerSocket server;
    private volatile int skipped;

    public ShoutCastStation(int port, String contentType, int bitRate, String genre, long songMillis,
                            String... titles) throws IOException {
        this.contentType = contentType;
        this.bitRate = bitRate;
        this.genre = genre;
        this.songMillis = songMillis;
        this.titles = titles;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "station:" + port);
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String currentSong() {
        long moved = songMillis > 0 ? (System.currentTimeMillis() - startTime) / songMillis : 0;
        return titles[(int) ((skipped + moved) % titles.length)];
    }

    public void nextSong() {
        skipped++;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "station-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            boolean metadata = false;
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); )
                metadata |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            OutputStream out = socket.getOutputStream();
            if (request != null && request.split(" ")[1].startsWith("/index.html"))
                statusPage(out);
            else
                stream(out, metadata);
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private void statusPage(OutputStream out) throws IOException {
        String page = "<html><body><table>"
                + row("Server Status", "Server is currently up and public.")
                + row("Stream Status", "Stream is up at " + bitRate + " kbps with 1 of 32 listeners")
                + row("Stream Genre", genre)
                + row("Content Type", contentType)
                + row("Current Song", currentSong())
                + "</table></body></html>";
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String row(String label, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<tr><td>" + label + ": </td><td><b>" + text + "</b></td></tr>";
    }

    private void stream(OutputStream out, boolean metadata) throws IOException {
        // The status line here is HTTP/1.0 200 OK, while a ShoutCast v1 server answers stream
        // requests with ICY 200 OK.
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\nicy-br: " + bitRate
                + "\r\nicy-genre: " + genre + "\r\n" + (metadata ? "icy-metaint: " + META_INT + "\r\n" : "")
                + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        byte[] audio = new byte[META_INT];
        long pause = META_INT * 8L / Math.max(bitRate, 1);
        while (true) {
            out.write(audio);
            if (metadata) {
                byte[] text = ("StreamTitle='" + currentSong() + "';").getBytes(StandardCharsets.UTF_8);
                int blocks = (text.length + 15) / 16;
                byte[] block = new byte[1 + blocks * 16];
                block[0] = (byte) blocks;
                System.arraycopy(text, 0, block, 1, text.length);
                out.write(block);
            }
            out.flush();
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
