/*
 * Crops an image to a centred square and draws it as an anti-aliased circle, as a Picasso
 * transformation. A separate helper builds a rounded drawable from a resource.
 */
package com.fennora.osmo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Transformation;

public class PicassoCircleTransformation implements Transformation {

    public RoundedBitmapDrawable setCircularImage(int resId, Context context){
        Resources res = context.getResources();
        Bitmap src = BitmapFactory.decodeResource(res, resId);

        RoundedBitmapDrawable circularImageBitmap = null;

        if(src != null) {
            circularImageBitmap =RoundedBitmapDrawableFactory.create(res, src);
            // The radius is half the larger side, so 200x100 gives 100. The result is null when
            // the resource cannot be decoded.
            circularImageBitmap.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
        }
        return circularImageBitmap;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // Centres the crop: a 300x200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may hand back the source itself when the crop covers all of it. In that
        // case the source must not be recycled yet, because it is still drawn from below.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // The square has been drawn into bitmap and is no longer needed; when it is the source
        // itself, the source is freed here.
        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key when caching results, so it must change if the output ever
        // changes.
        return "circle";
    }
}
