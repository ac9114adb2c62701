package com.obrerel.biz.download.utils;

import android.text.TextUtils;

import com.obrerel.model.OfflineColsInfo;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Sorts offline collections by name in three groups. Valid names starting with ASCII a–z come
 * first, in case-insensitive string order. Other names follow, numbers by numeric value ahead of
 * text. Null items or empty names go last. Ties on equal lowercased names are broken by ascending
 * size; e.g. "beta", "Alpha", "10", "9", "#x" sort to "Alpha", "beta", "9", "10", "#x".
 */
class OfflineColsInfoComparator implements Comparator<OfflineColsInfo>{

    @Override
    public int compare(OfflineColsInfo o1, OfflineColsInfo o2) {
        // The full comparison applies only when both items exist and have non-empty names.
        if(o1!=null&&!TextUtils.isEmpty(o1.getName())&&o2!=null&&!TextUtils.isEmpty(o2.getName())){

            String name1 = o1.getName().toLowerCase();
            String name2 = o2.getName().toLowerCase();
            // Only the first lowercased character decides the group.
            char letter1 = name1.charAt(0);
            char letter2 = name2.charAt(0);
            int rst=0;
            boolean isIncluded1=isLowerLetter(letter1);
            boolean isIncluded2=isLowerLetter(letter2);
            if(isIncluded1){
                if(!isIncluded2){
                    rst=-1;
                }else{
                    rst=name1.compareTo(name2);
                    if(rst==0) {
                        try {
                            // Equal names are ordered by size, smaller first.
                            rst = o1.getSize() - o2.getSize();
                        } catch (Exception e) {

                        }
                    }
                }
            }else{
                if(isIncluded2){
                    rst=1;
                }else{
                    // Both names outside a–z: numeric values are compared, so "9" precedes "10",
                    // unlike plain string order.
                    rst=compareNumericOrText(name1,name2);
                    if(rst==0) {
                        try {
                            rst = o1.getSize() - o2.getSize();
                        } catch (Exception e) {

                        }
                    }
                }
            }

            return rst;
        }else if(o1==null||TextUtils.isEmpty(o1.getName())){
            return 1;
        }else{
            return -1;
        }
    }

    private int compareNumericOrText(String name1, String name2) {
        int rst;
        BigDecimal value1=toNumber(name1);
        BigDecimal value2=toNumber(name2);
        if(value1!=null&&value2!=null){
            rst=value1.compareTo(value2);
        }else if(value1!=null){
            rst=-1;
        }else if(value2!=null){
            rst=1;
        }else{
            // Numbers come before other strings; two non-numbers use plain string order.
            rst=name1.compareTo(name2);
        }
        return rst;
    }

    /**
     * Accepts anything BigDecimal parses, such as "1.5" or "1e3"; any parse failure gives null,
     * meaning not a number.
     */
    private BigDecimal toNumber(String str) {
        try{
            return new BigDecimal(str);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Only ASCII a–z count, so digits, accented letters and punctuation fall into the second
     * group.
     */
    private boolean isLowerLetter(char c){
        return (c>='a'&&c<='z');
    }
}
