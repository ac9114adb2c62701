package app.localcol;

import app.core.TrackedFragment;
import com.obrerel.ui.library.fragment.LibMyPlaylistsFragment;

/**
 * Builds the "my playlists" tab of the favourites screen: the user's local playlists. The list
 * shows every local playlist, so the selected playlist id only travels with the screen.
 */
public class LocalColFragmentFactory {

    public static TrackedFragment create(String localColId) {
        return LibMyPlaylistsFragment.newInstance(false, false);
    }
}
