/*
 * Bitmap helpers that draw centred text on a resource image, blur a bitmap with RenderScript's
 * intrinsic blur and cache the result in the shared MemoryCache, and write a bitmap as a PNG under
 * the public DCIM folder. saveBitmapToPng builds the path and hands the write itself to
 * compressBitmapToPng.
 */
package com.branerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageHelper {

    private final static TmbLogger logger = TmbLogger.getInstance(ImageHelper.class.getSimpleName());

    private static MemoryCache sMemoryCache = MemoryCache.getInstance();

    /**
     * Draw text on Drawable
     */
    public static BitmapDrawable writeTextOnDrawable(Context context, int resId, String text, int color) {

        // decodeResource returns an immutable bitmap, and a Canvas needs a mutable one, so the
        // copy made with true is required before drawing.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AppUtils.spToPx(context, 11));

        Canvas canvas = new Canvas(bm);

        int xPos = (canvas.getWidth() / 2);
        // ascent is negative, so subtracting the half-sum moves the baseline down to centre the
        // glyphs; e.g. height 40, ascent -10 and descent 3 give 20 + 3.5, cast to 23.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, paint);

        return new BitmapDrawable(context.getResources(), bm);
    }
    
    public static Bitmap blurBitmap(Context context, Bitmap originalBitmap, float radius) {
        logger.debug("blurBitmap(originalBitmap: %s, radius: %s)", originalBitmap, radius);

        // The cache key combines the bitmap's hashCode, generation id and radius, so another
        // radius or changed pixels give a new blur.
        String hashCode = Integer.toString(originalBitmap.hashCode()) + "_"
            + originalBitmap.getGenerationId() + "_" + radius;

        logger.debug("hashCode: %s", hashCode);

        // On a hit, the object taken from the cache is returned as is, with no new blur.
        Bitmap blurredBitmap = sMemoryCache.get(hashCode);

        logger.debug("cached blurredBitmap: %s", blurredBitmap);

        if (blurredBitmap == null) {
        
            // With factor 1 the copy keeps the original size; a larger factor would shrink width
            // and height by integer division and scale the canvas to match.
            final int factor = 1;
            blurredBitmap = Bitmap.createBitmap(
                originalBitmap.getWidth() / factor,
                originalBitmap.getHeight() / factor,
                Bitmap.Config.ARGB_8888
            );
    
            Canvas canvas = new Canvas(blurredBitmap);
            canvas.scale(1f / factor, 1f / factor);
            // Drawing onto a new ARGB_8888 bitmap gives the blur its own copy, so originalBitmap's
            // pixels are not changed.
            canvas.drawBitmap(originalBitmap, 0, 0, null);

            RenderScript rs = RenderScript.create(context);
            // The blur reads the input allocation and writes a separate output allocation, then
            // copies back into blurredBitmap.
            Allocation input = Allocation.createFromBitmap(rs, blurredBitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, input.getElement());

            blur.setInput(input);
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
            blur.setRadius(radius);
            blur.forEach(output);

            output.copyTo(blurredBitmap);

            // Releases the RenderScript context made for this call; the blurred pixels are already
            // in blurredBitmap.
            rs.destroy();
            
            sMemoryCache.put(hashCode, blurredBitmap);
        }
        
        return blurredBitmap;
    }

    public static File saveBitmapToPng(Bitmap bitmap, String fileName) {

        // Files go under DCIM/Branerex; null is returned if the folder cannot be created or writing
        // fails.
        File dirDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dirBranerex = new File(dirDCIM, "Branerex");

        if (!dirBranerex.exists()) {
            boolean result = dirBranerex.mkdirs();
            if (result == false) {
                return null;
            }
        }

        // An existing file with the same name is overwritten, because FileOutputStream truncates
        // it.
        File pngFile = new File(dirBranerex, fileName + ".png");

        boolean result = compressBitmapToPng(bitmap, pngFile);
        pngFile = result ? pngFile : null;

        return pngFile;
    }

    private static boolean compressBitmapToPng(Bitmap bitmap, File dest) {

        // A null bitmap yields false without creating a file.
        if (bitmap != null) {
            try {
                OutputStream os = new FileOutputStream(dest);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();

                return true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
    
}
