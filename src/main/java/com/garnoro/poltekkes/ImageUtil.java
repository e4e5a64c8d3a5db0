/*
 * Shrinks an image file for saving. The file is decoded at a reduced sample size, turned to match
 * its EXIF orientation, and then re-encoded to a destination path in the chosen format and
 * quality. compressImage drives the work, decodeSampledBitmapFromFile does the decoding and
 * rotation, and calculateInSampleSize picks the reduction factor.
 */
package com.garnoro.poltekkes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private ImageUtil() { }
    
    /**
     * Creates any missing parent directories first, then writes the decoded and rotated bitmap.
     * The stream is flushed and closed in the finally block even when decoding throws, and a fresh
     * File for dest_path is returned.
     */
    static File compressImage(File image, int reqWidth, int reqHeight, Bitmap.CompressFormat compressFormat, int quality, String dest_path) throws IOException {
        FileOutputStream fileOutputStream = null;
        File parent = new File(dest_path).getParentFile();
        if (!parent.exists()) { parent.mkdirs(); }
        try {
            fileOutputStream = new FileOutputStream(dest_path);
            Bitmap decodedSampledBitmap = decodeSampledBitmapFromFile(image, reqWidth, reqHeight);
            decodedSampledBitmap.compress(compressFormat, quality, fileOutputStream);
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        
        return new File(dest_path);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions into options, and the second
     * decodes the pixels at the computed sample size.
     */
    static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqWidth, int reqHeight) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap unscaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // A null result means the pixels could not be decoded, so an IOException is thrown instead
        // of failing later in createBitmap.
        if (unscaledBitmap == null) throw new IOException("Cannot decode " + imageFile);
        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        // Only the three rotation tags change the matrix. Any other value, including a missing
        // tag, keeps the identity matrix and the original orientation.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) { matrix.postRotate(90); }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) { matrix.postRotate(180); }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) { matrix.postRotate(270); }
        return Bitmap.createBitmap(unscaledBitmap, 0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), matrix, true);
    }

    /**
     * For example, a 4000x3000 image with a 1000x1000 request gives halves of 2000 and 1500. At 1
     * both are at least 1000, so the size doubles to 2. At 2 the height is 750, below 1000, so 2
     * is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Largest power of two that keeps both halved dimensions at or above the requested size
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
