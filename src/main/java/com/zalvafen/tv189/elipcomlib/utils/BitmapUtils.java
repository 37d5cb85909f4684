/*
 * Static helpers that crop, mask, stretch, scale and decode Android bitmaps. Both circle methods
 * use one technique: draw an opaque shape on a transparent ARGB_8888 canvas, switch the paint to
 * SRC_IN so the picture lands only where the shape is, then draw the picture. The other helpers
 * stretch the loading_pic nine-patch to a size, unwrap a BitmapDrawable, scale by target size or
 * by factors, and decode a file path; failures give null.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.zalvafen.tv189.pearson.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float left, top, right, bottom;
        float dst_left, dst_top, dst_right, dst_bottom;

        // 宽大于高，则横向截长，反之反之
        if (width <= height) {
            top = 0;
            bottom = width;
            left = 0;
            right = width;

            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            left = (width - height) / 2;
            right = width - left;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        // The radius is half the square side, so the rounded rect becomes a full circle. width is
        // an int here, so an odd side rounds down: 201 gives 100.
        final float roundPx = width/2;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so everything outside the circle stays
        // transparent after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // From here, source pixels are kept only where the destination already holds the circle,
        // which clips the photo to it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;

    }




    public static Bitmap createLoadingBitmap(int padding, Resources resourses, int width, int height){
        Bitmap bitmapOrg = null;
        // A non-positive width or height skips all work and returns null.
        if (width > 0 && height > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(resourses, R.drawable.loading_pic);
            // The drawable is built on a mutable ARGB_8888 copy, but the stretch chunk is read
            // from the decoded bitmap.
            Bitmap newBitmap=bitmap.copy(Bitmap.Config.ARGB_8888, true);  
            NinePatchDrawable d = new NinePatchDrawable(resourses, newBitmap,
                    bitmap.getNinePatchChunk(), new Rect(), null);  
            Rect bounds = new Rect(0, 0, width, height);
            // The bounds set the size the nine-patch is stretched to when it is drawn into the
            // same-sized canvas.
            d.setBounds(bounds);  
            bitmapOrg = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);  
            Canvas canvas = new Canvas(bitmapOrg);
            d.draw(canvas);

        }
        return bitmapOrg;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if(null != drawable){
            // Only BitmapDrawable is handled: any other Drawable type fails the cast with
            // ClassCastException, and a null drawable gives null.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    public static Bitmap scaleBitmapTo(Bitmap bitmap, int targetWidth, int targetHeight)
    {
        // Each factor is the target size over the current size as a float; 400x300 to 200x150
        // gives 0.5 and 0.5. The bitmap must be non-null with a non-zero size, because its
        // dimensions are read here.
        return  scaleBitmap(bitmap, (float)targetWidth/bitmap.getWidth(), (float)targetHeight/bitmap.getHeight());
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scalW,float scalH)
    {
        if ( bitmap == null )
            return null;
        Matrix matrix = new Matrix();
        matrix.postScale(scalW, scalH);
        // filter=true smooths the scaled pixels; the result is about width*scalW by height*scalH.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        BufferedInputStream bis = null;
        FileInputStream fis = null;
        // Returns null when the file can't be opened, when BitmapFactory can't decode it, or when
        // closing a stream fails.
        try {
            fis = new FileInputStream(path);
            bis = new BufferedInputStream(fis);
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (IOException e) {
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // 关闭失败时不返回图片
                bitmap = null;
            }
        }
        return bitmap;
    }
    public static Bitmap addHeadImageFrame(Context context,Bitmap newBitmap){
        Bitmap imageFrame = BitmapFactory.decodeResource(context.getResources(),R.drawable.myclass_item_head_image_bg);
        int width = imageFrame.getWidth();
        int height = imageFrame.getHeight();
        // The output takes the frame image's size. The photo is scaled into that area, inset by 4
        // pixels on every side.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        Rect src = new Rect(0, 0,
                newBitmap.getWidth(), newBitmap.getHeight());
        Rect dst = new Rect(4, 4, width- 4,
                height- 4);
        RectF rectF = new RectF(dst);
        // A 360-degree sweep with useCenter true paints a filled disc, which serves only as the
        // mask for SRC_IN.
        canvas.drawArc(rectF, 0, 360, true, paint);//画个圆
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));// 设置人像和圆形的交叉模式
        canvas.drawBitmap(newBitmap, src, dst, paint);
        // DST_OVER paints the frame only beneath the pixels already there, so the clipped photo
        // stays on top and the frame shows around it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(imageFrame, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));//还原模式
        return output;
    }
}
