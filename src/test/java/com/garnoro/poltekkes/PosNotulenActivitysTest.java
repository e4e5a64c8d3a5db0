/*
 * Tests PosNotulenActivitys, the minutes screen of an event. It loads what the server holds: the
 * text, a photo count and a preview. It offers a retry when the fetch fails. It asks for camera
 * and image permissions before offering Kamera or Galeri, and warns before stored photos are
 * replaced. It sends the text with new compressed photos, or the text alone. The helpers seed the
 * server through the app's RestAdapter API, read back what it stored, answer the gallery pick with
 * MediaStore or stream-only content URIs, and find the AlertDialog on screen.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.models.Absensi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PosNotulenActivitysTest extends AppTestBase {

    /** The minutes screen of the first event, loaded; with minutes stored first when photos are given. */
    PosNotulenActivitys open(File... stored) throws Exception {
        MainActivity main = home();
        // Stored after signing in, because store sends the session token. Stored before the screen
        // opens, so the screen's first fetch already sees the minutes.
        if (stored.length > 0) store("Apel tertib", stored);
        PosNotulenActivitys screen = fromEvent(main, PosNotulenActivitys.class, R.id.notulen);
        // kirim turns visible once the load has finished. aFailedFetchOffersToTryAgain shows it
        // stays gone after a failed fetch.
        waitFor(() -> screen.findViewById(R.id.kirim).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Minutes sent to the stand-in by the app's own API, as another officer would have. */
    void store(String text, File... photos) throws Exception {
        Preferences pref = new Preferences(app);
        Map<String, RequestBody> fields = new HashMap<>();
        // The four text fields of the upload. apel "1" is the first event, the same id that
        // stored() asks for.
        for (String[] f : new String[][] {{"token", pref.getSession()}, {"dept", "1"}, {"apel", "1"}, {"deskripsi", text}}) {
            fields.put(f[0], RequestBody.create(f[1], MediaType.parse("text/plain")));
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (File photo : photos) {
            // Each photo becomes a part named attachment[] with its file name. With no photos,
            // only the text fields are sent.
            parts.add(MultipartBody.Part.createFormData("attachment[]", photo.getName(), RequestBody.create(photo, MediaType.parse("image/jpeg"))));
        }
        // Checks the status field in the answer's body, not the HTTP code.
        assertEquals("200", RestAdapter.Apiku().uploadMultipleFilesDynamic(fields, parts).execute().body().status);
    }

    /** What the stand-in holds for the first event. */
    Absensi stored() throws Exception {
        // Reads the minutes of event "1" with the current session.
        return RestAdapter.Apiku().get_notulen(new Preferences(app).getSession(), "1").execute().body().data;
    }

    /** The dialog on screen, when it is one of the app's AlertDialogs. */
    static AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog yet, when the latest dialog is a framework
        // AlertDialog, or when it has been dismissed. The waitFor(() -> dialog() != null) calls
        // rely on this.
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    static String message() {
        // Expects a message dialog to be showing. It throws when dialog() returns null.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void choose(String item) {
        // getListView returns null for a message dialog without items, so this needs the chooser
        // list to be showing.
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(item)) {
                // Clicks each item whose label equals the given text, with a freshly made row
                // view. If no label matches, nothing is clicked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    void grantPermissions() {
        // The same two permissions that the screen asks for in the permission test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** A photo that the phone's gallery holds, in its MediaStore. */
    Uri galleryPhoto(String name, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserts an entry into MediaStore, then writes the JPEG through the returned URI.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            jpeg(out, width, height);
        }
        return uri;
    }

    /** A gallery app whose photos come only as streams: it gives no file path in the DATA column. */
    public static class StreamOnlyGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row of nulls in whatever columns are asked for. A lookup of DATA
         * finds a row but no path, so the bytes can be reached only through openFile.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[projection.length]);
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment names a file in the app's cache, opened read-only.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    Uri streamOnlyPhoto(String name, int width, int height) throws Exception {
        Robolectric.setupContentProvider(StreamOnlyGallery.class, "gallery");
        try (OutputStream out = new FileOutputStream(new File(app.getCacheDir(), name))) {
            jpeg(out, width, height);
        }
        return Uri.parse("content://gallery/" + name);
    }

    /** Answers the gallery's pick with the given photos. */
    static void pick(Activity screen, Uri... photos) {
        // The screen must have started its pick with ACTION_PICK. This takes that request.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The first URI starts the ClipData and the rest are appended, so even a single photo
        // arrives as ClipData and not as the intent's data. photos needs at least one URI.
        ClipData clip = ClipData.newRawUri("", photos[0]);
        for (int i = 1; i < photos.length; i++) clip.addItem(new ClipData.Item(photos[i]));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Delivers RESULT_OK to the screen as the gallery's answer to its pick request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked);
    }

    static void waitForPreview(Activity screen) throws InterruptedException {
        ImageView preview = screen.findViewById(R.id.gambar);
        // Larger than the 16-pixel placeholder: the photo, cropped to the view.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() > 16);
    }

    @Test
    public void showsTheStoredMinutesPhotoAndCount() throws Exception {
        // Seeds minutes with two photos before the screen opens.
        PosNotulenActivitys screen = open(photo("a.jpg", 800, 600), photo("b.jpg", 600, 800));
        assertEquals("Apel tertib", text(screen, R.id.deskripsi));
        assertEquals("2 file dilampirkan", text(screen, R.id.jumlah));
        waitForPreview(screen);
    }

    @Test
    public void aFailedFetchOffersToTryAgain() throws Exception {
        MainActivity main = home();
        // The server stops after the home screen has loaded, so only this screen's fetch fails.
        server.stop();
        PosNotulenActivitys screen = fromEvent(main, PosNotulenActivitys.class, R.id.notulen);
        waitFor(() -> dialog() != null);
        assertEquals("Gagal mengambil data", message());
        // The send button stays hidden while nothing is loaded.
        assertEquals(View.GONE, screen.findViewById(R.id.kirim).getVisibility());
        // The server restarts before the retry, so the positive button's new fetch succeeds and
        // reveals kirim.
        server.start();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.kirim).getVisibility() == View.VISIBLE);
    }

    @Test
    public void asksForPermissionsThenAttachesPhotosFromTheGallery() throws Exception {
        PosNotulenActivitys screen = open();
        screen.findViewById(R.id.gambar).performClick();
        // Without the permissions, the first tap requests both and shows no chooser dialog.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, asked);
        assertNull(dialog());
        grantPermissions();

        // After the permissions are granted, the same tap opens the Kamera/Galeri chooser.
        screen.findViewById(R.id.gambar).performClick();
        choose("Galeri");
        pick(screen, galleryPhoto("a.jpg", 800, 600), galleryPhoto("b.jpg", 600, 800));
        assertEquals("2 file dilampirkan", text(screen, R.id.jumlah));
        waitForPreview(screen);
    }

    @Test
    public void attachesAPhotoFromTheCamera() throws Exception {
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category,
        // so an activity answers the capture intent.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        grantPermissions();
        PosNotulenActivitys screen = open();

        screen.findViewById(R.id.gambar).performClick();
        choose("Kamera");
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a URI of the app's own provider, not a MediaStore entry.
        assertEquals("com.garnoro.poltekkes.provider", output.getAuthority());
        // The test writes the picture to the target as a camera would.
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            jpeg(out, 640, 480);
        }
        // The result carries no data. The picture exists only at the EXTRA_OUTPUT URI.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitForPreview(screen);
        assertEquals(1, screen.multiplefile.size());
        // One photo is attached, and the count label is hidden for it. Two photos show "2 file
        // dilampirkan".
        assertEquals(View.GONE, screen.findViewById(R.id.jumlah).getVisibility());
    }

    @Test
    public void warnsBeforeStoredPhotosAreReplaced() throws Exception {
        grantPermissions();
        PosNotulenActivitys screen = open(photo("a.jpg", 800, 600));
        // With a photo already stored, the first tap shows a warning instead of the chooser.
        screen.findViewById(R.id.gambar).performClick();
        assertEquals("Dengan mengupdate foto apel, maka semua foto yang telah diupload sebelumnya akan dihapus",
                message());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the chooser's list dialog to follow the warning.
        waitFor(() -> dialog() != null && dialog().getListView() != null);
        choose("Galeri");
        // Peeks, so the pick request is checked without being taken.
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).peekNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void sendsNewPhotosCompressedWithTheText() throws Exception {
        grantPermissions();
        PosNotulenActivitys screen = open();
        screen.findViewById(R.id.gambar).performClick();
        choose("Galeri");
        // One photo comes from MediaStore at 4000x3000 and one from the stream-only provider at
        // 600x800. Both routes must reach the upload.
        pick(screen, galleryPhoto("a.jpg", 4000, 3000), streamOnlyPhoto("b.jpg", 600, 800));
        type(screen, R.id.deskripsi, "Apel diikuti seluruh pegawai");
        screen.findViewById(R.id.kirim).performClick();
        waitFor(() -> dialog() != null);
        assertEquals("Notulen berhasil dikirim", message());

        Absensi stored = stored();
        assertEquals("Apel diikuti seluruh pegawai", stored.notulen);
        // foto holds the stored file names separated by commas, one per photo sent.
        String[] names = stored.foto.split(",");
        assertEquals(2, names.length);
        BitmapFactory.Options first = new BitmapFactory.Options();
        // Decodes only the bounds and MIME type, not the pixels.
        first.inJustDecodeBounds = true;
        try (InputStream in = new URL(Config.baseUrl + "images/" + names[0]).openStream()) {
            BitmapFactory.decodeStream(in, null, first);
        }
        assertEquals("image/jpeg", first.outMimeType);
        // 4000x3000 arrives as 2000x1500, halved on each side and still 4:3.
        assertEquals(2000, first.outWidth);
        assertEquals(1500, first.outHeight);
        try (InputStream in = new URL(Config.baseUrl + "images/" + names[1]).openStream()) {
            // A 600-pixel-wide photo keeps its width, which is already within the 1280 limit.
            assertEquals(600, BitmapFactory.decodeStream(in).getWidth());
        }

        // Confirming the success dialog finishes the screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void sendsTheTextAloneWhenPhotosAreStored() throws Exception {
        PosNotulenActivitys screen = open(photo("a.jpg", 800, 600));
        // Keeps the stored photo names for comparison after the send.
        String photos = stored().foto;
        type(screen, R.id.deskripsi, "Apel dipimpin direktur");
        screen.findViewById(R.id.kirim).performClick();
        waitFor(() -> dialog() != null);
        // Minutes that already exist get the update message, not the send message.
        assertEquals("Notulen berhasil diperbarui", message());
        Absensi after = stored();
        assertEquals("Apel dipimpin direktur", after.notulen);
        // The photo names are unchanged, so only the text was sent.
        assertEquals(photos, after.foto);
    }

    @Test
    public void withoutDescriptionOrPhotoAsksToCompleteTheForm() throws Exception {
        // Text but no photo: the form is refused with a toast.
        PosNotulenActivitys noPhoto = open();
        type(noPhoto, R.id.deskripsi, "Apel tertib");
        noPhoto.findViewById(R.id.kirim).performClick();
        assertEquals("Lengkapi semua isian", ShadowToast.getTextOfLatestToast());

        // Clears the toasts, so the next assertion cannot see the earlier one.
        ShadowToast.reset();
        // A stored photo but empty text is also refused, and no dialog shows.
        PosNotulenActivitys noText = open(photo("a.jpg", 800, 600));
        type(noText, R.id.deskripsi, "");
        noText.findViewById(R.id.kirim).performClick();
        assertEquals("Lengkapi semua isian", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        ShadowToast.reset();
        MainActivity main = home();
        // Stored text without photos: the count is hidden and sending is still refused, because
        // there is no photo.
        store("Apel tertib");
        PosNotulenActivitys textOnly = fromEvent(main, PosNotulenActivitys.class, R.id.notulen);
        waitFor(() -> textOnly.findViewById(R.id.kirim).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, textOnly.findViewById(R.id.jumlah).getVisibility());
        textOnly.findViewById(R.id.kirim).performClick();
        assertEquals("Lengkapi semua isian", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSessionHandsOverToLoginAndFetchesNothing() throws Exception {
        // Opened directly with an event id and no sign-in.
        Intent intent = new Intent(app, PosNotulenActivitys.class).putExtra("id_apel", "1");
        PosNotulenActivitys screen = Robolectric.buildActivity(PosNotulenActivitys.class, intent).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // No dialog at all, so no fetch ended in the failure dialog before the handover.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
