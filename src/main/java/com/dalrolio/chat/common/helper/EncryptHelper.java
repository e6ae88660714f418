/*
 * Computes MD5 digests as lowercase hex for strings, request signatures and files, and checks a
 * file against an expected digest. The three string hashers (stringMD5, md5, getMD5Str) give the
 * same text and differ in how they fail: stringMD5 returns null when MD5 is unavailable, md5
 * returns null on any exception, and getMD5Str rethrows. Both sign overloads and stringTimeMD5
 * build an input string and hash it through stringMD5. checkMD5 hashes the file through
 * calculateMD5 and compares the result.
 */
package com.dalrolio.chat.common.helper;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptHelper {

    private static final String TAG = "EncryptHelper";

    /**
     * Hashes the plain concatenation; e.g. appId "a", timestamp 100 and appSecret "s" give the MD5
     * of "a100s".
     */
    public static String sign(String appId, long timestamp, String appSecret) {
        String sign = appId + timestamp + appSecret;
        return stringMD5(sign);
    }

    public static String sign(String appId, String userId, long timestamp) {
        // The labels are part of the hashed text: appId "a", time 5 and userId "u" hash
        // "appIdatime5userIdu".
        String sn = "appId" + appId + "time" + timestamp + "userId" + userId;
        return stringMD5(sn);
    }

    public static String md5(String txt) {
        String result = null;
        try {
            StringBuffer buf = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset; the other string hashers do the same.
            md.update(txt.getBytes());
            byte tmp[] = md.digest();
            for (byte b : tmp) {
                int i = b & 0xff;
                String s = Integer.toHexString(i);
                // toHexString drops the leading zero, so byte 0x0a yields "a" and is padded to
                // "0a", keeping two digits per byte.
                if (s.length() == 1) {
                    buf.append(0);
                }
                buf.append(s);
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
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
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    public static String stringMD5(String input) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes());
            return byteArrayToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
    }

    public static String byteArrayToHex(byte[] byteArray) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The byte is sign-extended to int, and the shift binds tighter than the mask. E.g. b
            // = -1 becomes 0xFFFFFFFF, shifts to 0x0FFFFFFF and masks to 15, which gives 'F'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        return new String(resultCharArray).toLowerCase();
    }

    public static String stringTimeMD5(String name, String time, String key) {
        // The name needs at least three characters or substring throws. "abcdef" splits into "abc"
        // and "def", while "abcd" gives the overlapping "abc" and "bcd".
        String nameS3 = name.substring(0, 3);
        String nameE3 = name.substring(name.length() - 3);

        String iges = stringMD5(stringMD5(nameS3) + stringMD5(nameE3));

        return stringMD5(time + key + iges);
    }

    public static boolean checkMD5(String md5, File updateFile) {
        if (TextUtils.isEmpty(md5) || (updateFile == null)) {
            SDKLog.e(TAG, "FileMD5 string empty or updateFile null");
            return false;
        }

        String calculatedDigest = calculateMD5(updateFile);
        if (calculatedDigest == null) {
            SDKLog.e(TAG, "calculatedDigest null");
            return false;
        }

        if (SDKLog.isVerboseLoggable()) SDKLog.v(TAG, "Calculated digest: " + calculatedDigest);
        if (SDKLog.isVerboseLoggable()) SDKLog.v(TAG, "Provided digest: " + md5);

        // Case is ignored because calculateMD5 yields lowercase hex while the expected value may
        // be uppercase.
        return calculatedDigest.equalsIgnoreCase(md5);
    }

    public static String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            SDKLog.e(TAG, "Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            SDKLog.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // Reads in 8 KB chunks, so a large file is hashed without being loaded whole.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            // BigInteger drops leading zero digits, so "%32s" pads to 32 characters with spaces,
            // which are then replaced by '0'. A digest starting 0x00 0x1f would otherwise print as
            // 30 characters starting "1f".
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');

        } catch (IOException e) {
            // Read errors are not turned into null like the setup failures above; they escape
            // checkMD5 as an unchecked exception.
            throw new RuntimeException("Unable to process file for FileMD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                SDKLog.e(TAG, "Exception on closing FileMD5 input stream", e);
            }
        }
    }

}
