// Stand-in for the androidx databinding runtime (not served by any registry): the table that the databinding
// compiler would generate: which binding class binds which layout (by layout resource name).
// A layout missing here inflates without a binding.
package androidx.databinding;

import java.util.HashMap;
import java.util.Map;

final class DataBinderMapperImpl {
    static final Map<String, String> CLASSES = new HashMap<>();

    static {
        CLASSES.put("activity_music_play_cover_main", "app.databinding.PlayCoverBindingImpl");
        CLASSES.put("fragment_music_play_cover", "app.databinding.MusicPlayCoverBindingImpl");
        CLASSES.put("fragment_music_play_lrc", "app.databinding.LrcFragmentBindingImpl");
        CLASSES.put("music_player_control_common_bottom", "app.databinding.PlayerControlsBinding");
        CLASSES.put("newui_music_info_fragment", "app.databinding.Timing");
        CLASSES.put("newui_music_info_pop_user", "app.databinding.CreatorSyncUserBinding");
        CLASSES.put("newui_music_player_lcrview_fragment", "app.databinding.LyricsBinding");
        CLASSES.put("view_music_play_cover_top", "app.databinding.TopTitleBinding");
        CLASSES.put("dialog_lyc_report_error_layout", "app.databinding.SortDialogBindingImpl");
    }

    private DataBinderMapperImpl() {
    }
}
