/*
 * Compares strings after lowercasing them. A string starting with a letter from a to z comes
 * before one that does not, and strings in the same group use plain compareTo.
 */
package com.obrerel.biz.download.utils;

import java.util.Comparator;

/**
 * @Description 字母开头优先的字符串比较器
 */
class LetterFirstStringComparator implements Comparator<String> {

    /**
     * 判断是否是小写字母
     */
    private boolean isLowerLetter(char c) {
        return c >= 'a' && c <= 'z';
    }

    @Override
    public int compare(String s1, String s2) {
        // If either string is null, the pair compares as equal.
        if (s1 == null || s2 == null) return 0;

        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();

        try {
            // An empty string makes charAt throw, and the catch falls back to compareTo, so ""
            // sorts before any non-empty string.
            char first1 = s1.charAt(0);
            char first2 = s2.charAt(0);

            // s1以字母开头，s2不是 -> s1排在前面
            if (isLowerLetter(first1) && !isLowerLetter(first2)) {
                return -1;
            }
            // s1不是字母开头，s2是 -> s2排在前面
            else if (!isLowerLetter(first1) && isLowerLetter(first2)) {
                return 1;
            }
            // 都是字母开头或都不是字母开头，按原规则比较
            else {
                return s1.compareTo(s2);
            }
        } catch (Exception e) {
            // 处理可能出现的异常，如字符串为空等情况
            return s1.compareTo(s2);
        }
    }

}
