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
    
    static File compressImage(File image, int Width, int Height, Bitmap.CompressFormat compressFormat, int quality, String dest_path) throws IOException {
        FileOutputStream fileOutputStream = null;
        File file;
        file = new File(dest_path).getParentFile();
        if (!file.exists()) { file.mkdirs(); }
        try {
            fileOutputStream = new FileOutputStream(dest_path);
            Bitmap decodedSampledBitmap = decodeSampledBitmapFromFile(image, Width, Height);
            decodedSampledBitmap.compress(compressFormat, quality, fileOutputStream);
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        
        return new File(dest_path);
    }

    static Bitmap decodeSampledBitmapFromFile(File imageFile, int Width, int Height) throws IOException { final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, Width, Height);
        options.inJustDecodeBounds = false;

        Bitmap unscaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (unscaledBitmap == null) throw new IOException("Cannot decode " + imageFile);
        Bitmap scaledBitmap = unscaledBitmap;
        ExifInterface exif;
        exif = new ExifInterface(imageFile.getAbsolutePath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        Matrix matrix = new Matrix();
        if (orientation == 6) { matrix.postRotate(90); }
        else if (orientation == 3) { matrix.postRotate(180); }
        else if (orientation == 8) { matrix.postRotate(270); }
        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        return scaledBitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int Width, int Height) {
        final int Height1 = options.outHeight;
        final int Width1 = options.outWidth;
        int inSampleSize = 1;

        if (Height1 > Height || Width1 > Width) {
            final int halfHeight = Height1 / 2;
            final int halfWidth = Width1 / 2;
            // Largest power of two that keeps both halved dimensions at or above the requested size
            while (halfHeight / inSampleSize >= Height && halfWidth / inSampleSize >= Width) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
