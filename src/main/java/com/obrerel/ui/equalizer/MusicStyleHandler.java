/*
 * Builds lists of equalizer presets: built-in ones from resource arrays, and user-made ones stored
 * as a JSON list under "CUSTOM_NAME". A built-in preset pairs each entry of a name array with an
 * integer array, found by turning that name into a resource name. A parallel array supplies the
 * display name. Custom presets are read from storage on every call, changed in memory, and written
 * back asynchronously as a whole list.
 */
package com.obrerel.ui.equalizer;

import android.content.Context;

import com.obrerel.model.MusicStyleInfo;
import com.obrerel.storage.cache.CacheFiles;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import app.manager.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public class MusicStyleHandler {
    private Context context;
    private static MusicStyleHandler instance;

    private MusicStyleHandler(Context context) {
        this.context = context;
    }

    /**
     * The first call stores the application context, so any context may be passed. Once the
     * instance exists, the argument is ignored.
     */
    public static MusicStyleHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (MusicStyleHandler.class) {
                instance = new MusicStyleHandler(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Display names come from the top activity's resources when there is one, otherwise from the
     * application context. Band values always come from the application context.
     */
    private List<MusicStyleInfo> loadMusicStyles(int arrID, int musicStyleType) {
        String[] stylesNames = context.getResources().getStringArray(arrID);
        Context activityContext = ActivityStack.getInstance().getTopActivity();
        if (activityContext == null) activityContext = context;

        String[] nativeNames;
        if (musicStyleType == MusicStyleInfo.SYSTEM_MUSICSTYLE) {
            nativeNames = activityContext.getResources().getStringArray(R.array.international_music_style_names_value);
        } else {
            nativeNames = activityContext.getResources().getStringArray(R.array.african_music_style_names_values);
        }

        List<MusicStyleInfo> list = new ArrayList<>();
        for (int i = 0; i < stylesNames.length; i++) {
            String recourseName = stylesNames[i];
            // Derives the band array's resource name. For example, "Hip-Hop (Old)" becomes
            // "hip-hop (old)", then "hip-hop _old)", then "hip-hop _old", then "hip-hop__old", and
            // finally "hip_hop__old".
            recourseName = recourseName.toLowerCase().replace("(", "_").replace(")", "").replace(" ", "_").replace("-", "_");
            if (recourseName.equals("coup\u00e9_d\u00e9cal\u00e9")) recourseName = "coupe_decale";
            int resID = context.getResources().getIdentifier(recourseName, "array", context.getPackageName());
            // A name with no matching array is skipped, but ids still use the index i, so each id
            // stays tied to its position in the name array.
            if (resID <= 0) {
                new StringBuilder().append("resId is error to ").append(recourseName);
                continue;
            }
            int[] values = context.getResources().getIntArray(resID);
            MusicStyleInfo bMusicStyleInfo = new MusicStyleInfo();

            String styleName = stylesNames[i];
            // Falls back to the raw name when the display-name array is shorter.
            if (i < nativeNames.length) {
                styleName = nativeNames[i];
            }
            bMusicStyleInfo.setMusicStyleName(styleName);
            bMusicStyleInfo.setMusicStyleValues(values);
            bMusicStyleInfo.setMusicStyleType(musicStyleType);
            bMusicStyleInfo.setId(i);
            list.add(bMusicStyleInfo);
        }

        // The result is never empty: if no array resolved, a single normal preset is returned,
        // with five bands, 300 at each end and id 0.
        if (list.size() == 0) {
            MusicStyleInfo bMusicStyleInfo = new MusicStyleInfo();
            bMusicStyleInfo.setMusicStyleName(context.getResources().getString(R.string.eq_preset_normal));
            bMusicStyleInfo.setMusicStyleValues(new int[]{300, 0, 0, 0, 300});
            bMusicStyleInfo.setMusicStyleType(musicStyleType);
            long id = 0;
            bMusicStyleInfo.setId(id);
            list.add(bMusicStyleInfo);
        }

        return list;
    }

    public List<MusicStyleInfo> getInternationalStyles() {
        return loadMusicStyles(R.array.international_music_style_names, MusicStyleInfo.SYSTEM_MUSICSTYLE);
    }


    public List<MusicStyleInfo> getAfricanStyles() {
        return loadMusicStyles(R.array.african_music_style_names, MusicStyleInfo.AFRICAN_MUSICSTYLE);
    }

    /**
     * Data that is absent or unreadable gives an empty ArrayList, so callers can always add to the
     * result.
     */
    public List<MusicStyleInfo> getCustomStyles() {
        List<MusicStyleInfo> list = null;
        try {
            String jsonStr = CacheFiles.readInternalJson("CUSTOM_NAME");
            list = new Gson().fromJson(jsonStr, new TypeToken<List<MusicStyleInfo>>() {
            }.getType());
        } catch (Exception e) {
        }
        return list == null ? new ArrayList<MusicStyleInfo>() : list;
    }

    public void addCustomStyle(MusicStyleInfo musicStyleInfo) {
        List<MusicStyleInfo> list = getCustomStyles();
        list.add(musicStyleInfo);
        //save
        CacheFiles.writeInternalFileAsync(new Gson().toJson(list), "CUSTOM_NAME");
    }

    /**
     * Replaces the first entry with the same id. With no match, the unchanged list is still
     * written back.
     */
    public void updateCustomStyle(MusicStyleInfo musicStyleInfo) {
        List<MusicStyleInfo> list = getCustomStyles();
        for (int i = 0; i < list.size(); i++) {
            MusicStyleInfo old = list.get(i);
            if (musicStyleInfo.getId() == old.getId()) {
                list.set(i, musicStyleInfo);
                break;
            }
        }
        //save
        CacheFiles.writeInternalFileAsync(new Gson().toJson(list), "CUSTOM_NAME");
    }

    /**
     * Removes the first entry with that id and returns true. When none matches, it returns false
     * and writes nothing.
     */
    public boolean removeCustomStyle(long id) {
        List<MusicStyleInfo> list = getCustomStyles();
        MusicStyleInfo musicStyleInfo = null;
        for (MusicStyleInfo bMusicStyleInfo : list) {
            if (id == bMusicStyleInfo.getId()) {
                musicStyleInfo = bMusicStyleInfo;
                break;
            }
        }

        if (musicStyleInfo != null) {
            list.remove(musicStyleInfo);
            CacheFiles.writeInternalFileAsync(new Gson().toJson(list), "CUSTOM_NAME");
            return true;
        }
        return false;
    }

    /**
     * Compares custom and international names only; African names are not checked. styleName must
     * not be null, since equals is called on it.
     */
    public boolean containsStyleName(String styleName) {
        for (MusicStyleInfo musicStyleInfo : getCustomStyles()) {
            if (styleName.equals(musicStyleInfo.getMusicStyleName())) return true;
        }
        for (MusicStyleInfo musicStyleInfo : getInternationalStyles()) {
            if (styleName.equals(musicStyleInfo.getMusicStyleName())) return true;
        }
        return false;
    }
}
