package core.app.guide.record;

import prefs.PreferenceUtils;

/**
 * Remembers which guides were shown: a guide by its number, or a shown-flag by its preference key.
 */
public class GuideRecorder {
    private static final GuideRecorder INSTANCE = new GuideRecorder();

    public static GuideRecorder getInstance() {
        return INSTANCE;
    }

    public void recordGuide(int guideId) {
        PreferenceUtils.putBoolean("guide_shown_" + guideId, true);
    }

    public void recordKey(String key) {
        PreferenceUtils.putBoolean(key, true);
    }
}
