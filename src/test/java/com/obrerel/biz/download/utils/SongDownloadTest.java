/*
 * Queues one song through DownloadTaskManager while the app's media host points at a relay socket
 * on this machine. The relay passes each request to the account test server and cuts the first
 * answer short after CUT_AFTER bytes, so the download has to resume. The test records status
 * actions, progress values and each request's Range header. It then compares the stored file with
 * the server's own copy and checks that no .tmp file is left. The relay thread runs until tearDown
 * closes its socket.
 */
package com.obrerel.biz.download.utils;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrerel.model.MusicFile;
import com.obrerel.ui.login.AccountFixture;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A song is queued, fetched from the stand-in server with progress, and stored; the first
 * connection breaks part-way and the download goes on from the bytes already on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class SongDownloadTest {
    /**
     * How many body bytes the first answer sends before the connection closes; the served file
     * must be at least this long.
     */
    private static final int CUT_AFTER = 10000;

    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    @Rule
    public final DownloadFixture.MediaHost mediaHost = new DownloadFixture.MediaHost();
    private ServerSocket media;
    /**
     * Copy-on-write because the relay thread appends while the test thread reads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();

    /** Passes media requests on to the stand-in server; the first answer breaks off after CUT_AFTER bytes. */
    private void relay() {
        // Runs until tearDown closes the socket; accept then throws, the catch swallows it and
        // this check ends the loop.
        while (!media.isClosed()) {
            try (Socket s = media.accept()) {
                // ISO_8859_1 maps each byte to one char, which suits HTTP header text.
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                // The request line has the form "GET /path HTTP/1.1", so index 1 is the path.
                String path = in.readLine().split(" ")[1];
                String range = null;
                // Headers end at the first empty line; only the Range header is kept.
                for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                    // substring(6) drops the six characters of "range:", whatever their case.
                    if (h.toLowerCase(Locale.ROOT).startsWith("range:")) range = h.substring(6).trim();
                }
                // String.valueOf stores "null" when there was no Range header, so there is one
                // entry per request, and the count tells which request this is.
                ranges.add(String.valueOf(range));
                // The leading slash is dropped because the base URL is joined directly with a path
                // such as "audio/1001.wav".
                HttpURLConnection c = (HttpURLConnection) new URL(server.get().baseUrl() + path.substring(1)).openConnection();
                if (range != null) c.setRequestProperty("Range", range);
                byte[] body = readAll(c.getInputStream());
                // The status code is copied with the reason always "OK", and Content-Length is the
                // full body length even when the body is cut, so the client sees the stream end
                // early.
                String head = "HTTP/1.1 " + c.getResponseCode() + " OK\r\nContent-Type: audio/wav\r\nContent-Length: "
                        + body.length + (c.getHeaderField("Content-Range") == null ? ""
                        : "\r\nContent-Range: " + c.getHeaderField("Content-Range")) + "\r\nConnection: close\r\n\r\n";
                OutputStream out = s.getOutputStream();
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                // On the first request (ranges has one entry) only CUT_AFTER bytes go out; every
                // later request gets the whole body.
                out.write(body, 0, ranges.size() == 1 ? CUT_AFTER : body.length);
                out.flush();
            } catch (IOException e) {
                // closed at the end of the test
            }
        }
    }

    /**
     * Reads until end of stream and closes the stream, whichever way the read ends.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Before
    public void setUp() throws Exception {
        // A free port with a backlog of 10, bound to the loopback address only.
        media = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        // accept blocks, so the relay runs on its own thread.
        new Thread(this::relay).start();
        mediaHost.pointAt("http://127.0.0.1:" + media.getLocalPort() + "/");
    }

    @After
    public void tearDown() throws IOException {
        // Closing makes the blocked accept throw, which ends the relay loop.
        media.close();
    }

    @Test
    public void aSongIsQueuedDownloadedAndResumedAfterTheConnectionBreaks() throws Exception {
        // The download has to come after the stored queue is loaded.
        waitUntil(DownloadFixture.storedQueueLoaded());
        List<String> events = new ArrayList<>();
        DownloadStatusNotifier.observeForever(s -> events.add(s.getAction()));
        List<Integer> progress = new CopyOnWriteArrayList<>();
        DownloadTaskManager.getInstance().addListener((file, done, total) -> progress.add(done));

        MusicFile song = new MusicFile("1001", "Morning Light");
        song.setArtist("Ada Sun");
        DownloadTaskManager.getInstance().downloadItem(song, null, null);
        // Runs the posted main-thread work so the queue-add action has reached the observer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BROADCAST_DOWNLOAD_ADD_QUEUE_ACTION", events.get(0));

        // Moves the looper clock along so the retry after the broken connection gets its turn.
        DownloadFixture.waitWithClock(() -> events.contains("BROADCAST_DOWNLOAD_FIN_ACTION"));
        assertTrue(events.contains("BROADCAST_DOWNLOAD_START_ACTION"));
        assertTrue(DownloadCacheManager.getInstance().isMusicDownloaded("1001"));
        assertTrue(progress.size() > 0);
        // the second request asked for the rest only
        assertEquals(Arrays.asList("bytes=0-", "bytes=" + CUT_AFTER + "-"), ranges);

        // Fetched straight from the server, not through the relay, so this is the complete file.
        byte[] wav = readAll(new URL(server.get().baseUrl() + "audio/1001.wav").openStream());
        File stored = new File(DownloadCacheManager.getInstance().getMusic("1001").getFilePath());
        byte[] bytes = Files.readAllBytes(stored.toPath());
        // copyOf pads with zeros when the stored file is shorter, so a short file fails the
        // compare.
        assertArrayEquals(wav, Arrays.copyOf(bytes, wav.length));
        assertFalse("the temporary file was renamed", new File(stored.getPath() + ".tmp").exists());
    }
}
