/*
 * Shows the minutes (notulen) for the id_apel passed in the intent. The user can attach photos
 * from the camera or the gallery and then submit the text with or without new photos. onCreate
 * sends a user who is not logged in to LoginActivity; otherwise get_notulen fills the description
 * and stores the server's photo names in foto. Photos picked on this screen collect in
 * multiplefile, and mPhotoFile holds the preview file and the camera's target file. The send
 * button works from both lists: it posts text only when the server already has photos and nothing
 * new was picked, and otherwise uploads the compressed local files in a multipart request.
 */
package com.garnoro.poltekkes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackAbsen;
import com.garnoro.poltekkes.api.callbacks.CallbackPost;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosNotulenActivitys extends AppCompatActivity {

    /**
     * Passed to ActivityCompat.requestPermissions and checked again in onRequestPermissionsResult,
     * so the two values must stay equal.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 100;
    private Preferences pref;
    private Button kirim;
    private ImageView attach;
    private EditText deskripsi;
    private TextView jumlah;
    private String deskripsiText;

    private ProgressDialog progressDialog;
    /**
     * Used in prepareFilePart to shrink each image before it goes into the multipart upload.
     */
    FileCompressor mCompressor;
    /**
     * Set in openCamera before the camera starts, so the camera writes into this file through
     * EXTRA_OUTPUT. After a gallery pick it points at the first entry of multiplefile, for the
     * preview.
     */
    File mPhotoFile;

    /**
     * Both launchers append to this list. A camera shot taken after a gallery pick is added to the
     * same list, not swapped in for it.
     */
    final List<File> multiplefile = new ArrayList<>();

    /**
     * Photo file names already stored on the server, filled by get_notulen. It stays empty until
     * that succeeds, so length checks treat "not loaded yet" the same as "no photos".
     */
    private String[] foto = new String[0];

    // Launcher untuk kamera
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // The camera returns no data here; the image is already in mPhotoFile, so only the
                // result code is checked.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled capture gives a result other than RESULT_OK. The empty temp file
                    // is then not added, although mPhotoFile still points at it.
                    if (result.getResultCode() == RESULT_OK && mPhotoFile != null) {
                        multiplefile.add(mPhotoFile);
                        Glide.with(PosNotulenActivitys.this)
                                .load(mPhotoFile)
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.bg_gray))
                                .into(attach);

                        // The count label shows only for two or more local files. A single shot
                        // hides it even if the server had several photos.
                        updateCount();
                    }
                }
            }
    );

    // Launcher untuk galeri
    private final ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled picker returns no data, so nothing is added and the preview is
                    // unchanged.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        // When several images are chosen they arrive as ClipData, and getData is
                        // used only for a single pick.
                        if (data.getClipData() != null) {
                            // Multiple images selected
                            int count = data.getClipData().getItemCount();
                            for (int i = 0; i < count; i++) {
                                Uri imageUri = data.getClipData().getItemAt(i).getUri();
                                // Each picked content URI is turned into a file path from the
                                // MediaStore DATA column, or a copy in the cache when it has none,
                                // because the upload reads the images as File objects.
                                multiplefile.add(new File(getRealPathFromUri(imageUri)));
                            }
                        } else if (data.getData() != null) {
                            // Single image selected
                            Uri imageUri = data.getData();
                            multiplefile.add(new File(getRealPathFromUri(imageUri)));
                        }

                        // Set file pertama sebagai preview
                        try {
                            // get(0) throws on an empty list, for example a result with neither
                            // ClipData nor a URI; mPhotoFile then keeps its old value. Because it
                            // is always the first entry, the preview may still be an earlier
                            // camera shot rather than the new pick.
                            mPhotoFile = multiplefile.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Glide.with(PosNotulenActivitys.this)
                                .load(mPhotoFile)
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.bg_gray))
                                .into(attach);

                        updateCount();
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_notulen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow this enables is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mCompressor = new FileCompressor(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mohon tunggu");
        pref = new Preferences(getApplicationContext());
        // The return stops the view setup, so no listeners are attached when the screen closes for
        // login.
        if (!pref.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        attach = findViewById(R.id.gambar);
        deskripsi = findViewById(R.id.deskripsi);
        jumlah = findViewById(R.id.jumlah);
        kirim = findViewById(R.id.kirim);

        // Stays hidden until get_notulen gets a successful response, so a send cannot run before
        // foto matches the server.
        kirim.setVisibility(View.GONE);

        get_notulen();

        // Every tap goes through the permission check before any picker opens.
        attach.setOnClickListener(v -> requestPermissions());

        kirim.setOnClickListener(v -> {
            deskripsiText = deskripsi.getText().toString().trim();

            // Needs non-empty text plus at least one photo, local or on the server. Example: foto
            // has 2 names and multiplefile is empty, so kirim_notulen runs. With one new file,
            // uploadPhotos runs whatever foto holds.
            if (!deskripsiText.isEmpty() && (!multiplefile.isEmpty() || foto.length > 0)) {
                if (foto.length > 0 && multiplefile.isEmpty()) {
                    kirim_notulen(deskripsiText);
                } else
                    uploadPhotos(multiplefile, deskripsiText);
            } else {
                Toast.makeText(getApplicationContext(), "Lengkapi semua isian", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the saved minutes using the session token and the intent's id_apel, and shows the
     * progress dialog until the call returns.
     */
    private void get_notulen() {
        progressDialog.show();
        RestAdapter.Apiku().get_notulen(pref.getSession(), getIntent().getStringExtra("id_apel")).enqueue(new Callback<CallbackAbsen>() {
            @Override
            public void onResponse(@NonNull Call<CallbackAbsen> call, @NonNull Response<CallbackAbsen> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    CallbackAbsen resp_body = response.body();
                    // Shown for any successful HTTP response, even when the body's status is not
                    // "200".
                    kirim.setVisibility(View.VISIBLE);

                    // The status is compared as a string. A status other than "200" leaves the
                    // fields empty and foto unchanged.
                    if (resp_body.status.equals("200")) {
                        // Comma-separated file names from the server, none when it is empty. Only
                        // the first one is previewed, and the count label shows how many there are.
                        foto = resp_body.data.foto.isEmpty() ? new String[0] : resp_body.data.foto.split(",");
                        if (foto.length > 0) {
                            // Server photos are loaded by name from the images path under
                            // Config.baseUrl.
                            Glide.with(PosNotulenActivitys.this)
                                    .load(Config.baseUrl + "images/" + foto[0])
                                    .centerCrop()
                                    .into(attach);

                            jumlah.setVisibility(View.VISIBLE);
                            jumlah.setText(String.format("%d file dilampirkan", foto.length));
                        } else jumlah.setVisibility(View.GONE);

                        // Replaces whatever is in the text box with the saved notulen.
                        deskripsi.setText(resp_body.data.notulen);
                    }

                } else Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull Call<CallbackAbsen> call,@NonNull Throwable t) {
                progressDialog.dismiss();
                new AlertDialog.Builder(PosNotulenActivitys.this)
                        .setMessage("Gagal mengambil data")
                        .setPositiveButton("Coba Lagi", (dialog, which) -> {
                            dialog.dismiss();
                            // Retry calls get_notulen again, which shows the progress dialog again
                            // and can repeat as many times as the user chooses.
                            get_notulen();
                        })

                        .setNegativeButton("Kembali", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    /**
     * Gathers the missing permissions: the camera, plus READ_MEDIA_IMAGES on API 33 and up or
     * READ_EXTERNAL_STORAGE below it. If any are missing it only asks for them, and the user has
     * to tap the image again after granting. Once all are granted, it asks for confirmation first
     * when the server already has photos.
     */
    private void requestPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();

        // Permission kamera
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }

        // Permission storage dengan pengecekan versi Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (API 33) ke atas
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            // Android 12 (API 32) ke bawah
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        // Requesting even one permission ends this path; the picker opens only when nothing is
        // missing.
        if (!permissionsToRequest.isEmpty()) {
            // Request permissions jika belum ada
            ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[0]),
                    REQUEST_CODE_PERMISSIONS);
        } else {
            // Semua permission sudah ada, lanjut pilih gambar
            if (foto.length > 0) {
                // The replace warning appears only when foto is not empty, that is, when the
                // server already reported photos.
                new AlertDialog.Builder(this)
                        .setTitle("Update")
                        .setMessage("Dengan mengupdate foto apel, maka semua foto yang telah diupload sebelumnya akan dihapus")
                        .setPositiveButton("Ya", (dialog, which) -> {
                            dialog.dismiss();
                            selectImage();
                        })
                        .setNegativeButton("Kembali", (dialog, which) -> dialog.dismiss())
                        .show();
            } else
                selectImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only shows a toast; it does not open the picker, so the next tap on the image goes
        // through requestPermissions again.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {

                Toast.makeText(this, "Izin diberikan, silakan coba lagi", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Izin diperlukan untuk melanjutkan", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Matches the choice by its label text. If a label in items changes, the equals checks below
     * must change with it.
     */
    private void selectImage() {
        final CharSequence[] items = {"Kamera", "Galeri", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PosNotulenActivitys.this);
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals("Kamera")) {
                openCamera();
            } else if (items[item].equals("Galeri")) {
                openGallery();
            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle ACTION_IMAGE_CAPTURE, and the user
        // is told so instead of a launch failing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // The file must exist before launch because its content URI is handed to the
                // camera app.
                mPhotoFile = createImageFile();
                // The authority is the package name plus ".provider", which has to match the
                // FileProvider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", mPhotoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Lets the camera app write into the provider URI of a file that belongs to this
                // app.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraLauncher.launch(takePictureIntent);
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Terjadi kesalahan saat membuat file", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Aplikasi kamera tidak tersedia", Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        // With this extra a picker may return several images; galleryLauncher handles both the
        // single and the multiple form.
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        galleryLauncher.launch(galleryIntent);
    }

    /**
     * Counts only local files. Example: with 3 server photos the label reads "3 file dilampirkan",
     * and after one camera shot the size is 1, so it is hidden.
     */
    private void updateCount() {
        if (multiplefile.size() > 1) {
            jumlah.setVisibility(View.VISIBLE);
            jumlah.setText(String.format("%d file dilampirkan", multiplefile.size()));
        } else jumlah.setVisibility(View.GONE);
    }
    /**
     * The timestamp is to the second, and createTempFile adds its own suffix, so two shots in the
     * same second still get different names. Files go in the app's own external Pictures folder.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Returns the DATA column of the content URI when the provider has that column and a value in
     * it; otherwise it copies the stream into the cache and returns the copy's path.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            // getColumnIndex returns -1 when the provider has no DATA column, and the next line
            // checks for that.
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = columnIndex < 0 ? null : cursor.getString(columnIndex);
            if (path != null) return path;
            // The provider gives no file path, so the image is copied into the cache and the copy
            // is read instead.
            File copy = new File(getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(contentUri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // Copies 8192-byte chunks until read reports no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return copy.getPath();
        } finally {
            // The finally block closes the cursor on both the direct-path return and the copy
            // return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sends only the text, with the session token, id_apel and department id; no files are
     * attached.
     */
    private void kirim_notulen(String notulen) {
        progressDialog.show();
        RestAdapter.Apiku().post_notulen(pref.getSession(), getIntent().getStringExtra("id_apel"), pref.getIdDept(), notulen).enqueue(new Callback<CallbackPost>() {
            @Override
            public void onResponse(@NonNull Call<CallbackPost> call, @NonNull Response<CallbackPost> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    CallbackPost resp = response.body();
                    // On "200" a dialog that cannot be dismissed offers only the way back, so the
                    // user leaves after saving. Any other status shows the server message and
                    // keeps the screen open to retry.
                    if (resp.status.equals("200")) {
                        new AlertDialog.Builder(PosNotulenActivitys.this)
                                .setMessage(resp.data)
                                .setCancelable(false)
                                .setPositiveButton("Kembali", (dialog, which) -> {
                                    dialog.dismiss();
                                    onBackPressed();
                                }).show();
                    } else {
                        new AlertDialog.Builder(PosNotulenActivitys.this)
                                .setMessage(resp.data)
                                .setPositiveButton("Coba lagi", (dialog, which) -> {
                                    dialog.dismiss();
                                }).show();
                    }
                } else Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull Call<CallbackPost> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                new AlertDialog.Builder(PosNotulenActivitys.this)
                        .setTitle("Maaf!")
                        .setMessage("Sepertinya kamu sedang tidak terhubung dengan sistem")
                        .setPositiveButton("Tutup", (dialog, which) -> {
                            dialog.dismiss();

                        }).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns false after going back, so the up arrow is not passed on to the default
            // handling.
            super.onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compresses every file into a part before it sends anything. If one fails, the whole upload
     * stops and no request is made.
     */
    public void uploadPhotos(List<File> photoFiles, String notulen) {
        progressDialog.show();

        // Konversi List<File> ke List<MultipartBody.Part>
        List<MultipartBody.Part> fileParts = new ArrayList<>();
        for (File photoFile : photoFiles) {
            MultipartBody.Part part = prepareFilePart(photoFile);
            // A null part means compression threw, so the dialog is closed here because no
            // callback will close it.
            if (part == null) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Foto tidak dapat diproses", Toast.LENGTH_SHORT).show();
                return;
            }
            fileParts.add(part);
        }

        RequestBody token = createPartFromString(pref.getSession());
        RequestBody id_dept = createPartFromString(pref.getIdDept());
        RequestBody id_apel = createPartFromString(getIntent().getStringExtra("id_apel"));
        RequestBody notulenNya = createPartFromString(notulen);

        // These keys are the form field names of the multipart request, and the server reads the
        // values under exactly these names.
        Map<String, RequestBody> params = new HashMap<>();
        params.put("token", token);
        params.put("dept", id_dept);
        params.put("apel", id_apel);
        params.put("deskripsi", notulenNya);

        // Menggunakan endpoint dinamis
        RestAdapter.Apiku().uploadMultipleFilesDynamic(params, fileParts).enqueue(new Callback<CallbackPost>() {
            @Override
            public void onResponse(@NonNull Call<CallbackPost> call, @NonNull Response<CallbackPost> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    CallbackPost resp = response.body();
                    if (resp.status.equals("200")) {
                        new AlertDialog.Builder(PosNotulenActivitys.this)
                                .setMessage(resp.data)
                                .setCancelable(false)
                                .setPositiveButton("Kembali", (dialog, which) -> {
                                    dialog.dismiss();
                                    onBackPressed();
                                }).show();
                    } else {
                        new AlertDialog.Builder(PosNotulenActivitys.this)
                                .setMessage(resp.data)
                                .setPositiveButton("Coba lagi", (dialog, which) -> {
                                    dialog.dismiss();
                                }).show();
                    }
                } else Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull Call<CallbackPost> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                new AlertDialog.Builder(PosNotulenActivitys.this)
                        .setTitle("Maaf!")
                        .setMessage("Sepertinya kamu sedang tidak terhubung dengan sistem")
                        .setPositiveButton("Tutup", (dialog, which) -> {
                            dialog.dismiss();

                        }).show();
            }
        });
    }

    /**
     * Returns null on IOException, which uploadPhotos takes as the signal to abort. Every file
     * goes under the repeated field name attachment[], with the compressed file's name.
     */
    private MultipartBody.Part prepareFilePart(File photoFile) {
        File compressedFile;
        try {
            compressedFile = mCompressor.compressToFile(photoFile);
            RequestBody requestFile = RequestBody.create(compressedFile, MediaType.parse("image/*"));
            return MultipartBody.Part.createFormData("attachment[]", compressedFile.getName(), requestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps a plain string as a form field body for the params map in uploadPhotos.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(descriptionString, MediaType.parse("multipart/form-data"));
    }
}
