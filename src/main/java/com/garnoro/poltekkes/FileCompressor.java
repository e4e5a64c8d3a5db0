/*
 * Makes a smaller JPEG of a photo by handing ImageUtil.compressImage a 1280 by 1280 limit, JPEG
 * format, quality 75 and a target path in the "compressed" folder of the app's cache.
 */
package com.garnoro.poltekkes;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Makes the smaller JPEG copy of a photo that is uploaded with the minutes.
 */
public class FileCompressor {
    private static final int MAX_WIDTH = 1280;
    private static final int MAX_HEIGHT = 1280;
    private static final int QUALITY = 75;

    private final File destination;

    public FileCompressor(Context context) {
        destination = new File(context.getCacheDir(), "compressed");
    }

    public File compressToFile(File imageFile) throws IOException {
        // The target keeps only the input's file name, so two inputs with the same name from
        // different folders get the same target path.
        return ImageUtil.compressImage(imageFile, MAX_WIDTH, MAX_HEIGHT, Bitmap.CompressFormat.JPEG,
                QUALITY, new File(destination, imageFile.getName()).getPath());
    }
}
