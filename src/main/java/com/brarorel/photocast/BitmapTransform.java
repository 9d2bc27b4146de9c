/*
 * Turns an image referenced by a content URI into JPEG bytes sized for display. transform opens
 * the URI twice. The first pass reads only the bounds, which calculateInSampleSize turns into a
 * power-of-two sample size. The second pass decodes at that size and retries with a doubled size
 * on OutOfMemoryError. The bitmap is then rotated by the stored orientation, optionally
 * center-cropped, compressed and returned as an in-memory stream, or null when nothing could be
 * opened or decoded.
 */
package com.brarorel.photocast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapTransform {
    private Context mCtx;


    public BitmapTransform(Context context) {
        mCtx = context;
    }

    /**
     * Doubles the sample size while half the limiting side, divided by it, still exceeds the
     * request, so the decoded side stays above the requested size. Example: height 4000, width
     * 3000, reqHeight 1080 takes the height branch; halfHeight 2000 gives 2000/1 > 1080, so the
     * size becomes 2; then 2000/2 = 1000 stops the loop, and the image decodes 2000 high. An image
     * already within the request returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Compare against a 16:9 aspect ratio to pick the limiting dimension
        if(height * 16/9 > width){
            if (height > reqHeight) {
                final int halfHeight = height / 2;
                while ((halfHeight / inSampleSize) > reqHeight) {
                    inSampleSize *= 2;
                }
            }
        }else{
            if (width > reqWidth) {
                final int halfWidth = width / 2;
                while ((halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

        }
        return inSampleSize;
    }


    /**
     * The width and height are used both to choose the sample size and as the crop target. Returns
     * null if the URI can't be opened or if all ten decode attempts fail.
     */
    public ByteArrayInputStream transform(ImageMeta imageMeta, int width, int height, boolean cropPortrait, int imageQuality) {
        ByteArrayInputStream bais = null;
        InputStream inputStreamTemp;
        try {
            inputStreamTemp = mCtx.getContentResolver().openInputStream(Uri.parse(imageMeta.fullImageUri));
            //Calculate Scale
            BitmapFactory.Options optionsTemp = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels and
            // returns no bitmap.
            optionsTemp.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStreamTemp, null, optionsTemp);
            // The bounds pass consumes this stream, so every decode attempt below opens a fresh
            // one.
            inputStreamTemp.close();

            int inSampleSize = calculateInSampleSize(optionsTemp,width, height);

            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            // RGB_565 stores 2 bytes per pixel instead of 4, which halves memory; it has no alpha
            // channel, and the JPEG output has none either.
            options.inPreferredConfig= Bitmap.Config.RGB_565;

            // Decode with up to 10 attempts, doubling the sample size on out-of-memory
            boolean isFinish = false;
            int counter = 0;
            // A null decode without an error leaves the sample size unchanged, so the same decode
            // is tried again until the limit is reached.
            while (!isFinish && counter < 10) {
                counter += 1;
                try (InputStream inputStream = mCtx.getContentResolver().openInputStream(Uri.parse(imageMeta.fullImageUri))) {
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    if(bitmap!=null){
                        isFinish = true;
                        //Do Rotation
                        if(imageMeta.orientation > 0){
                            Matrix matrix = new Matrix();
                            matrix.postRotate(imageMeta.orientation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                        //Do Crop, if set

                        if(cropPortrait){
                            if(bitmap.getWidth() > bitmap.getHeight()){
                                // Landscape results are cropped to width x height and portrait
                                // results to height x width, so the output keeps its orientation;
                                // the source bitmap is recycled by the crop.
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap,width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            }else{
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap,height, width, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            }

                        }

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG,imageQuality,bos);

                        //recycle the bitmap to avoid using a lot of memory from the heap
                        bitmap.recycle();

                        byte[] bitmapdata = bos.toByteArray();
                        bos.close();
                        bais = new ByteArrayInputStream(bitmapdata);
                    }
                } catch (OutOfMemoryError e) {
                    // Doubling the sample size halves each side, so the next attempt needs about a
                    // quarter of the pixel memory; for example, 2 becomes 4.
                    Log.e("com.brarorel.photocast", "Not enough memory! Last scale: " + String.valueOf(inSampleSize));
                    inSampleSize *= 2;
                    Log.e("com.brarorel.photocast", "Not enough memory! New scale: " + String.valueOf(inSampleSize));
                    options.inSampleSize = inSampleSize;
                }

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bais;

    }


}
