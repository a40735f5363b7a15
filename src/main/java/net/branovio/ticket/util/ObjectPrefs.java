/*
 * Persists arbitrary objects and plain strings in one private SharedPreferences file, obtained
 * through the application instance. put serializes an object with ObjectOutputStream and stores
 * the bytes as text via bytesToHex. readObject reverses this with hexToBytes and
 * ObjectInputStream, and getObject falls back to a default when reading yields null. saveString
 * and getString skip serialization. Failures in the object path are logged and swallowed, so
 * callers see only null or an unchanged entry.
 */
package net.branovio.ticket.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.branovio.ticket.base.APP;

/**
 * Objects are stored as uppercase hex of their Java serialization, in the "branovio" preferences
 * file.
 */
public class ObjectPrefs {

    private static final String PREFS_NAME = "branovio";

    public static void put(String key, Object value) {
        try {
            SharedPreferences preferences = APP.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The value must be Serializable, along with everything it references; otherwise
            // writeObject throws an IOException subclass, which is logged and nothing is saved.
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(value);//writeObject 为序列化
            editor.putString(key, bytesToHex(os.toByteArray()));
            // apply updates the in-memory preferences at once and writes to disk later, so a read
            // right after put already sees the value.
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SharePreferencesHelper", "保存obj失败");
        }
    }

    /**
     *字节数组转换为16进制字符串
     * @param b
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] b) {
        if (b == null)
            return null;//注意: 空指针不等于空字符串。
        if (b.length == 0)
            return "";
        StringBuffer sb = new StringBuffer(b.length);
        String sTemp;
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF makes the byte unsigned: -1 becomes 255, giving "ff" and then
            // "FF"; byte 10 gives "a", padded to "0A".
            sTemp = Integer.toHexString(0xFF & b[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * A missing key and a failed read both produce the default, so callers cannot tell them apart.
     */
    public static Object getObject(String key, Object defaultObject) {
        Object object = readObject(key);
        return object != null ? object : defaultObject;
    }

    public static Object readObject(String key) {
        try {

            SharedPreferences preferences = APP.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (preferences.contains(key)) {
                String value = preferences.getString(key, "");
                // An entry saved as an empty string through saveString reads as no object.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                byte[] b = hexToBytes(value);
                ByteArrayInputStream is = new ByteArrayInputStream(b);
                ObjectInputStream ois = new ObjectInputStream(is);
                return ois.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param hexString 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        //(1)十六进制字符串为奇数位时返回 null
        hexString = hexString.toUpperCase().trim();
        // Odd-length text cannot be split into byte pairs, so it yields null, as does any non-hex
        // character below.
        int oddbit = hexString.length() % 2;//奇数检测
        if (oddbit != 0) {//如果为奇数
            return null;
        }
        //(2)步长为2,拆分字符串:先转换成char数组。
        char[] hc = hexString.toCharArray();
        byte[] br = new byte[hexString.length() / 2];//放码值
        byte b = 0;//字符b:一个字节
        for (int p = 0; p < hc.length; p += 2) {
            if (hc[p] >= '0' && hc[p] <= '9') {
                // Worked example for "FF": the high digit gives 15*16 = 240, which wraps to -16 as
                // a byte; adding 15 gives -1, which is the byte 0xFF.
                b = (byte) ((hc[p] - '0') * 16);
            } else if (hc[p] >= 'A' && hc[p] <= 'F') {
                b = (byte) ((hc[p] - 'A' + 10) * 16);
            } else {
                return null;
            }
            if (hc[p + 1] >= '0' && hc[p + 1] <= '9') {
                b += (byte) ((hc[p + 1] - '0'));
            } else if (hc[p + 1] >= 'A' && hc[p + 1] <= 'F') {
                b += (byte) ((hc[p + 1] - 'A' + 10));
            } else {
                return null;
            }
            br[p / 2] = b;
        }
        return br;
    }

    /**
     * Writes to the same file as put, so keys of the two kinds must not collide.
     */
    public static void saveString(String key, String value) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String key) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key gives "", and a key written by put returns its hex text rather than the
        // object.
        return preferences.getString(key, "");
    }

}
