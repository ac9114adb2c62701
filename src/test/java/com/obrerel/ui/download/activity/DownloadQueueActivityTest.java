/*
 * Runs one song download end to end through a loopback socket that relays the bytes it fetches
 * from the rule's server and holds back the second half until the test opens a latch. setUp starts
 * the relay thread and points the media host at it. The queue test checks the row mid-download,
 * opens the latch and waits for the finish action and an empty list. tearDown opens the latch
 * again and closes the socket so the thread leaves its loop. A second test checks the download
 * management screen's storage list and footer.
 */
package com.obrerel.ui.download.activity;

import static com.obrerel.biz.download.utils.DownloadFixture.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.download.utils.DownloadFixture;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.download.utils.DownloadTaskManager;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.MusicFile;
import com.obrerel.ui.login.AccountFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The download queue shows a song's progress while the stand-in server sends it, and drops it when done. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();
    @Rule
    public final DownloadFixture.MediaHost mediaHost = new DownloadFixture.MediaHost();
    private ServerSocket media;
    /**
     * Opened once, by the test or by tearDown; each connection waits on it after its first part,
     * and once it is open, await returns at once.
     */
    private final CountDownLatch rest = new CountDownLatch(1);

    /** Serves the song's first half, then waits for the test before the rest; a later request for a range gets that range. */
    private void slowMedia() {
        // The update sets first to false after every pass, including one that ended in a caught
        // exception, so only the first accepted connection is cut in half.
        for (boolean first = true; !media.isClosed(); first = false) {
            try (Socket s = media.accept()) {
                StringBuilder head = new StringBuilder();
                InputStream in = s.getInputStream();
                // Reads the request a byte at a time until the blank line that ends the headers;
                // nothing after it is needed.
                while (head.indexOf("\r\n\r\n") < 0) {
                    head.append((char) in.read());
                }
                byte[] body;
                // The request line's second word is the path, and its leading slash is dropped
                // before it is appended to baseUrl.
                try (InputStream song = new URL(server.get().baseUrl() + head.toString().split(" ")[1].substring(1)).openStream()) {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    song.transferTo(all);
                    body = all.toByteArray();
                }
                int from = 0;
                // Only an open-ended bytes=N- range is recognised; with no such header, or
                // bytes=0-, from stays 0 and the answer is 200.
                java.util.regex.Matcher range = java.util.regex.Pattern.compile("(?i)range: bytes=(\\d+)-").matcher(head);
                if (range.find()) {
                    from = Integer.parseInt(range.group(1));
                }
                OutputStream out = s.getOutputStream();
                // With a 1000-byte body and bytes=500-, this writes 206 with Content-Range bytes
                // 500-999/1000 and Content-Length 500; with no range, 200 with Content-Length
                // 1000.
                out.write(((from > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length
                        : "HTTP/1.1 200 OK") + "\r\nContent-Type: audio/wav\r\nContent-Length: " + (body.length - from)
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                // On the first connection half is the midpoint, so bytes 0..499 of 1000 go out
                // before the wait; on later ones half equals from, so nothing goes out before it
                // and everything from from follows it.
                int half = first ? body.length / 2 : from;
                out.write(body, from, half - from);
                out.flush();
                rest.await();
                out.write(body, half, body.length - half);
                out.flush();
            } catch (IOException | InterruptedException e) {
                // closed at the end of the test, or the app dropped the connection
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        media = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        new Thread(this::slowMedia).start();
        // The socket is already bound, so a request that comes before the thread reaches accept
        // waits in the backlog of 10.
        mediaHost.pointAt("http://127.0.0.1:" + media.getLocalPort() + "/");
    }

    @After
    public void tearDown() throws IOException {
        // Releases any connection still parked at the latch, or the relay thread would stay
        // blocked in await; closing then makes accept throw and the loop see isClosed.
        rest.countDown();
        media.close();
    }

    @Test
    public void queueShowsADownloadsProgress() throws Exception {
        waitWithClock(DownloadFixture.storedQueueLoaded());
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadStatusNotifier.observeForever(s -> events.add(s.getAction()));
        MusicFile song = new MusicFile("1001", "Morning Light");
        song.setArtist("Ada Sun");
        DownloadTaskManager.getInstance().downloadItem(song, null, null);

        DownloadQueueActivity queue = Robolectric.buildActivity(DownloadQueueActivity.class,
                new Intent(MusicApplication.getInstance(), DownloadQueueActivity.class)).setup().get();
        RecyclerView list = queue.findViewById(R.id.downloading_recycler);
        // Waits for the single row's bar to reach 40; with only half the bytes sent, the check
        // below expects at most 60, which catches the row mid-download.
        waitWithClock(() -> list.getChildCount() == 1
                && ((ProgressBar) list.getChildAt(0).findViewById(R.id.pb_progress)).getProgress() >= 40);
        assertEquals("Morning Light", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        int progress = ((ProgressBar) list.getChildAt(0).findViewById(R.id.pb_progress)).getProgress();
        assertTrue("half sent: " + progress, progress <= 60);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_progress)).getText().toString().contains("/"));

        // Lets the rest of the body go out; completion shows as the finish action on the notifier
        // and the queue adapter emptying.
        rest.countDown();
        waitWithClock(() -> events.contains("BROADCAST_DOWNLOAD_FIN_ACTION") && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void downloadManagementShowsWhereDownloadsGo() throws Exception {
        DownloadManagementActivity manage = Robolectric.buildActivity(DownloadManagementActivity.class,
                new Intent(MusicApplication.getInstance(), DownloadManagementActivity.class)).setup().get();
        RecyclerView storages = manage.findViewById(R.id.rv_storage_choose);
        TextView location = manage.findViewById(R.id.tv_footer_location);
        // An empty footer means the storage data is not loaded yet; after that, the first storage
        // entry must carry the phone storage label.
        waitWithClock(() -> location.getText().length() > 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) storages.getAdapter();
        assertEquals(manage.getString(R.string.download_manage_phone_storage),
                ((com.obrerel.model.AppStorageBean) adapter.getData().get(0)).getName());
    }
}
