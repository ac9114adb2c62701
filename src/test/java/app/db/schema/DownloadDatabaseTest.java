/*
 * Checks the download table end to end. It inserts a record asynchronously, polls until the row
 * reads back with status 1, checks the stored song fields, then updates the status asynchronously
 * and polls for status 4. waitForRecord drains the main looper on each round so that work the
 * async calls post there can run.
 */
package app.db.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrerel.model.DownloadFile;
import com.obrerel.model.MusicFile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download records in boomplayer.db: created on first use, written, changed and read back. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

    /** The stored record of the download and its status, once the status is the one awaited. */
    private static Object[] waitForRecord(String downloadId, int status) throws InterruptedException {
        // Gives up after 200 rounds of 10 ms sleeps, about two seconds plus looper time, and names
        // the id and status it expected.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] row : DownloadDatabase.getInstance().getDownloadFiles()) {
                // Each row pairs a DownloadFile with its Integer status. A row with the right id
                // but another status keeps the loop going.
                if (downloadId.equals(((DownloadFile) row[0]).getDownloadID()) && (Integer) row[1] == status) return row;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no record " + downloadId + " with status " + status);
    }

    @Test
    public void aDownloadRecordIsWrittenAndReadBack() throws Exception {
        MusicFile song = new MusicFile("7001", "Night Bus");
        song.setArtist("Ada Sun");
        DownloadFile file = new DownloadFile("d-7001", null, null, 0, song, "standard");

        DownloadDatabase.getInstance().insertDownloadAsync(file);
        DownloadFile back = (DownloadFile) waitForRecord("d-7001", 1)[0];
        // The file in AppDatabaseHelper.storageDir shows that the first insert created the
        // database.
        assertTrue(new File(AppDatabaseHelper.storageDir, "boomplayer.db").isFile());
        assertEquals("7001", back.getMusicFile().getMusicID());
        assertEquals("Night Bus", back.getMusicFile().getName());
        assertEquals("Ada Sun", back.getMusicFile().getArtist());

        DownloadDatabase.getInstance().updateDownloadStatusAsync("d-7001", 4);
        waitForRecord("d-7001", 4);
    }
}
