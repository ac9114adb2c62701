/*
 * Robolectric tests of a locally created playlist's page. Setup creates an account on the
 * StandInServer rule. openOwnPlaylist logs in, creates "Road trip" with three songs in the local
 * playlist cache, opens it through startColPageSimple and waits for three rows. Each test drives
 * the page by taps and checks results in UserManager's local playlist cache or ItemCache, through
 * storedSongs and pageCover. Screens started for a result are built from the recorded intent, and
 * their result is handed back with receiveResult. The page is destroyed after each test, because
 * screens share one sandbox.
 */
package com.obrerel.ui.home.activity;

import static com.obrerel.ui.home.activity.DetailColActionsTest.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppInitializer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.adapter.AddMusicColAdapter;
import com.obrerel.ui.home.adapter.DetailColCommonAdapter;
import com.obrerel.kit.widget.ImageCropper.CropperActivity;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.play.ChangeCoverActivity;
import com.obrerel.ui.search.adapter.OnlineImgListRecycleAdapter;
import com.obrerel.ui.login.AccountFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.ApiClient;
import app.net.HostConfig;

/**
 * An own playlist opened as My playlists opens it: it lists its songs, is renamed through EditPlayListInfoActivity,
 * edited (remove, reorder, add songs, whose search names the typed word), made private and public, and gets a new cover through ChangeCoverActivity
 * (a cropped picture of the phone, or an online one).
 */
@RunWith(RobolectricTestRunner.class)
public class OwnPlaylistDetailTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Before
    public void setUp() throws Exception {
        // The rule starts without an account, so one is created on its server before any test logs
        // in.
        AccountFixture.createAccount(server.get(), "fan@example.org", "secret12");
    }

    private Col playlist;
    private ActivityController<DetailColActivity> opened;

    /**
     * The playlist screen closes when its test ends, as it does when the app's process ends: this class's tests share
     * one sandbox, and a screen left open keeps its LiveEventBus observers, so it would upload the next test's cropped
     * cover as its own and delete the file under that test's upload.
     */
    @After
    public void closeThePlaylist() {
        // Null when a test failed before opening the page.
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    /** Logs in, makes an own playlist of three songs and opens it as My playlists opens it. */
    private DetailColActivity openOwnPlaylist() throws Exception {
        // Logging in before AppInitializer reports started would race the app's own start-up.
        AccountFixture.waitFor(AppInitializer.getInstance()::isStarted); // as a user, log in after the app's start
        AccountFixture.logIn("fan@example.org", "secret12");
        List<Music> songs = new ArrayList<>();
        songs.add(new MusicFile("1001", "Morning Light"));
        songs.add(new MusicFile("1002", "Evening Rain"));
        songs.add(new MusicFile("1003", "Noon Breeze"));
        playlist = UserManager.getInstance().getLocalColCache().createCol("Road trip", songs, false);

        MusicApplication app = MusicApplication.getInstance();
        DetailColActivity.startColPageSimple(app, playlist, new SourceEvtData("Test", "Test"));
        Intent started = shadowOf(app).getNextStartedActivity();
        opened = Robolectric.buildActivity(DetailColActivity.class, started).setup();
        DetailColActivity activity = opened.get();
        // Waits for exactly the three created songs; the adapter's data holds songs only, without
        // headers.
        waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.ryvCol);
            return list != null && list.getAdapter() instanceof BaseQuickAdapter
                    && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 3;
        });
        return activity;
    }

    @Test
    public void listsItsSongsAndRenamesThroughTheEditScreen() throws Exception {
        DetailColActivity activity = openOwnPlaylist();
        RecyclerView list = activity.findViewById(R.id.ryvCol);
        assertEquals("1001", ((Music) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0)).getMusicID());

        tap(activity.findViewById(R.id.ivEditSwpie)); // edit mode shows the playlist's edit entry
        tap(activity.findViewById(R.id.ll_edit));
        // Taps ivEditSwpie, then ll_edit, and takes the start the second tap recorded.
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPlayListInfoActivity.class.getName(), editIntent.getComponent().getClassName());
        EditPlayListInfoActivity edit = Robolectric.buildActivity(EditPlayListInfoActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Night drive");
        tap(edit.findViewById(R.id.tv_edit_done));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit screen was built on its own, so its result is handed back to the playlist page
        // by hand, then the posted work is run.
        shadowOf(activity).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The new name is checked in the local cache.
        assertEquals("Night drive",
                UserManager.getInstance().getLocalColCache().getCol(playlist.getLocalColID()).getName());
    }

    private List<String> storedSongs() {
        // Song IDs in stored order for the playlist. It is looked up afresh by local ID, because
        // its server colID can change once it syncs. A null load counts as empty.
        List<String> ids = new ArrayList<>();
        Col col = UserManager.getInstance().getLocalColCache().getCol(playlist.getLocalColID());
        List<Music> stored = ItemCache.getInstance().loadMusics(col.getColID(), col.getLocalColID(), 0);
        for (Music m : stored == null ? new ArrayList<Music>() : stored) {
            ids.add(m.getMusicID());
        }
        return ids;
    }

    /** The playlist's list laid out on the screen, scrolled to the given position. */
    private static RecyclerView laidOut(DetailColActivity activity, int position) {
        // Scrolls, then lays out, so the view holder at that adapter position exists.
        RecyclerView list = activity.findViewById(R.id.ryvCol);
        list.scrollToPosition(position);
        AccountFixture.layOut(activity);
        return list;
    }

    @Test
    public void editModeRemovesTheSelectedSongAndKeepsADraggedOrder() throws Exception {
        DetailColActivity activity = openOwnPlaylist();
        tap(activity.findViewById(R.id.ivEditSwpie));
        DetailColCommonAdapter adapter = (DetailColCommonAdapter) ((RecyclerView) activity.findViewById(R.id.ryvCol)).getAdapter();
        // Song rows start after the header views, so the first song's adapter position equals the
        // header count.
        int header = adapter.getHeaderLayoutCount();
        RecyclerView list = laidOut(activity, header);

        // the first song is selected and removed after the confirmation
        tap(AccountFixture.scrolledTo(list.findViewHolderForAdapterPosition(header).itemView.findViewById(R.id.layout)));
        tap(activity.findViewById(R.id.remove_selected_layout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        // Removal is stored asynchronously; the stored list must become exactly 1002, 1003.
        waitUntil(() -> Arrays.asList("1002", "1003").equals(storedSongs()));
        assertEquals(2, adapter.getData().size());

        // the song now on top is dragged below the other
        list = laidOut(activity, header);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(header);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(header + 1);
        // Drives the adapter's drag module directly. Start, move the first holder onto the second,
        // then end swaps the two songs, and the stored order becomes 1003, 1002.
        adapter.getDraggableModule().onItemDragStart(first);
        adapter.getDraggableModule().onItemDragMoving(first, second);
        adapter.getDraggableModule().onItemDragEnd(first);
        waitUntil(() -> Arrays.asList("1003", "1002").equals(storedSongs()));

        tap(activity.findViewById(R.id.tv_edit_done)); // Done ends editing: the play row shows again
        assertTrue(activity.findViewById(R.id.llPlayAll).isShown());
    }

    @Test
    public void moreMenuMakesThePlaylistPrivateAndPublicAgain() throws Exception {
        DetailColActivity activity = openOwnPlaylist();
        tap(activity.findViewById(R.id.ivMore));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.set_as_private_layout));
        // The same menu entry toggles: after the first use the stored status reads 5, after the
        // second it reads 0 again.
        waitUntil(() -> UserManager.getInstance().getLocalColCache().getCol(playlist.getLocalColID()).getColPublicStatus() == 5);
        tap(activity.findViewById(R.id.ivMore));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.set_as_private_layout));
        waitUntil(() -> UserManager.getInstance().getLocalColCache().getCol(playlist.getLocalColID()).getColPublicStatus() == 0);
    }

    /** Edit, then "add songs": the add screen's request, as the playlist screen starts it. */
    private static ShadowActivity.IntentForResult addSongs(DetailColActivity activity) throws Exception {
        tap(activity.findViewById(R.id.ivEditSwpie));
        // The add-songs entry lives in the adapter's header layout, so the list is laid out at
        // position 0 first.
        tap(((BaseQuickAdapter<?, ?>) laidOut(activity, 0).getAdapter()).getHeaderLayout().findViewById(R.id.tvAddHasMusic));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Skips recorded requests until one has a component and request code 201.
        while (pick.intent.getComponent() == null || pick.requestCode != 201) {
            // the screen's own requests to the phone (permissions) come first
            pick = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(AddMusicToMyPlaylistActivity.class.getName(), pick.intent.getComponent().getClassName());
        return pick;
    }

    @Test
    public void addSongsPutsThePickedSongOnTop() throws Exception {
        DetailColActivity activity = openOwnPlaylist();
        ShadowActivity.IntentForResult pick = addSongs(activity);
        Music song = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0);
        // Toggling the trending song puts it in favourites, so "Favourite music" has one song to
        // pick.
        UserManager.getInstance().getFavoriteCache().toggleItem(song);
        AddMusicToMyPlaylistActivity add = Robolectric.buildActivity(AddMusicToMyPlaylistActivity.class, pick.intent).setup().get();

        // the add screen lists the song sources with no blank beside the list; "Favourite music" lists the favourite
        // song, tapped, then Done
        List<View> sources = AccountFixture.rows(AccountFixture.layOut(add), AddMusicColAdapter.class);
        AccountFixture.assertShowsRows(add, add.findViewById(R.id.recycler));
        // Done, while nothing is picked, reads on its skin fill
        AccountFixture.assertTextsRead(add.findViewById(R.id.btn_done));
        TextView favouriteTab = sources.get(0).findViewById(R.id.fl_fav_music);
        assertEquals("Favourite music", favouriteTab.getText().toString());
        tap(favouriteTab);
        // A one-slot array lets the waiting lambda hand back the rows it found.
        List<?>[] favourites = new List<?>[1];
        waitUntil(() -> !(favourites[0] = AccountFixture.rows(AccountFixture.layOut(add), LocalMusicCommonAdapter.class)).isEmpty());
        assertEquals(1, favourites[0].size());
        tap((View) favourites[0].get(0));
        tap(add.findViewById(R.id.btn_done));
        // Done finishes the add screen asynchronously; its result is read only after it is
        // finishing.
        waitUntil(add::isFinishing);
        shadowOf(activity).receiveResult(pick.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        List<?> shown = ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.ryvCol)).getAdapter()).getData();
        // Three created songs plus the added one, with the added song placed first.
        assertEquals(4, shown.size());
        assertEquals(song.getMusicID(), ((Music) shown.get(0)).getMusicID());
        // The page updates at once, but storage follows later, so the stored list is polled.
        waitUntil(() -> storedSongs().contains(song.getMusicID()));
    }

    @Test
    public void addSongsSearchNamesTheTypedWord() throws Exception {
        ShadowActivity.IntentForResult pick = addSongs(openOwnPlaylist());
        AddMusicToMyPlaylistActivity add = Robolectric.buildActivity(AddMusicToMyPlaylistActivity.class, pick.intent).setup().get();
        EditText search = add.findViewById(R.id.editSearch);
        search.setText("Noon");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Search \"Noon\"", ((TextView) add.findViewById(R.id.txtSearchResult)).getText().toString());
    }

    /** The synced playlist's page in edit mode, its cover tapped: the change-cover screen it starts, as started. */
    private Intent changeCover(DetailColActivity activity) throws Exception {
        // Waits until the playlist has a server colID, so the cover change works on a synced
        // playlist.
        waitUntil(() -> UserManager.getInstance().getLocalColCache().getCol(playlist.getLocalColID()).getColID() != null);
        tap(activity.findViewById(R.id.ivEditSwpie));
        tap(activity.findViewById(R.id.iv_cover));
        Intent change = shadowOf(activity).getNextStartedActivity();
        // Skips recorded starts without a component until the change-cover screen's start.
        while (change.getComponent() == null) {
            change = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ChangeCoverActivity.class.getName(), change.getComponent().getClassName());
        return change;
    }

    /** The playlist's cover as the page keeps it. */
    private String pageCover() {
        // The cover ID as ItemCache keeps it for the synced playlist; it fails if the playlist has
        // no cached detail.
        Col synced = UserManager.getInstance().getLocalColCache().getCol(playlist.getLocalColID());
        return ItemCache.getInstance().loadColDetail(synced.getColID(), synced.getLocalColID()).getSmIconID();
    }

    @Test
    public void changeCoverUploadsTheCroppedPicture() throws Exception {
        DetailColActivity activity = openOwnPlaylist();
        Intent change = changeCover(activity);
        // Captured before any change, so the waits below can detect a new cover.
        String before = pageCover();
        ChangeCoverActivity cover = Robolectric.buildActivity(ChangeCoverActivity.class, change).setup().get();

        // a picture of the phone picked in the change-cover screen opens the cropper
        File picture = new File(activity.getCacheDir(), "picked.png");
        // Writes a 64x64 ARGB bitmap as PNG at quality 100, giving the cropper a real picture
        // file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Starts the cropper from the cover screen with the cover type the page passed in
        // "changeCoverType", as a picture picked on the phone would.
        CropperActivity.startCropper(cover, change.getStringExtra("changeCoverType"), picture.getPath());
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, shadowOf(cover).getNextStartedActivity()).setup().get();
        // Tapping bottom_layout confirms the crop, which leads to the upload.
        tap(cropper.findViewById(R.id.bottom_layout));

        // The upload finishes asynchronously; the page's cover must become non-empty and differ
        // from before.
        waitUntil(() -> !TextUtils.isEmpty(pageCover()) && !pageCover().equals(before));
    }

    @Test
    public void changeCoverOnlineSetsThePickedPicture() throws Exception {
        HostConfig.sourceHost = HostConfig.sourceHostAlt = server.get().baseUrl(); // the phone fetches pictures from the stand-in
        DetailColActivity activity = openOwnPlaylist();
        ChangeCoverActivity cover = Robolectric.buildActivity(ChangeCoverActivity.class, changeCover(activity)).setup().get();
        String before = pageCover();
        // One-slot arrays let the waiting lambdas hand back the views they found.
        View[] online = new View[1];
        // Polls until a view reading "Online" appears after layout.
        waitUntil(() -> (online[0] = AccountFixture.findText(AccountFixture.layOut(cover), "Online")) != null);
        tap(online[0]);
        // the grid shows the stand-in's pictures
        View[] picture = new View[1];
        // Waits until the first grid image has loaded as a BitmapDrawable, so the picked picture
        // really came from the server.
        waitUntil(() -> {
            List<View> grid = AccountFixture.rows(AccountFixture.layOut(cover), OnlineImgListRecycleAdapter.class);
            picture[0] = grid.isEmpty() ? null : grid.get(0).findViewById(R.id.img_online);
            return picture[0] != null && ((ImageView) picture[0]).getDrawable() instanceof BitmapDrawable;
        });

        tap(cover.findViewById(R.id.item_ok_layout)); // none picked: OK does nothing
        assertFalse(cover.isFinishing());

        tap(picture[0]);
        tap(cover.findViewById(R.id.item_ok_layout));
        // Waits until the cover screen finishes and the page's iv_cover shows a bitmap.
        waitUntil(() -> cover.isFinishing()
                && ((ImageView) AccountFixture.layOut(activity).findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable);
        String colID = UserManager.getInstance().getLocalColCache().getCol(playlist.getLocalColID()).getColID();
        // The page's cover must change and match the smIconID the server now reports for the
        // playlist, so the choice reached the server.
        waitUntil(() -> !pageCover().equals(before) && pageCover().equals(ApiClient.getMainApi()
                .getColDetail(0, 1, colID, null, 0, null, null).blockingFirst().getDetailCol().getSmIconID()));
    }
}
