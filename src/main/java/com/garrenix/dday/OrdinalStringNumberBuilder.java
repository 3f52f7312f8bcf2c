package com.garrenix.dday;

import android.content.Context;

/**
 * Builds English ordinals: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st, 112th...
 */
public class OrdinalStringNumberBuilder {

    public static String getOrdinalNumber(Context context, int number) {
        int resId = R.string.ordinal_th;
        if (number % 100 < 11 || number % 100 > 13) {
            switch (number % 10) {
                case 1: resId = R.string.ordinal_st; break;
                case 2: resId = R.string.ordinal_nd; break;
                case 3: resId = R.string.ordinal_rd; break;
            }
        }
        return context.getString(resId, number);
    }
}
