/*
 * Stores and loads Java-serialised objects in one private SharedPreferences file by turning them
 * into Base64 strings. writeObject serialises any object under a key. readObject reverses this and
 * casts the result to a map of Integer to TableEntry, so it only fits values written that way.
 * Both paths log and swallow exceptions.
 */
package cn.dradaria.notepad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class SharedPreferencesUtil {

    private static final String TAG = "SharedPreferencesUtil";
    /**
     * Created lazily from the application context on first use and then shared by every call, so
     * the Context passed to later calls only matters the first time.
     */
    private static SharedPreferences sPref = null;

    public static SharedPreferences getPreference(Context context) {
        if (sPref == null) {
            sPref = context.getApplicationContext().getSharedPreferences("sp_notapad_label_config",
                    Context.MODE_PRIVATE);
        }
        return sPref;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreference(context).edit();
    }

    public static void writeObject(Context context, String key, Object object) {

        try {
            // 创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 创建字节对象输出流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节对象输出流
            oos.writeObject(object);
            // 将字节对象输出流转换为字节流
            byte[] tableData = baos.toByteArray();
            // 通过base64编码转换为String
            String tableString = new String(Base64.encode(tableData, Base64.DEFAULT));
            // commit writes synchronously, blocking the calling thread until the file is saved.
            getEditor(context).putString(key, tableString).commit();
        } catch (Exception e) {
            Logs.e(TAG, "saveObject error", e);
        }
    }

    public static Map<Integer, TableEntry> readObject(Context context, String key) {

        try {
            String tableString = getPreference(context).getString(key, null);
            // A missing key or empty string returns null, the same result as a decoding or
            // deserialisation failure caught below.
            if (TextUtils.isEmpty(tableString)) {
                return null;
            } else {
                // 通过base64解码String
                byte[] data = Base64.decode(tableString, Base64.DEFAULT);
                // 将字节数组转换为字节输入流
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                // 将字节输入流转换为字节对象输入流
                ObjectInputStream ois = new ObjectInputStream(bais);
                // 通过字节对象输入流读取数据并强制类型转换
                return (Map<Integer, TableEntry>) ois.readObject();
            }
        } catch (Exception e) {
            Logs.e(TAG, "readObject error", e);
        }
        return null;
    }
}
