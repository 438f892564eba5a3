/*
 * Adding 0.5 rounds to the nearest value before the int cast: 3dp at density 1.5 is 4.5, plus 0.5
 * gives 5px.
 */
package com.zalrilio.hquc.utils;

import android.content.Context;

public class DimenUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
