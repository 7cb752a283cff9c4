/*
 * Static helpers with no shared state: a permission check and request, UTF-8 text files in one
 * folder on external storage, a check of HTTP results, PNG images in the app's private files
 * folder, and an MD5 hex digest. The external load and save both resolve names under
 * EXTERNAL_DIRECTORY, so a file saved by one is found by the other, and the two image methods
 * share Constants.IMAGE_DIRECTORY in the same way. I/O failures are logged and become null or a
 * no-op rather than being thrown.
 */
package com.garvitia.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.garvitia.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    private static final String TAG = "Indo.Util";

    /**
     * Folder on external storage that keeps the preferences' mirror.
     */
    private static final String EXTERNAL_DIRECTORY = "garvitia";

    public static boolean isPermissionGranted(Context aContext, String aPermission) {
        // Checked against this process's own pid and uid, so the answer is for the app itself.
        return aContext.checkPermission(aPermission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with aRequestCode. Before
     * Android 6 the permissions are granted at install, so nothing is asked.
     */
    public static void askingForStoragePermissions(Activity aActivity, int aRequestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            aActivity.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, aRequestCode);
        }
    }

    /**
     * Null when the file is missing or can't be read.
     */
    public static String loadFromExternalStorage(Context aContext, String aFileName) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), EXTERNAL_DIRECTORY), aFileName);
        if (!file.exists()) {
            return null;
        }
        try {
            // Decoded as UTF-8 to match saveToExternalStorage; readAll closes the stream even when
            // reading fails, and the whole file is held in memory.
            return new String(readAll(new FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            ILog.e(TAG, "loadFromExternalStorage: " + e.getMessage());
            return null;
        }
    }

    public static void saveToExternalStorage(Context aContext, String aFileName, String aData, boolean aAppend) {
        File dir = new File(Environment.getExternalStorageDirectory(), EXTERNAL_DIRECTORY);
        // The result of mkdirs is not checked; if the folder can't be made, opening the file
        // throws and the error is only logged below.
        dir.mkdirs();
        try {
            // With aAppend true the text is added to the end of any existing file; otherwise the
            // file is replaced.
            OutputStream out = new FileOutputStream(new File(dir, aFileName), aAppend);
            try {
                out.write(aData.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ILog.e(TAG, "saveToExternalStorage: " + e.getMessage());
        }
    }

    /**
     * Null when the request got a successful HTTP status and a body; otherwise the message to show.
     * A failed request comes with status -1.
     */
    public static String validateResponse(Context aContext, int aStatusCode, byte[] aResponse) {
        // Worked cases: 200 with a body gives null; 204, 200 with an empty body, 404 and -1 all
        // fall through to the message.
        if (aStatusCode >= 200 && aStatusCode < 300 && aResponse != null && aResponse.length > 0) {
            return null;
        }
        ILog.e(TAG, "validateResponse: status " + aStatusCode);
        return aContext.getString(R.string.connection_failed);
    }

    public static String getFileNameFromUrl(String aUrl) {
        // Takes the text after the last slash, so "img/a.png" gives "a.png"; with no slash
        // lastIndexOf is -1, so the whole string comes back, and a trailing slash gives an empty
        // string.
        return aUrl.substring(aUrl.lastIndexOf('/') + 1);
    }

    /**
     * Null when no image of that name was saved.
     */
    public static Bitmap loadImageFromStorage(Context aContext, String aFileName) {
        File file = new File(new File(aContext.getFilesDir(), Constants.IMAGE_DIRECTORY), aFileName);
        if (!file.exists()) {
            return null;
        }
        // decodeFile also returns null when the file exists but can't be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void saveToInternalStorage(Context aContext, String aFileName, Bitmap aBitmap) {
        File dir = new File(aContext.getFilesDir(), Constants.IMAGE_DIRECTORY);
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, aFileName));
            try {
                // PNG is lossless, so the quality argument has no effect; an existing image of
                // that name is overwritten.
                aBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ILog.e(TAG, "saveToInternalStorage: " + e.getMessage());
        }
    }

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes.
     */
    public static String MD5(String aText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask turns the signed byte into 0 to 255, so byte -1 prints as ff, and
                // %02x pads, so 10 prints as 0a; the 16-byte digest always gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream aIn) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream, keeping
            // only the n bytes each read filled.
            while ((n = aIn.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            aIn.close();
        }
    }
}
