package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.content.Context;

import utils.ToastHelper;

public class ToastUtils {

    public static void showString(Context context, int resId, boolean longDuration) {
        ToastHelper.show(context, resId, longDuration);
    }
}
