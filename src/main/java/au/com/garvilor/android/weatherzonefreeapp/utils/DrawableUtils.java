package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;

public class DrawableUtils {

    /**
     * Shows a drawable, vector drawables included, in an ImageView of a widget: RemoteViews
     * cannot inflate vectors on older platforms, so the drawable is drawn into a bitmap.
     */
    public static void setRemoteViewsVectorDrawable(Context context, RemoteViews remoteViews, int viewId, int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable == null) {
            return;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        remoteViews.setImageViewBitmap(viewId, bitmap);
    }
}
