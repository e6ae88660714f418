/*
 * Static helpers for the picture flow: a camera feature check, Gson serialisation that catches its
 * errors, MD5 hex digests of strings and files, and writing or rotating a bitmap into a JPEG in
 * the files directory. Each helper is independent, and most failures are logged and returned as
 * null.
 */
package com.dalrolio.ecg.chatui.picture.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    private static final String TAG = "Utils";

    private static Gson gson = new Gson();

    public static boolean checkCameraHardware(Activity activity) {
        if (activity == null) {
            return false;
        }
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Any exception during serialisation is logged and null is returned, so callers must handle
     * null.
     */
    public static String toJson(Object o) {
        try {
            return gson.toJson(o);
        } catch (Exception e) {
            Log.e(TAG, "toJson err:", e);
        }
        return null;
    }


    /**
     * The four parts are joined with no separator before hashing, so ("ab", "c", ...) and ("a",
     * "bc", ...) give the same digest.
     */
    public static String sign(String str1, String str2, String str3, String sign) {
        return getMD5Str(str1 + str2 + str3 + sign);
    }

    /*
     * Calculate checksum of a file using MD5 algorithm
     * @param file
     *            checksum is to be calculated for this file
     * @return The checksum or null if an exception is encountered.
     */
    public static String calculateMD5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // BigInteger drops leading zero digits, so the hex is left-padded with spaces to 32
            // characters and the spaces become zeros. For example, a digest whose first byte is
            // 0x0a gives 31 digits and gains one leading "0".
            String output = String.format("%32s", new BigInteger(1, md5sum).toString(16)).replace(' ', '0');
            return output;
        } catch (IOException e) {
            // Unlike the setup failures above, which return null, a read failure is rethrown
            // unchecked; the finally block still closes the stream.
            throw new RuntimeException("Unable to process file for FileMD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing FileMD5 input stream", e);
            }
        }
    }

    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        byte[] byteArray = messageDigest.digest();
        StringBuilder md5StrBuff = new StringBuilder();
        for (byte b : byteArray) {
            // Masking with 0xFF maps a signed byte to 0..255, so -1 becomes 255 and prints "ff". A
            // single-digit value gets a leading zero, so 5 prints "05", which keeps the result at
            // 32 characters.
            int value = b & 0xFF;
            if (Integer.toHexString(value).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(value));
            } else {
                md5StrBuff.append(Integer.toHexString(value));
            }
        }
        return md5StrBuff.toString();
    }

    public static File rotate(Context context, Bitmap img, int rotate) {
        Matrix matrix = new Matrix();

        // postRotate takes degrees. createBitmap with filtering returns a new bitmap sized to the
        // rotated bounds, so rotating a 400x300 image by 90 gives 300x400.
        matrix.postRotate(rotate);

        int width = img.getWidth();

        int height = img.getHeight();

        img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
        return bitmap2File(context, img);
    }

    /**
     * Returns null for a null bitmap or context, or when the write fails. Otherwise it writes a JPEG at quality 90 to the
     * files directory, named by the current millisecond time.
     */
    public static File bitmap2File(Context context, Bitmap bitmap) {
        if (bitmap == null || context == null) {
            return null;
        }
        File file = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        FileOutputStream fos = null;
        try {
            file = new File(context.getFilesDir(), System.currentTimeMillis() + ".jpg");
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.close();
            baos.close();
        } catch (Exception e) {
            Log.e(TAG, "bitmap2File err:", e);
            // A file left half written by a failed write is deleted, so callers never receive a
            // partial image.
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            // The try block may already have closed both streams; closing them again here has no
            // effect and covers the failure path.
            try {
                if (fos != null) {
                    fos.close();
                }
                baos.close();
            } catch (IOException e) {
            }
        }
        return file;
    }

}
