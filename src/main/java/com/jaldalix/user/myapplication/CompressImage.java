/*
 * Produces a downscaled JPEG copy of the image at a content URI using two decodes: the first reads
 * only the size, from which a power-of-two sample size is chosen, and the second decodes the
 * reduced bitmap, which is saved at quality 80 in files/receipts.
 */
package com.jaldalix.user.myapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a smaller JPEG copy of a picked image in the app's own storage, for upload.
 */
public class CompressImage {
    private static final int MAX_SIZE = 1024;

    // Returns the path of the copy, or null when the image cannot be read or written.
    public String compressImage(Context context, String imageUri) {
        Uri uri = Uri.parse(imageUri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass; decode opens and closes its own stream, so the second pass reads
            // the URI afresh.
            decode(context, uri, options);
            options.inSampleSize = 1;
            // Doubles until the longer side divided by it fits MAX_SIZE: for 4000x3000 the checks
            // give 4000, 2000 then 1000, so 4 is used and the bitmap is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, options);

            File dir = new File(context.getFilesDir(), "receipts");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
