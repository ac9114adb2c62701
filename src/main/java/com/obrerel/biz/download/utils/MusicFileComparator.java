/*
 * Orders MusicFile objects for one of three modes fixed at construction: name, play count or add
 * time. Null entries sort after non-null ones. Name mode puts lowercase-letter names first,
 * compares other names numerically when both parse as numbers, and breaks ties on music ID. Count
 * and time modes sort descending and then fall back to ascending numeric music ID.
 */
package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.model.MusicFile;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * 排序比较器: 歌曲
 * 用于音乐文件按名称(0)、播放次数(1)、添加时间(2)排序
 * 名称排序规则：
 * 1、小写字母 a 到 z 开头的排在其他字符前面
 * 2、歌曲名为空，放在最后
 * 3、名称相同时按歌曲ID比较
 */
public class MusicFileComparator implements Comparator<MusicFile> {
    /**
     * 0 selects name, 1 play count, 2 add time; any other value makes every comparison return 1.
     */
    private final int sortType;

    public MusicFileComparator(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Both strings must parse for a numeric comparison. For example, "10" vs "9" gives 1
     * numerically, while "10a" vs "9" falls back to text comparison and gives -1. BigDecimal
     * ignores scale, so "2.0" vs "2" is 0 and goes to the ID tie-break.
     */
    private int compareNumericOrText(String v1, String v2) {
        try {
            return new BigDecimal(v1).compareTo(new BigDecimal(v2));
        }catch (Exception e){
            return v1.compareTo(v2);
        }
    }

    /**
     * Only ASCII a–z count, so accented or non-Latin first characters fall into the "other" group.
     */
    private boolean isLowerLetter(char ch) {
        return ch >= 'a' && ch <= 'z';
    }

    @Override
    public int compare(MusicFile o1, MusicFile o2) {
        // When both arguments are null this still returns 1.
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }

        switch (sortType) {
            case 0: {
                // Empty or null names go after named files. The check also guarantees that the
                // charAt(0) calls below never see an empty string.
                if (TextUtils.isEmpty(o1.getName())) {
                    return 1;
                }
                if (TextUtils.isEmpty(o2.getName())) {
                    return -1;
                }
                // Lowercasing first means "Apple" counts as starting with a letter and compares
                // equal to "apple" before the ID tie-break.
                String name1 = o1.getName().toLowerCase();
                String name2 = o2.getName().toLowerCase();
                boolean isLower1 = isLowerLetter(name1.charAt(0));
                boolean isLower2 = isLowerLetter(name2.charAt(0));
                if (isLower1 && !isLower2) {
                    return -1;
                }
                if (!isLower1 && isLower2) {
                    return 1;
                } else if (isLower1 && isLower2) {
                    int rs = name1.compareTo(name2);
                    if (rs == 0) {
                        try {
                            // A name tie is broken by ascending numeric music ID. If an ID does
                            // not parse, the IDs are compared as text.
                            rs = Long.compare(Long.parseLong(o1.getMusicID()), Long.parseLong(o2.getMusicID()));
                        }catch (Exception e){
                            // ID 无法解析时按文本比较 ID
                            rs = String.valueOf(o1.getMusicID()).compareTo(String.valueOf(o2.getMusicID()));
                        }
                    }
                    return rs;
                } else {
                    // Neither name starts with a letter, e.g. "2 songs" vs "10 songs". Neither
                    // parses as a number, so these compare as text and "10 songs" comes first.
                    int rs = compareNumericOrText(name1, name2);
                    if (rs == 0) {
                        try {
                            rs = Long.compare(Long.parseLong(o1.getMusicID()), Long.parseLong(o2.getMusicID()));
                        }catch (Exception e){
                            // ID 无法解析时按文本比较 ID
                            rs = String.valueOf(o1.getMusicID()).compareTo(String.valueOf(o2.getMusicID()));
                        }
                    }
                    return rs;
                }
            }
            case 2:
                // Larger add time comes first: 200 vs 100 returns -1.
                if (o1.getAddTimes() != o2.getAddTimes()) {
                    if (o1.getAddTimes() > o2.getAddTimes()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                try {
                    return Long.compare(Long.parseLong(o1.getMusicID()), Long.parseLong(o2.getMusicID()));
                }catch (Exception e){
                    // If either music ID does not parse as a long, o1 is placed after o2.
                    return 1;
                }
            case 1:
                // Higher play count comes first, using the same ID fallback as add-time mode.
                if (o1.getPlayTimes() != o2.getPlayTimes()) {
                    if (o1.getPlayTimes() > o2.getPlayTimes()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                try {
                    return Long.compare(Long.parseLong(o1.getMusicID()), Long.parseLong(o2.getMusicID()));
                }catch (Exception e){
                    return 1;
                }
            default:
                return 1;
        }
    }
}
