/*
 * Applies the mode rules from the comment above. In mode 0 names are lowercased before comparing.
 * Two names that both start with a letter from a to z compare as text. Two names that both start
 * with something else compare as numbers through BigDecimal when both parse, and as text
 * otherwise. Numeric video IDs break ties in both modes.
 */
package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.model.VideoFile;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * 排序规则为
 * sortMode 0：按名称排序，名称为空的往后排，小写字母开头的排前面，名称相同时按视频 ID
 * sortMode 2：按添加时间降序，时间相同时按视频 ID
 * 其他：不排序
 */
class VideoFileComparator implements Comparator<VideoFile> {
    private final int sortMode;
    public VideoFileComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Both strings must parse for a numeric result. For example, "12" against "9" is positive, so
     * 9 comes first, while a text comparison would put "12" first. BigDecimal ignores scale, so
     * "1.0" and "1" compare equal.
     */
    private int compareNumeric(String digit1, String digit2) {
        try {
            // 使用BigDecimal进行精确比较，支持小数、大整数等类型
            BigDecimal v1 = new BigDecimal(digit1);
            BigDecimal v2 = new BigDecimal(digit2);
            return v1.compareTo(v2);
        } catch (Exception e) {
            // 如果转换失败，则按文本内容比较
            return digit1.compareTo(digit2);
        }
    }

    /**
     * 判断是否是小写字母
     */
    private boolean isLowerLetter(char c) {
        return c >= 'a' && c <= 'z';
    }

    @Override
    public int compare(VideoFile file1, VideoFile file2) {
        switch (sortMode) {
            case 0: // 字母从a-z升序
                // A null file or empty name goes after the other. When both are, file1 is checked
                // first, so the result is 1.
                if (file1 == null || TextUtils.isEmpty(file1.getName())) {
                    return 1;
                }
                if (file2 == null || TextUtils.isEmpty(file2.getName())) {
                    return -1;
                }

                String name1 = file1.getName().toLowerCase();
                String name2 = file2.getName().toLowerCase();

                char first1 = name1.charAt(0);
                char first2 = name2.charAt(0);

                boolean isLower1 = isLowerLetter(first1);
                boolean isLower2 = isLowerLetter(first2);

                // 如果一个是小写字母，另一个不是，小写字母排前面
                if (isLower1 && !isLower2) {
                    return -1;
                } else if (!isLower1 && isLower2) {
                    return 1;
                }

                // 都是小写字母开头，按照常规字符串比较
                if (isLower1 && isLower2) {
                    // Letter-first names compare as text only. If the names are equal, the IDs
                    // decide, and the result stays 0 when an ID does not parse.
                    int result = name1.compareTo(name2);
                    if (result == 0) {
                        try {
                            return Long.compare(Long.parseLong(file1.getVideoID()), Long.parseLong(file2.getVideoID()));
                        } catch (Exception e) {
                            return result;
                        }
                    }
                    return result;
                }

                // 都不是小写字母开头，优先按数值比较
                int result = compareNumeric(name1, name2);
                // A numeric tie such as "1.0" against "1" also falls through to the video IDs.
                if (result == 0) {
                    try {
                        return Long.compare(Long.parseLong(file1.getVideoID()), Long.parseLong(file2.getVideoID()));
                    } catch (Exception e) {
                        return result;
                    }
                }
                return result;
            case 2:// 最近下载排位先
                if (file1 == null){
                    return 1;
                }
                if (file2 == null){
                    return -1;
                }
                // Equal add times fall back to video IDs in ascending order. If an ID does not
                // parse, the result is 1.
                if (file1.getAddTimes() == file2.getAddTimes()) {
                    try {
                        return Long.compare(Long.parseLong(file1.getVideoID()), Long.parseLong(file2.getVideoID()));
                    } catch (Exception e) {
                        return 1;
                    }
                }
                if (file1.getAddTimes() > file2.getAddTimes()){
                    return -1;
                }
                return 1;
            // Mode 1 and every other unlisted mode return 1 for every pair.
            default:
                return 1;
        }
    }
}
