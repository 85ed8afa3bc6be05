/*
 * Stores notes, and their images and recordings, under a fixed per-user folder in the app's files
 * directory. A note is a list of typed items written as XML to a temp file, then renamed to the
 * MD5 of its bytes plus a caller-given id. getContentsData and getTodoChecked parse those files
 * back, createImageData saves JPEG copies of bitmaps, and deleteResourceFiles removes a file of
 * any of the three kinds. The constructor builds every directory path once and creates the missing
 * folders; all later methods resolve names against those shared File fields, so no method takes
 * full paths for notes.
 */
package cn.dradaria.notepad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Xml;

import cn.dradaria.notepad.io.KXmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentsData {

    private final static String TAG = "ContentsData";

    /**
     * Every save writes this one file in the user folder before renaming it. Its ".xml" ending is
     * the extension renameFile copies onto the final name.
     */
    private final static String CONTENT_DATA_TEMP_FILE_NAME = "temp.xml";
    /**
     * These type strings tag items in the XML and select the folder in deleteResourceFiles.
     * "image" and "record" are also the names of the two subfolders built in the constructor.
     */
    public final static String CONTENT_DATA_TYPE_TEXT = "text";
    public final static String CONTENT_DATA_TYPE_IMAGE = "image";
    public final static String CONTENT_DATA_TYPE_RECORD = "record";

    /**
     * CHECKLIST_UNCHECKED is what getTodoChecked returns when it never reaches the root tag, for
     * example when the file can't be opened.
     */
    public static final String CHECKLIST_CHECKED = "1";
    public static final String CHECKLIST_UNCHECKED = "0";
    public static final String CHECKLIST_NULL = "2";
    public static final String MODE_TITLE = "10";
    public static final String MODE_TITLE_CHECKED = "11";
    public static final String MODE_TITLE_SHORT_LINE = "12";
    public static final String MODE_TITLE_NUMBER = "13";
    public static final String MODE_SHORT_LINE = "9";
    public static final String MODE_NUMBER = "8";
    public static final String TITLE_BREAK_REAL_STRING = "@#&%-%&#@";
    public static final String TITLE_BREAK_CONTENT_STRING = "@#&%!%&#@";
    public static final String TITLE_CHECKED_BREAK = "5";

    public static final int DELETE_TRANSHCAN = 2;

    public static class CONTENTS_DATA {
        public String type;
        public String checked;
        public String content;
        public String todoTitleChecked;

        @Override
        public String toString() {
            return "type = " + type + " checked = " + checked + " content = "
                    + content;
        }
    }

    private Context mContext;
    private String mPackageName;
    private String userId;

    private File mAppDataDir;
    private File mAppFilesDir;
    public File mAppFilesUserDir;
    public File mAppFilesImageDir;
    public File mAppFilesRecordDir;

    /**
     * userHandle is fixed at 0, so userId is always "user-0". Notes then live in
     * <filesDir>/user-0, images in <filesDir>/user-0/image and recordings in
     * <filesDir>/user-0/record.
     */
    public ContentsData(Context context) {
        mContext = context;
        mPackageName = context.getPackageName();
        final int userHandle = 0;
        userId = "user-" + String.valueOf(userHandle);

        mAppDataDir = new File(Environment.getDataDirectory(), "data/" + mPackageName);
        mAppFilesDir = new File(mContext.getFilesDir().getAbsolutePath());
        mAppFilesUserDir = new File(mAppFilesDir, userId);
        mAppFilesImageDir = new File(mAppFilesUserDir, CONTENT_DATA_TYPE_IMAGE);
        mAppFilesRecordDir = new File(mAppFilesUserDir, CONTENT_DATA_TYPE_RECORD);
        createFilesDir();
    }

    /**
     * mkdir creates one level only, so the order here matters: each parent is created before its
     * child (user folder before image and record). The results of mkdir are not checked.
     */
    public void createFilesDir() {
        if (!mAppDataDir.exists()) {
            mAppDataDir.mkdir();
        }
        if (!mAppFilesDir.exists()) {
            mAppFilesDir.mkdir();
        }
        if (!mAppFilesUserDir.exists()) {
            mAppFilesUserDir.mkdir();
        }
        if (!mAppFilesImageDir.exists()) {
            mAppFilesImageDir.mkdir();
        }
        if (!mAppFilesRecordDir.exists()) {
            mAppFilesRecordDir.mkdir();
        }
    }

    public File getAppFilesImageDir() {
        return mAppFilesImageDir;
    }

    // Writes the note as XML to a temp file, then renames it to "<md5>_<id>.xml".
    public String setContentsData(LinkedList<CONTENTS_DATA> list, long fileNameId, String todoTitleChecked) {
        // Returns the final file name, or null when writing or closing fails; in that case the
        // temp file is deleted first.
        File temp = new File(mAppFilesUserDir, CONTENT_DATA_TEMP_FILE_NAME);
        FileOutputStream fos = null;
        boolean written = false;
        try {
            fos = new FileOutputStream(temp);
            KXmlSerializer s = new KXmlSerializer();
            s.setOutput(fos, "utf-8");
            // The XML declaration is written with standalone="yes"; indentation is enabled only
            // after it, so it applies to the element tree.
            s.startDocument(null, Boolean.valueOf(true));
            s.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            s.startTag(null, "nubia-note");
            Logs.d(TAG, "setContentsData: todoTitleChecked = " + todoTitleChecked);
            s.attribute(null, "todo_title_checked", todoTitleChecked);
            for (int i = 0; i < list.size(); i++) {
                s.startTag(null, "item");
                s.attribute(null, "type", list.get(i).type);
                // The checked attribute is left out when null, so getContentsData reads it back as
                // null for such items.
                if (list.get(i).checked != null) {
                    s.attribute(null, "checked", list.get(i).checked);
                }
                s.attribute(null, "content", list.get(i).content);
                s.endTag(null, "item");
            }
            s.endTag(null, "nubia-note");
            s.endDocument();
            written = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close also counts as a failed save, so the partly written temp is
                    // removed rather than renamed.
                    written = false;
                    e.printStackTrace();
                }
            }
        }
        if (!written) {
            temp.delete();
            return null;
        }
        // The hash is taken over the finished temp file's bytes, so identical note content with
        // the same id always yields the same name.
        return renameFile(temp, fileNameId);
    }

    /**
     * Parses an XML note file in the user folder, in file order. A new item is built on each
     * "item" start tag and added on its end tag; root attributes are ignored. If the file is
     * missing or the XML is malformed, the items parsed so far are returned, so the result is
     * never null, only possibly empty.
     */
    public LinkedList<CONTENTS_DATA> getContentsData(String fileName) {
        LinkedList<CONTENTS_DATA> list = new LinkedList<CONTENTS_DATA>();

        XmlPullParser parser = Xml.newPullParser();
        File file = new File(mAppFilesUserDir, fileName);
        FileInputStream fis = null;

        try {

            fis = new FileInputStream(file);
            parser.setInput(fis, "UTF-8");
            int mEventType = parser.getEventType();
            CONTENTS_DATA data = null;
            while (mEventType != XmlPullParser.END_DOCUMENT) {
                switch (mEventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("item")) {
                            data = new CONTENTS_DATA();
                            data.type = parser.getAttributeValue(null, "type");
                            data.checked = parser.getAttributeValue(null, "checked");
                            data.content = parser.getAttributeValue(null, "content");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("item")) {
                            // Items are appended only on their end tag, so an item cut off by a
                            // parse error is dropped.
                            list.add(data);
                            data = null;
                        }
                        break;
                    default:
                        break;
                }
                int event = parser.next();
                mEventType = event;

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public String getTodoChecked(String fileName) {
        String result = ContentsData.CHECKLIST_UNCHECKED;
        LinkedList<CONTENTS_DATA> list = new LinkedList<CONTENTS_DATA>();

        XmlPullParser parser = Xml.newPullParser();
        File file = new File(mAppFilesUserDir, fileName);
        FileInputStream fis = null;

        try {

            fis = new FileInputStream(file);
            parser.setInput(fis, "UTF-8");
            int mEventType = parser.getEventType();
            while (mEventType != XmlPullParser.END_DOCUMENT) {
                switch (mEventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("nubia-note")) {
                            result = parser.getAttributeValue(null, "todo_title_checked");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("nubia-note")) {
                        }
                        break;
                    default:
                        break;
                }
                int event = parser.next();
                mEventType = event;

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when the name or type is null or Util.isSecurePathForResource rejects the name.
     * "text" resolves in the user folder, where note XML files live. Any other unknown type
     * deletes nothing, and the delete result is ignored.
     */
    public void deleteResourceFiles(String fileNameNew, String type) {
        Logs.i("Constants", "deleteResourceFiles fileName:=" + fileNameNew + ", fileType:=" + type);
        if (fileNameNew == null || !Util.isSecurePathForResource(fileNameNew) || type == null) {
            return;
        }
        File resourceFile = null;
        if (type.equals(CONTENT_DATA_TYPE_TEXT)) {
            resourceFile = new File(mAppFilesUserDir, fileNameNew);
        } else if (type.equals(CONTENT_DATA_TYPE_IMAGE)) {
            resourceFile = new File(mAppFilesImageDir, fileNameNew);
        } else if (type.equals(CONTENT_DATA_TYPE_RECORD)) {
            resourceFile = new File(mAppFilesRecordDir, fileNameNew);
        }
        if (resourceFile != null) {
            resourceFile.delete();
        }
    }

    public String createImageData(String fullPath, Bitmap bitmap) {
        // The name is the decimal hashCode of fullPath (it may be negative) followed by a
        // fourteen-digit timestamp to the second, with no extension. For a hash of 731, the name
        // is "731" followed by those digits. The same source saved twice within one second gets
        // the same name and overwrites the earlier file.
        String nameNew = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        nameNew = String.valueOf(fullPath.hashCode()) + nameNew;
        File fileImage = new File(mAppFilesImageDir + File.separator + nameNew);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileImage);
            int orientation = Util.getInputOrientation(mContext, fullPath);
            // A photo taken turned (90, 180 or 270 degrees) is rotated upright before encoding,
            // since the copy keeps no EXIF. Both paths encode JPEG at quality 70.
            if (orientation != 0) {
                bitmap = resizeBitmapByScale(bitmap, orientation);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The name is returned even when encoding or writing failed, so the file it names may be
        // empty or absent.
        return nameNew;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks, then returns its MD5 as 32 lowercase hex
     * characters. Returns null on any read failure or if MD5 is unavailable.
     */
    public String getFileHashName(File mRecFile) {
        String returnResult = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mRecFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = -1;
            boolean b1 = false;
            while (true) {
                // read returns -1 at end of stream, which ends the loop. A zero-length read would
                // simply write nothing and loop again.
                b1 = (len = fis.read(b)) < 0;
                if (b1) break;
                bos.write(b, 0, len);
            }
            byte[] content = bos.toByteArray();

            MessageDigest dig = MessageDigest.getInstance("MD5");
            byte[] newContent = dig.digest(content);
            returnResult = bufferToHex(newContent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnResult;
    }

    /**
     * Null gives null and an empty array gives "". Otherwise each byte becomes two hex characters,
     * high nibble first. For (byte)0xA3, which is -93, the value & 0xf0 is 160, and 160 >> 4 gives
     * index 10 ('a'); & 0x0f gives 3, so the output is "a3". Masking before the shift keeps both
     * indexes in 0..15 even for negative bytes.
     */
    public String bufferToHex(byte[] md5Bytes) {
        final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f' };
        if (null == md5Bytes) {
            return null;
        }
        int length = md5Bytes.length;
        if (length <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            byte low = (byte) (md5Bytes[i] & 0x0f);
            byte height = (byte) ((md5Bytes[i] & 0xf0) >> 4);
            builder.append(hexDigits[height]);
            builder.append(hexDigits[low]);
        }
        return builder.toString();
    }

    private String renameFile(File oldFile, long fileNameId) {
        String fileOldName = oldFile.getName();
        String filePathName = oldFile.getParent();
        // The extension is everything from the last dot, ".xml" for the temp file. So a hash h and
        // id 42 give "h_42.xml" in the same folder.
        int index = fileOldName.lastIndexOf(".");
        String fileExten = fileOldName.substring(index);
        String fileNameHash = getFileHashName(oldFile);
        String fileNameNew = fileNameHash + "_" + fileNameId + fileExten;
        File newFile = new File(filePathName, fileNameNew);
        // The boolean from renameTo is not checked; the new name is returned and logged whatever
        // the outcome.
        oldFile.renameTo(newFile);
        Logs.i(TAG, "renameFile: fileNameNew = " + fileNameNew);
        return fileNameNew;
    }

    /**
     * Rotates by orientation degrees about the bottom-right corner, with no scaling.
     */
    private Bitmap resizeBitmapByScale(Bitmap bitmap, int orientation) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation, width, height);
        // createBitmap sizes the result to the rotated bounds, so the pivot does not shift the
        // image: a 90-degree turn of a 400x300 bitmap gives 300x400. Passing true applies
        // filtering while resampling.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return bitmap;
    }
}
