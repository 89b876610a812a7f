/*
 * Lets the user pick a receipt photo from the gallery or the camera, previews it, and uploads it
 * as a multipart POST together with a typed reference number and the stored booking id. onCreate
 * asks for camera and storage permissions and opens the source dialog straight away. Each source
 * comes back through onActivityResult, and both routes end by setting picturePath, which
 * SubmitPayment sends when the save button is pressed. The JSON status in the reply decides
 * between a failure dialog and a return to the payment screen.
 */
package com.jaldalix.user.myapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadImage extends Activity {
    private Handler handler = new Handler();
    ImageView uiback;
    /**
     * File that SubmitPayment uploads. The camera branch of onActivityResult writes it on the main
     * thread, and ImageCompressionAsyncTask writes it on its background thread. It is null until
     * one of them has run.
     */
    File picturePath;
    Button uisave;
    EditText refID;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Preferences are read under exactly this name, as the other screens also do; a value stored
     * under any other name is never seen here, and the default is used instead.
     */
    private static final String PREF_NAME = "Activtiy";
    private static final String KEY_BOOKING_ID = "bookingid";
    private static final String KEY_BOOKING_NUM = "bookingnum";
    private static final String KEY_TOKEN_ID = "tokenid";
    private static final String KEY_PATH_ID = "pathid";
    private static final String KEY_STATUS = "status";
    /**
     * Static so that both onActivityResult and the compression task's onPostExecute can reach the
     * preview; it holds the view from the most recently created instance.
     */
    public static ImageView showImg;
    /**
     * Reply body of the last upload, or null when any step of the upload threw.
     */
    String responseString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_image);

        refID = (EditText) findViewById(R.id.refID);
        uiback = (ImageView) findViewById(R.id.uiBack);
        uisave = (Button) findViewById(R.id.uisave);

        // Returns to the payment screen and finishes this one, so this screen does not stay on the
        // back stack.
        uiback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), payment.class);
                startActivity(i);
                finish();
            }
        });

        //Show image
        showImg = (ImageView) findViewById(R.id.showImg);

        //Permission for choosing image
        int permissionCheck1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Asks only when the camera is not granted and the system reports that no rationale is
        // due. The one request also asks for both storage permissions.
        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_CAMERA_PERMISSION_CODE);
        }

        //Dialog
        showPictureDialog();

        // Starts the upload without checking that an image was chosen. With a null picturePath,
        // building the file part throws, the reply becomes null, and the user sees the "Payment
        // Failed" toast.
        uisave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new SubmitPayment().execute();
            }
        });
    }

    /**
     * GALLERY and CAMERA_REQUEST must differ so onActivityResult can tell the two results apart.
     * The permission codes only tag the permission request, which comes back through a different
     * callback.
     */
    private static final int GALLERY = 1;
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 1;
    private static final int MY_READING_PERMISSION_CODE = 1;
    private static final int WRITE_REQUEST_CODE = 1;

    /**
     * Items are matched by position: which 0 opens the gallery and which 1 opens the camera; any
     * other value does nothing.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {
                "Select photo from gallery",
                "Capture photo from camera"};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        // The picked image's content URI comes back in the result's data under request code
        // GALLERY.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, GALLERY);
    }

    private void takePhotoFromCamera() {
        // No output URI is supplied, so the camera app returns only a small thumbnail bitmap in
        // the "data" extra, which is what onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    //select existing or take a photo from official camera
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery pick or capture stops here, so neither branch below runs without a
        // result.
        if (resultCode==Activity.RESULT_CANCELED){
            return;
        }
        // Only the URI string is handed on; decoding and compression run off the main thread. The
        // try only covers creating and starting the task, not its work.
        if (requestCode == GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String photouri = data.getData().toString();
            try {
                new ImageCompressionAsyncTask(this, photouri).execute();
            } catch (Exception e) {
                Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAMERA_REQUEST) {
            // The thumbnail is shown at once, and it is then saved to the media store so it has a
            // file path that can be uploaded.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            showImg.setImageBitmap(photo);

            // getImageUri stores the bitmap and returns a content URI; getRealPathFromURI then
            // maps that URI to a filesystem path for picturePath.
            Uri tempUri = getImageUri(getApplicationContext(), photo);

            // CALL THIS METHOD TO GET THE ACTUAL PATH
            picturePath = new File(getRealPathFromURI(tempUri));
            Log.d("Picture Pathc", String.valueOf(picturePath));
        }
    }

    //Image Compression
    @SuppressLint("StaticFieldLeak")
    class ImageCompressionAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Context handed to compressImage together with the gallery URI string.
         */
        Context mContext;
        String uriPath;
        private Bitmap bitmap;
        CompressImage CI = new CompressImage();

        public ImageCompressionAsyncTask(Context context, String data) {
            mContext = context;
            uriPath = data;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The returned path replaces picturePath, so a later save uploads the compressed file
            // and not the original picked image.
            String file_path = CI.compressImage(mContext, uriPath);
            picturePath = new File(file_path);
            try {
                Uri imageUri = Uri.fromFile(picturePath);
                // Reads the file back for the preview. On IOException the bitmap stays null, and
                // onPostExecute passes null to the preview.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, where the static preview view can be updated.
            showImg.setImageBitmap(bitmap);
        }
    }

    /**
     * Reads the DATA column of the first row for uri. Returns "Not found" when the query gives no
     * cursor, no rows, or a null value; otherwise it returns the stored path string.
     */
    public static String getPath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String absolutePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                absolutePath = cursor.getString(column_index);
            }
            cursor.close();
        }
        return absolutePath == null ? "Not found" : absolutePath;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts the bitmap into the media store with title "Title" and no description; the
        // returned string is parsed as the new content URI.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Maps a content URI to the DATA column of its first row. Returns "" if there is no content
     * resolver or the query yields no cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = "";
        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                res = cursor.getString(idx);
                cursor.close();
            }
        }
        return res;
    }

    private class SubmitPayment extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            // The reference number is read from the text field each time save is pressed.
            String refNo = refID.getText().toString();

            sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            // If no booking id is stored, the booking_id part is sent as an empty string.
            String bookingid = sharedPreferences.getString(KEY_BOOKING_ID, "");

            Log.i("PICTURE", String.valueOf(picturePath));

            MultipartBody.Builder body = new MultipartBody.Builder();
            final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");

            try {
                body
                        .addFormDataPart("ref_no", refNo)
                        .addFormDataPart("booking_id", bookingid)
                        .addFormDataPart("file", "image.png", RequestBody.create(MEDIA_TYPE_PNG, picturePath))
                        .setType(MultipartBody.FORM);

                RequestBody postBodyImage = body.build();

                Request request = new Request.Builder()
                        .url(link.Payment)
                        .post(postBodyImage)
                        .build();

                OkHttpClient okClient = new OkHttpClient();
                // A blocking execute is used because doInBackground already runs off the main
                // thread.
                Response response = okClient.newCall(request).execute();
                // Any failure sets responseString to null, and onPostExecute then drops into its
                // catch.
                responseString = response.body().string();
                response.body().close();
            } catch (Exception e) {
                responseString = null;
            }
            // Handed to onPostExecute as result.
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Expects a reply such as {"status":0,"msg":"..."}. Status 0 counts as failure;
                // any other integer counts as success.
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt(KEY_STATUS);
                if (status == 0) {
                    String msg = jsonObject.getString("msg");

                    // The failure text is shown in a custom TextView, centred with 100 px padding
                    // above and below, reading "Payment Failed: " followed by the server message.
                    TextView text = new TextView(UploadImage.this);
                    text.setPadding(0, 100, 0, 100);
                    text.setText("Payment Failed: " + msg);
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(15);

                    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEUTRAL:
                                    finish();
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(UploadImage.this);
                    builder.setView(text);
                    // The dialog has no buttons and can only be cancelled, which leaves the user
                    // on this screen to try again.
                    builder.setCancelable(true);
                    builder.create().show();

                    // Posts an empty task after 2 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);
                } else {
                    Log.i("PAYMENT", String.valueOf(jsonObject));
                    // On success the reply is logged, the payment screen is opened and this one is
                    // finished.
                    Intent i = new Intent(getApplicationContext(), payment.class);
                    startActivity(i);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here, whether a null reply, non-JSON text or a missing status key,
                // ends in this toast.
                Toast.makeText(UploadImage.this, "Payment Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
