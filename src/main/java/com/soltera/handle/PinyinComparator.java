package com.soltera.handle;

import com.soltera.bean.ZhuanYeBean;

import java.util.Comparator;

/**
 * Orders majors by their index letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<ZhuanYeBean> {

    @Override
    public int compare(ZhuanYeBean o1, ZhuanYeBean o2) {
        String a = o1.getSortLetters(), b = o2.getSortLetters();
        if (a.equals(b)) {
            return 0;
        }
        if (a.equals("#")) {
            return 1;
        }
        if (b.equals("#")) {
            return -1;
        }
        return a.compareTo(b);
    }
}
