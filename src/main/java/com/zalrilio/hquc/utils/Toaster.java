/*
 * Shows text as a long toast centred on the screen, through two overloads that behave alike.
 */
package com.zalrilio.hquc.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context,String str){
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void show(Context context, CharSequence text){
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
