/*
 * Orders Episode objects by one of three modes fixed at construction: 0 by title, 1 by play count
 * with the highest first, and 2 by add time with the newest first. Null episodes sort after
 * non-null ones in every mode. Ties are broken by comparing IDs parsed as long values.
 */
package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.model.podcast.Episode;

import java.util.Comparator;

/**
 * Episode 排序
 */
public class EpisodeComparator implements Comparator<Episode> {
    private final int sortMode;
    
    /**
     * Mode 0 sorts alphabetically by title.
     */
    public EpisodeComparator() {
        sortMode = 0;
    }

    public EpisodeComparator(int sortMode){
        this.sortMode = sortMode;
    }

    private boolean isLowerLetter(char c) {
        return c >= 'a' && c <= 'z';
    }

    @Override
    public int compare(Episode a, Episode b) {
        switch (sortMode) {
            case 0: // 字母从a-z升序
                // An episode that is null or has an empty title goes after the other. When both
                // are, a is checked first, so the result is 1.
                if (a == null || TextUtils.isEmpty(a.getTitle())) {
                    return 1;
                }
                if (b == null || TextUtils.isEmpty(b.getTitle())) {
                    return -1;
                }

                String name1 = a.getTitle().toLowerCase();
                String name2 = b.getTitle().toLowerCase();

                char first1 = name1.charAt(0);
                char first2 = name2.charAt(0);

                boolean isLower1 = isLowerLetter(first1);
                boolean isLower2 = isLowerLetter(first2);

                // Titles are lowercased first, so "Zoo" counts as starting with a letter. For
                // example, "apple" against "3am" gives -1, and apple comes first.
                if (isLower1 && !isLower2) {
                    return -1;
                } else if (!isLower1 && isLower2) {
                    return 1;
                }

                // Equal lowercased titles compare their episode IDs numerically, so IDs "9" and
                // "10" put 9 first. If either ID does not parse, the result stays 0.
                int result = name1.compareTo(name2);
                if (result == 0) {
                    try {
                        return Long.compare(Long.parseLong(a.getEpisodeID()), Long.parseLong(b.getEpisodeID()));
                    } catch (Exception e) {
                        return result;
                    }
                }
                return result;
            case 1:  // 播放降序
                if (a == null){
                    return 1;
                }
                if (b == null){
                    return -1;
                }
                // Equal play counts fall back to episode IDs in ascending order. If an ID does not
                // parse, the result is 1.
                if (a.getPlayTimes() == b.getPlayTimes()){
                    try {
                        return Long.compare(Long.parseLong(a.getEpisodeID()), Long.parseLong(b.getEpisodeID()));
                    }catch (Exception e){
                        return 1;
                    }
                }

                // A higher play count sorts first: 500 against 20 gives -1.
                if (a.getPlayTimes() > b.getPlayTimes()){
                    return -1;
                }

                return 1;
            case 2:// 最近下载排位先
                if (a == null){
                    return 1;
                }
                if (b == null){
                    return -1;
                }
                // Mode 2 breaks ties on getItemID rather than getEpisodeID. If an ID does not
                // parse, the result is 1.
                if (a.getAddTimes() == b.getAddTimes()){
                    try {
                        return Long.compare(Long.parseLong(a.getItemID()), Long.parseLong(b.getItemID()));
                    }catch (Exception e){
                        return 1;
                    }
                }
                if (a.getAddTimes() > b.getAddTimes()){
                    return -1;
                }
                return 1;
            // Any other mode returns 1 for every pair, including a pair of equal elements.
            default:
                return 1;
        }
    }
}
