/*
 * Checks ImageUtil.decodeSampledBitmapFromFile. photo writes a JPEG that is red on its left half
 * and blue on its right, then stamps an EXIF orientation on it. The tests compare the decoded size
 * and the colour at the top left with what the requested size and the orientation should give. A
 * file that holds no image must fail with an IOException.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    /** A JPEG whose left half is red and right half blue, with the given EXIF orientation. */
    static File photo(int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers x from 0 up to width / 2. Blue from eraseColor fills the rest.
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, red);
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Bitmap.compress writes no orientation tag, so the tag is added afterwards.
        // saveAttributes rewrites the file in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void samplesDownWhileBothHalvesStayAtOrAboveTheRequestedSize() throws IOException {
        // 800x200 halved once is 400x100. Halving again would give 200x50, below the requested 100
        // in height, so decoding stops at 400x100. 90x60 is already under 100x100, so it comes
        // back whole and is not scaled up.
        assertEquals("400x100", size(ImageUtil.decodeSampledBitmapFromFile(photo(800, 200, 1), 100, 100)));
        assertEquals("90x60", size(ImageUtil.decodeSampledBitmapFromFile(photo(90, 60, 1), 100, 100)));
    }

    @Test
    public void turnsThePhotoUprightByItsExifOrientation() throws IOException {
        // orientation, size after turning, colour at the top left
        Object[][] cases = {{1, "200x100", Color.RED}, {6, "100x200", Color.RED}, {3, "200x100", Color.BLUE}, {8, "100x200", Color.BLUE}};
        // Orientation 6 turns the picture a quarter clockwise, so the red left half moves to the
        // top. Orientation 3 turns it by a half and orientation 8 a quarter counter-clockwise, and
        // both bring the blue right half to the top left.
        for (Object[] c : cases) {
            // Asking for 200x200 keeps a 200x100 photo from being sampled down, so only the turn
            // changes its size.
            Bitmap upright = ImageUtil.decodeSampledBitmapFromFile(photo(200, 100, (int) c[0]), 200, 200);
            assertEquals("orientation " + c[0], c[1], size(upright));
            int pixel = upright.getPixel(10, 10);
            // Compares the red and blue channels instead of exact pixel values, because JPEG
            // compression shifts the colours slightly.
            assertEquals("orientation " + c[0], c[2], Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE);
        }
    }

    @Test
    public void aFileThatIsNoImageFailsAsAnIOException() throws IOException {
        // The .jpg suffix does not make the file an image. Its content is plain text.
        File text = File.createTempFile("notes", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        assertThrows(IOException.class, () -> ImageUtil.decodeSampledBitmapFromFile(text, 100, 100));
    }
}
