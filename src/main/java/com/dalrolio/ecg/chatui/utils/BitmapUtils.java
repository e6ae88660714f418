/*
 * Decodes, compresses and writes images for chat use. compressFile and getImageThumbnail both
 * decode a downsampled bitmap with compressImageBySize and encode it to JPEG in memory. They then
 * write the bytes through bitmap2File to the output path given by the chat file-transfer layer,
 * returning that path or null. saveBitmap2file separately writes a full-quality JPEG under the
 * public Pictures directory and registers it with the media store; getCacheDir and isFileExists
 * stand alone.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Returns null for a missing file, a maxSize of zero or less, or an undecodable image; maxSize
     * is in kilobytes.
     */
    public static String compressFile(File file, int maxSize) {
        String filePath = null;
        if (file == null || !file.exists() || maxSize <= 0) {
            return filePath;
        }
        int reqWidth = 2048;
        int reqHeight = 2048;
        Bitmap compressImage = compressImageBySize(file.getAbsolutePath(), reqWidth, reqHeight);
        if (compressImage == null) {
            return filePath;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        compressImage.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality drops by 10 from 80 until the JPEG fits, stopping at 0 even if it is still too
        // large. For example, a 300 KB result at 80 with maxSize 100 is re-encoded at 70, 60 and
        // so on, at most eight times. Sizes are compared in whole kilobytes, so 100.9 KB passes a
        // limit of 100.
        while (baos.toByteArray().length / 1024 > maxSize && options > 0) {
            baos.reset();
            options -= 10;
            compressImage.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // bitmap2File writes the bytes already held in baos; the bitmap is only null-checked
        // there.
        File createFile = bitmap2File(compressImage, baos);
        if (createFile != null) {
            filePath = createFile.getAbsolutePath();
        }
        return filePath;
    }

    public static String getImageThumbnail(String filePath, int reqWidth, int reqHeight) {
        String filePathThumbnail = null;
        if (!isFileExists(filePath) || reqWidth <= 0 || reqHeight <= 0) {
            return filePathThumbnail;
        }
        File createFileThumbnail = null;
        // Unlike compressFile there is no size loop: the thumbnail is a single JPEG at quality 80.
        Bitmap decode = compressImageBySize(filePath, reqWidth, reqHeight);
        if (decode != null) {
            ByteArrayOutputStream baosThumbnail = new ByteArrayOutputStream();
            decode.compress(Bitmap.CompressFormat.JPEG, 80, baosThumbnail);
            createFileThumbnail = bitmap2File(decode, baosThumbnail);
        }
        if (createFileThumbnail != null) {
            filePathThumbnail = createFileThumbnail.getAbsolutePath();
        }
        return filePathThumbnail;
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds reads only the dimensions, and the
     * second decodes pixels with the chosen sample size.
     */
    private static Bitmap compressImageBySize(String filePath, int reqWidth, int reqHeight) {
        Bitmap bitmap;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int heightRatio = height / reqHeight;
        int widthRatio = width / reqWidth;
        // The smaller ratio is used so neither side falls below the request. A 5000×3000 image
        // with a 2048×2048 request gives width ratio 2 and height ratio 1, so it decodes at full
        // size. Ratios of 0, from images smaller than the request or a failed bounds read, fall
        // back to 1.
        inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 路径
     * @return 存在返回true，否则false
     */
    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return new File(filePath).exists();
    }

    /**
     * 获取缓存路径
     *
     * @param context 上下文
     * @return 缓存路径
     */
    public static String getCacheDir(Context context) {
        File diskDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            diskDir = context.getExternalCacheDir();
        }
        // Falls back to the internal cache when external storage is unmounted, has no cache dir,
        // or the dir cannot be created.
        if (diskDir == null || !(diskDir.exists() || diskDir.mkdirs())) {
            diskDir = context.getCacheDir();
        }
        return diskDir.getAbsolutePath();
    }


    /**
     * 本地保存bitmap为file
     *
     * @param bitmap      Bitmap
     * @param byteBuilder ByteArrayOutputStream
     * @return File
     */
    public static File bitmap2File(Bitmap bitmap, ByteArrayOutputStream byteBuilder) {
        // byteBuilder is closed on every path after the null check. If the write fails, null is
        // returned.
        if (bitmap == null || byteBuilder == null) {
            return null;
        }
        File file = null;
        FileOutputStream byteOutputStream = null;
        try {
            // Each call writes to the path returned by the file-transfer layer; any exception
            // nulls the result, so callers see failure as null.
            file = new File(ChatApiManager.getInstance().getFileTransfer().getImageOutPath());
            byteOutputStream = new FileOutputStream(file);
            byteOutputStream.write(byteBuilder.toByteArray());
        } catch (Exception e) {
            file = null;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        } finally {
            try {
                if (byteOutputStream != null) {
                    byteOutputStream.close();
                }
                if (byteBuilder != null) {
                    byteBuilder.close();
                }
            } catch (IOException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, e.getMessage());
                }
            }
        }
        return file;
    }


    /**
     * Resolved once, when the class loads.
     */
    private static final String SD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    private static String generateFileName() {
        // A random UUID gives each saved picture a new name, so saves do not overwrite each other.
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        return uuidStr;
    }


    /**
     * 保存图片到相册
     *
     * @param bm      要保存的图片
     * @param context 上下文
     * @return 外部存储可用时返回true
     */
    public static boolean saveBitmap2file(final Bitmap bm, Context context) {
        // The result reflects only whether external storage is mounted; write and media-store
        // errors are caught and logged.
        String name = generateFileName() + ".JPEG";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(SD_PATH, name);
            FileOutputStream fos = null;
            try {
                if (!file.exists()) {
                    // Creates the Pictures directory if needed before creating the file.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "saveBitmap2file  e:" + e);
                }
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "saveBitmap2file  e:" + e);
                    }
                }
            }
            // 插入图库
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "saveBitmap2file  e:" + e);
                }
            }
            // 发送广播，通知刷新图库的显示
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + SD_PATH + "/" + name)));
            return true;
        }
        return false;
    }
}
