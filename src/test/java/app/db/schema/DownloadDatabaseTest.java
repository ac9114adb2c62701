package app.db.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrerel.model.DownloadFile;
import com.obrerel.model.MusicFile;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download records in boomplayer.db: created on first use, written, changed and read back. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

    private static List<Object[]> waitForRecords(int status) throws InterruptedException {
        List<Object[]> rows = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            rows = DownloadDatabase.getInstance().getDownloadFiles();
            if (rows.size() == 1 && (Integer) rows.get(0)[1] == status) break;
            Thread.sleep(10);
        }
        return rows;
    }

    @Test
    public void aDownloadRecordIsWrittenAndReadBack() throws Exception {
        MusicFile song = new MusicFile("1001", "Morning Light");
        song.setArtist("Ada Sun");
        DownloadFile file = new DownloadFile("d-1001", null, null, 0, song, "standard");

        DownloadDatabase.getInstance().insertDownloadAsync(file);
        List<Object[]> rows = waitForRecords(1);
        assertTrue(new File(AppDatabaseHelper.storageDir, "boomplayer.db").isFile());
        assertEquals(1, rows.size());
        DownloadFile back = (DownloadFile) rows.get(0)[0];
        assertEquals("d-1001", back.getDownloadID());
        assertEquals("Morning Light", back.getMusicFile().getName());
        assertEquals("Ada Sun", back.getMusicFile().getArtist());

        DownloadDatabase.getInstance().updateDownloadStatusAsync("d-1001", 4);
        assertEquals(4, waitForRecords(4).get(0)[1]);
    }
}
