// Stand-in for Mapbox 9's IconFactory: makes marker icons; the default marker is a plain drawn
// pin (a filled circle) instead of the SDK's bundled image.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class IconFactory {

    private static IconFactory instance;

    private final float density;
    private Icon defaultMarker;

    private IconFactory(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory(context.getApplicationContext());
        }
        return instance;
    }

    public Icon defaultMarker() {
        if (defaultMarker == null) {
            int size = Math.max(1, Math.round(24 * density));
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            defaultMarker = new Icon(bitmap);
        }
        return defaultMarker;
    }
}
