/*
 * Static helpers for a notepad app covering images, sharing, alarms, dates and settings. Images
 * are first decoded for bounds only, given a sample size by calculateInSampleSize, then scaled by
 * resizeBitmap or re-encoded. Views are drawn into bitmaps; saveShareBitmap writes them under the
 * public Pictures directory and records the file in sNoteShareFile, which the image share methods
 * and getShareImagePath read afterwards. Reminder and trash-delete alarms use broadcast
 * PendingIntents to NotePadRemindReceiver, told apart per note by a category holding the note id,
 * so setting and cancelling must rebuild the same intent. Other methods migrate legacy classify
 * values to label rows, format dates relative to today and read system settings, with a little
 * static state that lasts only as long as the process.
 */
package cn.dradaria.notepad.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.receiver.NotePadRemindReceiver;
import cn.dradaria.notepad.widget.NotePadWidgetProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * All fields and methods are static and nothing is kept per instance, so callers use the class
 * name directly; several methods share the static fields below, whose values last only as long as
 * the process.
 */
public class Util {

    /**
     * Limit on files in the share-image folder before saveShareBitmap deletes the oldest one. The
     * check runs before the new file is written, so a call that finds 31 files removes one and
     * leaves 31 after writing.
     */
    private static final int MAX_CACHE_SHARE_IMG = 30;
    /**
     * Last image written by saveShareBitmap. Both image share methods and getShareImagePath read
     * it, so a save must come first. It stays null until then, and each save replaces it.
     */
    private static File sNoteShareFile;

    /**
     * Thirty days in milliseconds plus 100. 30 * 24 * 3600 = 2,592,000 is computed as int, then
     * the 1000L factor widens it to long, giving 2,592,000,100. timedDeleteTransChan subtracts it
     * from the current time to get its cutoff.
     */
    public static final long MONTHTIME = 30 * 24 * 3600 * 1000L + 100;
    private static final String SUPPORT_NAVIGATION_BAR = "qemu.hw.mainkeys";
    /**
     * The restore flag and last sync time live only in these statics and are not persisted here,
     * so they reset to false and 0 when the process restarts.
     */
    private static boolean sRestore = false;
    private static long sLastSyncTime;
    private static final String TAG = "Util";
    private static final String DOCUMENT_AUTHORITY = "com.android.providers.media.documents";

    private static final String SINGLE_HAND_KEY = "single_reverse_switch";
    private static final String LEFT_RIGHT_USE = "single_hand_common_use";
    /**
     * Content URIs of the two system settings that isSingleReverseOpen and isLeftOpen read; a
     * ContentObserver registered on them is notified when either value changes.
     */
    public static final Uri SINGLE_REVERSE_SWITCH_URI = Settings.System.getUriFor(SINGLE_HAND_KEY);
    public static final Uri LEFT_AND_RIGHT_HAND_SWITCH_URI = Settings.System.getUriFor(LEFT_RIGHT_USE);

    /**
     * Settings.Global key read by getNavigationStatus; only a stored value of 1 counts as enabled.
     */
    public static final String NAVIGATION_BAR_OPEN_KEY = "system_keys_navigationbar";
    private static final String DEFAULT_NAVIGATION_KEY_EXIST = "0";
    // 获取提醒时间按钮绘制对象。
    private static Drawable sRemindDrawable = null;
    // 获取提醒时间过期按钮绘制对象。
    private static Drawable sExpiredRemindDrawable = null;
    /**
     * Prefix of media document URIs; getSecureUri accepts strings that start with it.
     */
    private static String DOCUMENT_URI = "content://"+DOCUMENT_AUTHORITY+"/document/";

    // cn.dradaria.share以及com.zte.cn.zteshare通信方式添加文件读写权限
    private static final String ZTE_SHARE = "com.talletia.cn.zteshare";
    public static String IS_FROM_TODO_NOTIFICATION = "is_from_todo_notification";

    /**
     * Expects opts to be filled already by a bounds-only decode, since outWidth and outHeight are
     * read here but never set. File paths (starting with "/") are opened as files, and anything
     * else is parsed as a content URI. Returns null on any failure.
     */
    public static Bitmap imgCompress(String path, Context context, BitmapFactory.Options opts) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            if (path.startsWith("/")) {
                inputStream = new FileInputStream(path);
            } else {
                inputStream = context.getContentResolver().openInputStream(Uri.parse(path));
            }

            int width = opts.outWidth;
            int height = opts.outHeight;
            int reqWidth = context.getResources().getDisplayMetrics().widthPixels;

            // The target height keeps the image's aspect ratio at screen width, e.g. a 3000 x 4000
            // image on a 1080-pixel-wide screen gives 4000 / 3000 * 1080 = 1440.
            int reqHeight = (int) (height * 1.0f / width * reqWidth);

            // The sample size comes from the bounds already in opts. inJustDecodeBounds must then
            // be cleared, or decodeStream would again return only bounds and no pixels.
            opts.inSampleSize = Util.calculateInSampleSize(opts, reqWidth, reqHeight);
            opts.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. inPurgeable and
            // inInputShareable are deprecated flags that the platform ignores from Lollipop on.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;

            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not decoding succeeded; close errors are only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering quality until the encoded bytes fit the size limit,
     * then decodes those bytes into a new bitmap. The input bitmap is recycled in the finally
     * block whatever happens, so callers must use only the returned copy afterwards.
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream isBm = null;
        int options = 100;
        Bitmap bmp = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            // Because of integer division the loop ends once the length is below 103,424 bytes
            // (101 * 1024). Quality runs 100, 80, 60, 40, 20, 0. If 0 is still too large, the next
            // pass asks for -20, which Bitmap.compress rejects with IllegalArgumentException, and
            // the catch leaves the result null.
            while (baos.toByteArray().length / 1024 > 100) // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            {
                baos.reset();// 重置baos即清空baos
                options -= 20;// 每次都减少20
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            }
            isBm = new ByteArrayInputStream(baos.toByteArray());

            bmp = BitmapFactory.decodeStream(isBm, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both byte-array streams hold only memory. The null check skips closing when an
            // exception came before the input stream was created.
            if (isBm != null && baos != null) {
                try {
                    isBm.close();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return bmp;
    }

    /**
     * The file is opened before the try, so a missing file throws FileNotFoundException to the
     * caller. Decode failures inside the try are printed and give null.
     */
    public static Bitmap imgResize(String path, int width, int height) throws FileNotFoundException, OutOfMemoryError {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = new FileInputStream(path);
        try {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The bounds pass reads the file by path and leaves fileInputStream unread, so the
                // full decode below starts from its first byte.
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = Util.calculateInSampleSize(options,
                        width, height);
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeStream(fileInputStream, null,
                        options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Decodes the file twice by path: first for bounds only, then at the sample size from
     * calculateInSampleSize in the default ARGB_8888 config. Returns null if the path cannot be
     * decoded.
     */
    public static Bitmap imgCompress(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Util.calculateInSampleSize(options,
                width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 压缩图片并重新设置图片大小
     * @param context   上下文
     * @param filePath  图片路径
     * @param needResize   是否需要重新设置
     * @return  图片
     */
    public static Bitmap createImageBitmap(Context context, String filePath, boolean needResize) {
        Bitmap bitmap = null;
        if (needResize) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int realWidth = opts.outWidth, realHeight = opts.outHeight;
            int printWidth = realWidth, printHeight = realHeight;
            // Only images at least as wide as the screen get a smaller print size. A 4000 x 3000
            // photo on a 1080-pixel screen becomes 1080 x 810, while an 800 x 600 image keeps its
            // own size.
            if (realWidth >= dm.widthPixels) {
                printWidth = dm.widthPixels;
                printHeight = (int) (printWidth * ((float) realHeight / realWidth));
            }
            // For the 4000 x 3000 example the sample size is max(4, 4) / 2 = 2, so the decode
            // yields about 2000 x 1500 before the matrix scaling below.
            opts.inSampleSize = Util.calculateInSampleSize(opts, printWidth, printHeight);
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, opts);
            // resizeBitmap scales the image so its diagonal is 1.5 times the longer print side.
            // For 1080 x 810 that is 1620, and 2000 x 1500 becomes about 1296 x 972.
            bitmap = resizeBitmap(bitmap, Math.max(printWidth, printHeight));
        } else {
            // Without resizing, the file is decoded at full resolution with default options.
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        return bitmap;
    }

    /**
     * 根据目标宽高计算采样率，结果为宽高比例中的较大值再除以2
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // Example: 4000 x 3000 bounds against 1080 x 810 give ratios round(3.70) = 4 and
        // round(3.70) = 4, so 4 / 2 = 2. An image no larger than the target gives 1 / 2 = 0, and
        // BitmapFactory treats any inSampleSize below 1 as 1. A ratio of 3 also gives 1.
        if (width > reqWidth || height > reqHeight) {
            int widthRatio = Math.round(width * 1.0f / reqWidth);
            int heightRatio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize / 2;
    }

    /**
     * 根据显示的宽度，将图片压缩为指定大小
     * 3分屏图片最长直径大小，先根据这个值，选取2的幂次的缩放大小
     * 在根据其他屏幕参数进行缩放。保存时需要保存成1:1的图片
     * @param context
     * @param options
     * @return
     */
    public static int calculateLongDiameterValue(Context context, BitmapFactory.Options options){
        if(context!=null){
            int widthPixel = context.getResources().getDisplayMetrics().widthPixels;
            // The height the image would have at full screen width. A 3000 x 4000 image on a
            // 1080-pixel screen gives 1440, which is returned; a 4000 x 3000 image gives 810, so
            // 1080 is returned. options must already hold decoded bounds.
            int heightPixel=(int) (widthPixel * (options.outHeight * 1.0f/options.outWidth));
            return Math.max(widthPixel, heightPixel);
        }
        return -1;
    }

    /**
     * 获取系统SDK版本号
     * @return
     */
    public static int getVersionCode() {
        int versionCode = -1;
        try {
            // Returns the platform API level; the -1 default remains only if the catch runs.
            versionCode = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 缩放图片 通过matrix的postScale方法 缩放宽度和高度
     * @param bitmap
     * @param newlength
     * @return
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newlength) {
        int ow = bitmap.getWidth();// 原图的宽位数
        int oh = bitmap.getHeight();// 原图的高位数
        // The target diagonal is 1.5 times newlength. Dividing by c, the diagonal of a rectangle
        // of height 1 whose width is the aspect ratio, keeps the aspect ratio and sets the new
        // diagonal to exactly that target.
        double newlength_double = newlength * 1.5;
        Matrix mx = new Matrix();
        // Example: 1080 x 1920 with newlength 1920 gives a target diagonal of 2880, ratio 0.5625
        // and c about 1.147. The new size is about 1412 x 2510, whose diagonal is 2880.
        double c = Math.sqrt(ow * 1.0d / oh * ow * 1.0d / oh + 1);// 利用勾股定理求出对角线的长度
        float nw = (float) (newlength_double * (ow * 1.0d / oh) / c);// 利用对应的边求出新图的宽位数
        float nh = (float) (newlength_double * 1.0d / c);// 利用对应的边求出新图的高位数
        mx.postScale(nw / ow, nh / oh);// 利用matrix的postScale方法 缩放宽度和高度
        // 最后得到新的bitmap对象
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, ow, oh, mx, true);
        return bitmap;
    }

    /**
     * Builds the time from calendars in the order year, month, day of month, hour, minute, so the
     * array needs at least five entries, with a zero-based month as Calendar.set expects. Seconds
     * are set to 0, but milliseconds keep the current value from getInstance. A time not after now
     * shows a toast and returns the passed-in remindTime unchanged.
     */
    public static long getRemindTime(final Context context,
                                     String content, int[] calendars, long remindTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendars[0], calendars[1], calendars[2], calendars[3],
                calendars[4], 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            Toast.makeText(
                    context.getApplicationContext(),
                    R.string.notepad_remind_time_invalid, Toast.LENGTH_SHORT)
                    .show();
        } else {
            remindTime = calendar.getTimeInMillis();
        }
        return remindTime;
    }

    /**
     * Schedules one note's reminder with setAlarmClock, which fires exactly and wakes the device.
     * A null context or a time not after now returns without scheduling.
     */
    public static void setRemindAlarm(Context context, long remindTime, int priKey) {
        if (context == null) {
            return;
        }
        if (remindTime <= System.currentTimeMillis()) {
            return;
        }
        android.app.AlarmManager alarmManager = ((android.app.AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE));
        // The same broadcast PendingIntent serves as the alarm-clock show intent and as the
        // operation. Both calls build an equal Intent, so getBroadcast returns the same token, and
        // a new alarm for the same note replaces the earlier one.
        alarmManager.setAlarmClock(new android.app.AlarmManager.AlarmClockInfo(
                        remindTime, getNotifyPendingIntent(context, priKey)),
                getNotifyPendingIntent(context, priKey));
        Logs.i(TAG, "setRemindAlarm: remindTime = " + remindTime);
    }

    /**
     * Arms the alarm that purges a trashed note once it has been in the trash for 30 days; the
     * receiver then runs the trash purge.
     */
    public static void setDeleteNoteRemindAlarm(Context context, long remindTime, int priKey){
        // A priKey of -1 schedules nothing.
        if (context == null || priKey == -1) {
            return;
        }
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Inexact set with RTC_WAKEUP, so the system may deliver it after remindTime. Unlike
        // setRemindAlarm there is no past-time check, and AlarmManager fires an alarm whose time
        // has already passed right away.
        alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, remindTime,
                getNotifyDeleteNotepadPendingIntent(context, priKey));
        Logs.i(TAG, "setDeleteNoteRemindAlarm: remindTime = " + remindTime + ", priKey = " + priKey);
    }
    /**
     * Rebuilds the PendingIntent that setRemindAlarm used and cancels it, then removes the
     * notification with id priKey + 3 (note 12 uses id 15). That offset has to match the id used
     * when the reminder notification is posted. A priKey of -1 does nothing.
     */
    public static void cancelRemindAlarm(Context context, int priKey) {
        if (priKey != -1) {
            PendingIntent pendingIntent = getNotifyPendingIntent(context, priKey);
            android.app.AlarmManager alarmManager = (android.app.AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.valueOf(priKey) + 3);
        }
    }
    /**
     * Cancels the alarm like cancelRemindAlarm but leaves any reminder notification that is
     * already showing.
     */
    public static void onlyCancelRemindAlarm(Context context, int priKey) {
        if (priKey != -1) {
            PendingIntent pendingIntent = getNotifyPendingIntent(context, priKey);
            android.app.AlarmManager alarmManager = (android.app.AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Each priKey gets its own PendingIntent although the request code is always 0, because the
     * category holds priKey and categories count in Intent equality while extras do not. Setting
     * and cancelling both go through this method, so action, category and component must stay
     * unchanged for a cancel to match. Without FLAG_UPDATE_CURRENT, an existing PendingIntent
     * keeps its original extras.
     */
    public static PendingIntent getNotifyPendingIntent(Context context,
                                                       int priKey) {
        Intent intent = new Intent(context, NotePadRemindReceiver.class);
        intent.setAction("cn.dradaria.notepad.action.REMIND_NOTIFY");
        intent.addCategory(String.valueOf(priKey));
        intent.putExtra("note_id", priKey);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
    }
    /**
     * Same scheme as getNotifyPendingIntent with a different action. A note's trash-delete alarm
     * and its reminder alarm are therefore separate PendingIntents, and cancelling one leaves the
     * other.
     */
    public static PendingIntent getNotifyDeleteNotepadPendingIntent(Context context,
                                                                    int priKey) {
        Intent intent = new Intent(context, NotePadRemindReceiver.class);
        intent.setAction("cn.dradaria.notepad.action.delete.notepad.REMIND_NOTIFY");
        intent.addCategory(String.valueOf(priKey));
        intent.putExtra("note_id", priKey);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
    }
    /**
     * Exceptions while cancelling are printed, not thrown, unlike cancelRemindAlarm.
     */
    public static void cancelDeleteRemindAlarm(Context context, int priKey) {
        if (priKey != -1) {
            try {
                PendingIntent pendingIntent = getNotifyDeleteNotepadPendingIntent(context, priKey);
                android.app.AlarmManager alarmManager = (android.app.AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules one exact wake-up at the next local midnight for the timed trash-delete action.
     * Setting HOUR_OF_DAY to 24 relies on Calendar's lenient mode rolling over to hour 0 of the
     * next day. Minutes and seconds become 0 while milliseconds stay, so a call at 15:42:10.123
     * targets 00:00:00.123 the next day.
     */
    public static void timedDeleteRemindAlarm(Context context) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            android.app.AlarmManager alarmManager = (android.app.AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // From Android 12, setExact can throw SecurityException when the app may not set exact
            // alarms; the catch logs it and no alarm is set.
            alarmManager.setExact(android.app.AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),Util.getTimedDeleteRemindPendingIntent(context));
        }catch (Exception e) {
            Logs.e(TAG, "timedDeleteRemindAlarm not to hold SCHEDULE_EXACT_ALARM !", e);
            e.printStackTrace();
        }
    }

    /**
     * The intent has no category and request code 0, so the app has a single timed-delete alarm,
     * and each new call to timedDeleteRemindAlarm replaces it.
     */
    public static PendingIntent getTimedDeleteRemindPendingIntent(Context context){
        Intent intent = new Intent(context, NotePadRemindReceiver.class);
        intent.setAction("cn.dradaria.notepad.action.timed.delete.notepad.TRANSHCAN");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
    }
    /**
     * 定时删除回收站中30天前修改的笔记
     */
    public static void timedDeleteTransChan(Context context) {
        Cursor cursor = null;
        try {
            // The cutoff is now minus MONTHTIME (2,592,000,100 ms); only rows modified before it
            // match.
            long lastTime = System.currentTimeMillis() - MONTHTIME;
            String[] projection = {"_id"};
            // Matches rows that are not label records (classify differs from the label value or is
            // null) with deleted = 2, attachment = 1 and modified before the cutoff. All four
            // values are bound as strings through the placeholders.
            String selection = "( classify !=? OR classify is null ) AND deleted =? AND attachment =? AND modified < ?";
            String[] selectionArgs = {String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL), "2", "1", String.valueOf(lastTime)};
            cursor = context.getContentResolver().query(NotePadTable.Notes.CONTENT_URI, projection,selection,selectionArgs,null);
            if (cursor != null && cursor.getCount() > 0){
                // Ids go in as string keys with null values, the map form deleteTranshCanNoteData
                // takes; duplicate ids collapse into one key.
                HashMap<String,Boolean> selectedItems = new HashMap<>();
                while (cursor.moveToNext()){
                    selectedItems.put(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))), null);
                }
                if (selectedItems.size() > 0){
                    NotesData notesData = new NotesData(context);
                    notesData.deleteTranshCanNoteData(selectedItems);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }


    /**
     * 创建分享的截图，在截图时出现OomError的时候，后边的也如法炮制直接全部取消掉
     * @param listView
     * @return
     */
    public static Bitmap createShareBitmap(Context context, ViewGroup listView) {
        if (listView == null) {
            return null;
        }
        Bitmap newBitmap = null;
        // 得到屏幕宽度
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The bitmap height is the sum of the children's laid-out heights, so the view must
        // already be measured and laid out; a child with no layout adds 0.
        int scrollViewHeight = 0;
        for (int i = 0; i < listView.getChildCount(); i++) {
            scrollViewHeight += listView.getChildAt(i).getHeight();
            Drawable d = listView.getBackground();
            // Each child is given the parent's own background Drawable instance so every row shows
            // the same background in the capture. The change stays on the views after this
            // returns.
            listView.getChildAt(i).setBackgroundDrawable(d);
        }
        Bitmap bit1 = null;
        try {
            // 生成和listView长度宽度一样的Bitmap图片
            bit1 = Bitmap.createBitmap(listView.getWidth(), scrollViewHeight,
                    Bitmap.Config.ARGB_8888);
            // 在Config.ARGB_8888配置下，生成的图片保存透明度信息
            Canvas canvas = new Canvas(bit1);
            listView.draw(canvas);
            // 创建背景图，ARGB_8888为最清晰
            newBitmap = Bitmap.createBitmap(screenWidth, scrollViewHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvastemp = new Canvas(newBitmap);
            canvastemp.drawColor(context.getResources().getColor(
                    R.color.notepad_editor_scrollview_background_color));
            // The capture is centred on a screen-wide canvas filled with the editor background
            // colour. A 1080 screen and a 1000-wide view give a 40-pixel margin on each side; a
            // view wider than the screen gets a negative offset and is cropped.
            canvastemp.drawBitmap(bit1, (screenWidth - listView.getWidth()) / 2, 0,
                    null);
        } catch (OutOfMemoryError e) {
            // If either allocation fails, newBitmap is still null, so a toast is shown and null is
            // returned. The intermediate capture is recycled in finally in both cases.
            Toast.makeText(context.getApplicationContext(), R.string.notepad_share_fail, Toast.LENGTH_SHORT).show();
        } finally {
            if (bit1 != null && !bit1.isRecycled()) {
                bit1.recycle();
            }
        }
        return newBitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a fixed folder under the public Pictures
     * directory and stores the file in sNoteShareFile for the share methods. The file is
     * registered with the media store by both a scan broadcast and a direct insert. After the null
     * check the bitmap is recycled on every path; false means writing or registering threw.
     */
    public static boolean saveShareBitmap(Context context, Bitmap shareBitmap) {
        if (shareBitmap == null) {
            return false;
        }
        File videoThumbnailDirectory = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES,"nomdeia");
        if (!videoThumbnailDirectory.exists()) {
            videoThumbnailDirectory.mkdir();
        }
        File[] files = videoThumbnailDirectory.listFiles();
        // Only one file, the one with the earliest lastModified, is removed per call. Since
        // before() is strict, a tie keeps the first one found in listing order.
        if (files != null && files.length > MAX_CACHE_SHARE_IMG) {
            Calendar date = null;
            Calendar path = null;
            int index = 0;
            date = Calendar.getInstance();
            path = Calendar.getInstance();
            path.setTimeInMillis(files[0].lastModified());
            for (int i = 0; i < files.length; i++) {
                date.setTimeInMillis(files[i].lastModified());
                if (date.before(path)) {
                    path.setTimeInMillis(date.getTimeInMillis());
                    index = i;
                }
            }
            if (files[index].exists()) {
                files[index].delete();
            }
        }
        Logs.i(TAG, "shareFiles ");
        BufferedOutputStream fileOutput = null;
        try {
            // Names come from the current time to the second, so two saves within the same second
            // produce the same name, and the later one overwrites the earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = sdf.format((new Date()));
            sNoteShareFile = new File(videoThumbnailDirectory, dateString + "_share.jpg");
            fileOutput = new BufferedOutputStream(new FileOutputStream(sNoteShareFile));
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);
            fileOutput.flush();
            fileOutput.close();
            Logs.i(TAG, "saveShareBitmap fileOutput close");
            // The scan broadcast is deprecated from API 29; the MediaStore insert below records
            // the display name and path directly.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contenUri = Uri.fromFile(sNoteShareFile);
            mediaScanIntent.setData(contenUri);
            context.sendBroadcast(mediaScanIntent);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, sNoteShareFile.getName());
            values.put(MediaStore.Images.Media.DATA, sNoteShareFile.getAbsolutePath());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Logs.i(TAG, "saveShareBitmap ContentResolver");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
            }

            // fileOutput was already closed in the try. This second flush and close matters only
            // when an exception came before them.
            if (fileOutput != null) {
                try {
                    fileOutput.flush();
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return true;
    }

    public static void shareNoteNormal(Context context){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("image/*");
        Logs.i(TAG, "shareNoteNormal");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".FileProvider", sNoteShareFile);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(i,PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                Logs.i(TAG, "shareNoteNormal packageName = " + packageName);
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // One extra package, chosen by the vendor check, also gets read and write grants on
            // the URI.
            if(NubiaFeatureUtils.getIsZteSystem()){
                context.grantUriPermission(ZTE_SHARE, uri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                context.grantUriPermission("cn.dradaria.share", uri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_STREAM, uri);
        }else{
            Logs.i(TAG, "shareNoteNormal else.");
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sNoteShareFile));
        }
        context.startActivity(Intent.createChooser(i, null));
    }

    /**
     * Shares the saved image through a MediaStore content URI from getImageContentUri rather than
     * a FileProvider URI. If building the intent throws, the catch only prints it, and the partly
     * built intent is still offered in the chooser. With a null context the title is empty and no
     * chooser starts.
     */
    public static void shareNoteWithNubiaService(Context context) {
        Logs.i(TAG, "shareNoteWithNubiaService 0");
        String title = context != null? context.getString(R.string.notepad_share): "";
        Intent intent = null;
        try {
            intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("image/*");
            Uri uri = Util.getImageContentUri(context, sNoteShareFile);
            Logs.i(TAG, "shareNoteWithNubiaService: uri=" + uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    Logs.i(TAG, "shareNoteNormal packageName = " + packageName);
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Besides every resolving package, two hard-coded package names get read and write
                // grants; the vendor check picks the second.
                context.grantUriPermission("com.tencent.mobileqq", uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if(NubiaFeatureUtils.getIsZteSystem()){
                    context.grantUriPermission(ZTE_SHARE, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else{
                    context.grantUriPermission("cn.dradaria.share", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            Logs.i(TAG, "shareNoteWithNubiaService 1");
            if (context != null) {
                context.startActivity(Intent.createChooser(intent, title));
            }
            Logs.i(TAG, "shareNoteWithNubiaService 2");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the _data column of the first row for the URI. A null cursor, an empty result or a
     * missing column each throw inside the try, so the exception is printed and null is returned.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj,
                    null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 分享图片获取URI的方法
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Looks up the media row whose _data equals the file's absolute path and returns the
        // images base URI with that id appended, e.g. "/57" for id 57. If no row exists but the
        // file does, a row holding only that path is inserted and the insert result returned. A
        // missing file or any exception gives null.
        Cursor cursor = null;
        try {
            String filePath = imageFile.getAbsolutePath();
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                    new String[] { filePath }, null);

            if (cursor != null && cursor.moveToFirst()) {
                Logs.i(TAG, "getImageContentUri: --1");
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (imageFile.exists()) {
                    Logs.i(TAG, "getImageContentUri: --2");
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    return context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e){
            Logs.i(TAG, "getImageContentUri: --3");
            e.printStackTrace();
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Sends content as text/plain through a chooser titled with the share string. A null context
     * returns without doing anything; the full text is written to the log.
     */
    public static void shareNoteText(Context context, String content) {
        if (context == null) {
            return;
        }
        Logs.i(TAG, "shareNoteText:= " + content);
        String title = context.getString(R.string.notepad_share);
        Intent i = new Intent();

        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(i, title));
    }

    /**
     * Asks the widget provider to refresh by broadcasting its update action. Nothing is sent while
     * CtaPermissionUtils reports that its dialog should still be shown.
     */
    public static void updateWidget(Context mContext) {
        if(CtaPermissionUtils.shouldShowCtaDialog(mContext)){
            return;
        }
        Logs.i(TAG, "updateWidget >>>>>>>>");
        Intent i = new Intent();
        i.setAction("cn.dradaria.notepad.action.APPWIDGET_UPDATE");
        // From Android 8, implicit broadcasts do not reach receivers declared only in the
        // manifest, so the provider is named explicitly as the component.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            i.setComponent(new ComponentName(mContext, NotePadWidgetProvider.class));
        }
        mContext.sendBroadcast(i);
    }

    /**
     * Compares day-of-year numbers in the default time zone. Within one year, mills must fall
     * exactly one day before today. Across a year boundary it is true only when today is day 1 and
     * mills is on the last day of the previous year.
     */
    public static boolean isYesterday(long mills) {
        Calendar calendar = Calendar.getInstance();
        // time
        calendar.setTimeInMillis(mills);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        // Read before the calendar is moved to today, so it is the maximum for the year of mills,
        // 366 in a leap year.
        int lastDayOfYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        // today
        calendar.setTimeInMillis(System.currentTimeMillis());
        int day_today = calendar.get(Calendar.DAY_OF_YEAR);
        int year_today = calendar.get(Calendar.YEAR);
        return (day_today - day == 1 && year_today == year)
                || (year_today - year == 1 && day_today == 1 && day == lastDayOfYear);
    }

    /**
     * Equal year, month and day of month in the default time zone count as today; the time of day
     * is ignored.
     */
    public static boolean isToday(long mills) {
        Time time = new Time();
        time.set(mills);
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;
        time.set(System.currentTimeMillis());
        return (year == time.year) && (month == time.month)
                && (day == time.monthDay);
    }

    /**
     * Returns the localized yesterday or today string, otherwise the date as yyyy/MM/dd. Future
     * times also fall through to the numeric date.
     */
    public static String getDateStr(Context context, long mills) {
        Date date = new Date(mills);
        Date currentDate = new Date(System.currentTimeMillis());
        if (isYesterday(mills)) {
            return context.getString(R.string.notepad_yesterday);
        }
        if (isToday(mills)) {
            return context.getString(R.string.notepad_today);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String dateStr = simpleDateFormat.format(new Date(mills));
        return dateStr;
    }

    /**
     * Formats only the time of day, following the user's 12- or 24-hour setting.
     */
    public static String getTimeStr(Context context, long mills) {
        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context
                .getApplicationContext());
        Date date = new Date(mills);
        return dateFormat.format(date);
    }

    /**
     * Detects today by comparing getDateStr's result with the today string. Today's notes show
     * only the time, yesterday's the yesterday word, and all others the numeric date.
     */
    public static String getDateTimeStr(Context context, long mills) {
        String dateStr = Util.getDateStr(context, mills);
        if (dateStr.equals(context.getResources().getString(R.string.notepad_today))) {
            String timeStr = Util.getTimeStr(context, mills);
            return timeStr;
        } else {
            return dateStr;
        }
    }

    /**
     * True for country codes CN, TW and HK of the configured locale whatever the language. Any
     * other country, including an empty one, gives false.
     */
    public static boolean isChinese(Context context) {
        String country = context.getResources().getConfiguration().locale
                .getCountry();
        if ("CN".equals(country) || "TW".equals(country)
                || "HK".equals(country)) {
            return true;
        }
        return false;
    }

    public static void setLastSyncTime(long time) {
        sLastSyncTime = time;
    }

    public static long getLastSyncTime() {
        return sLastSyncTime;
    }

    public static void setRestoreStatus(boolean restore) {
        sRestore = restore;
    }

    public static boolean getRestoreStatuas() {
        return sRestore;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * 获取最终图片uri
     * @param context
     * @return
     */
    public static String getShareImagePath(Context context) {
        // Returns "" when no image has been saved yet or context is null.
        if (sNoteShareFile == null || context == null) {
            return "";
        }
        Cursor cursor = null;
        String result = "";
        try {
            // From Android 8 the result is a content URI string in the files collection: the
            // existing row for the share file's path, or else a newly inserted row. Below Android
            // 8 it is the plain absolute path. Any exception, including a null insert result,
            // leaves the result as "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Uri uriFile = Uri.parse("content://media/external/file");
                cursor = context.getContentResolver().query(uriFile, new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=?",
                        new String[] { sNoteShareFile.getAbsolutePath() }, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/file");
                    result = Uri.withAppendedPath(baseUri, "" + id).toString();
                } else {
                    if (sNoteShareFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, sNoteShareFile.getAbsolutePath());
                        result = context.getContentResolver().insert(
                                uriFile, values).toString();
                    } else {
                        return "";
                    }
                }
            } else {
                result = sNoteShareFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Draws the whole scroll view into one ARGB_8888 bitmap as tall as its children combined, at 4
     * bytes per pixel. For example 1080 x 5000 needs about 21.6 MB, and an OutOfMemoryError
     * reaches the caller.
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) throws OutOfMemoryError {
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the file at full size with default options and returns the bitmap itself, or null if
     * it cannot be decoded; no sample size is computed here.
     */
    public static Bitmap calculateInSampleSize(String imagePath) throws FileNotFoundException, OutOfMemoryError {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(imagePath,opts);
    }

    /**
     * Only content: and file: strings are handled. Content URIs go through a _data lookup, file
     * URIs return their path part, and any other scheme gives null; a null uri throws
     * NullPointerException.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        final String uriString = uri.toString();
        if (uriString.startsWith("content:")) {
            return getPath(context, uri);
        } else if (uriString.startsWith("file:")) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Returns null for a null or empty cursor. A missing _data column makes getColumnIndexOrThrow
     * throw into the catch, which also ends in null.
     */
    private static String getPath(final Context context, final Uri uri) {
        final String[] projection = new String[] { MediaStore.Images.Media.DATA };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            final int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final String path = cursor.getString(column);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void closeInputMethod(Activity activity) {
        if(activity == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle runs only when the input method is active, a view has focus and
        // hideSoftInputFromWindow reports that nothing was hidden; toggleSoftInput then flips the
        // keyboard state as a fallback.
        if (imm.isActive() && activity.getCurrentFocus() != null
                && !imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS)) {
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showToast(Context context, int resId){
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * ".note" gives true, while a lone "." or any string without a leading dot gives false; null
     * throws NullPointerException.
     */
    public static boolean startWithDot(String tag){
        if (tag.equals(".")){
            return false;
        }
        return tag.startsWith(".");
    }

    /**
     * Runs on a new single-thread executor each call. The widget refresh comes after both database
     * updates so it reads the updated rows.
     */
    public static void updateLabelDataBase(Context context){
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updatePresetClassify(context);
                updateDafaultTip(context);
                Util.updateWidget(context);
            }
        });
    }

    /**
     * Replaces the placeholder content of the built-in tip notes with the localized tip 3 or tip 6
     * text, chosen by the single-hand reverse setting. The placeholders are stored with
     * surrounding double quotes, so the selection args include them. Once replaced, a row no
     * longer matches, so later calls leave it alone.
     */
    public static void updateDafaultTip(Context context){
        try {
            ContentValues values = new ContentValues();
            if (!isSingleReverseOpen(context)){
                values.put("title", context.getString(R.string.notepad_tip_3));
                values.put("content", context.getString(R.string.notepad_tip_3));
            }else {
                values.put("title", context.getString(R.string.notepad_tip_6));
                values.put("content", context.getString(R.string.notepad_tip_6));
            }
            context.getContentResolver().update(NotePadTable.Notes.CONTENT_URI,values,"content =? or content =?",new String[]{"\"notepad_help_title_3\"","\"notepad_help_title_6\""});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the label row whose stored title equals the unclassified tip string, then points every
     * non-label note with extra_1 = 0 at that label id. If no such label exists, only a log line
     * is written; errors are printed.
     */
    public static void transferAllLabelRecordToUnclassifiedLabel(Context context) {
        Cursor cursor = null;
        try {
            NotesData queryAllLabelRecords = new NotesData(context);
            cursor = context.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                    NotesData.NOTE_LABEL_PROJECTION,
                    queryAllLabelRecords.getSelectionByType(1000, 0),
                    queryAllLabelRecords.getSelectionArgesByType(1000, 0),
                    "top DESC, modified DESC");
            //get 'unclassified' label id
            int unclassifiedLabelId = -1;
            if (cursor != null) {
                // The scan stops at the first matching title, so among duplicates the first row in
                // top DESC, modified DESC order wins.
                while (cursor.moveToNext()) {
                    String noteTitle = cursor.getString(cursor.getColumnIndex("title"));
                    if (context.getResources().getString(R.string.notepad_label_tip_unclassified).equals(noteTitle)) {
                        unclassifiedLabelId = cursor.getInt(cursor.getColumnIndex("_id"));
                        Logs.i(TAG, "'unclassified' label id = " + unclassifiedLabelId);
                        break;
                    }
                }
                //transfer all label record to 'unclassified' label
                if (unclassifiedLabelId != -1) {
                    ContentValues values = new ContentValues();
                    values.put("extra_1", unclassifiedLabelId);
                    context.getContentResolver().update(NotePadTable.Notes.CONTENT_URI,
                            values,
                            "(classify != ? OR classify is null ) AND extra_1 = ?",
                            new String[] {String.valueOf(NotesData.NOTEPAD_CLASSIFY_LABEL),"0"});
                } else {
                    Logs.i(TAG, "'unclassified' label id not fund from db");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * Moves notes that still use classify values 1 to 3 onto label rows referenced by extra_1. The
     * built-in help notes are first reset to classify 0 so they are left out. Each distinct
     * classify value is then passed to updatePresetClassifyDB with the list of existing labels.
     * Any exception, including a null label cursor, is printed and stops the migration.
     */
    private static void updatePresetClassify(Context context) {
        ArrayList<NotesLabelData> labels = new ArrayList<>();
        Cursor cursor = null;
        Cursor cursor_label = null;
        HashSet<Integer> classifySet = new HashSet<>();
        try {
            ContentValues values = new ContentValues();
            values.put("classify", 0);
            context.getContentResolver().update(NotePadTable.Notes.CONTENT_URI,values,"content =?  or content =?",
                    new String[]{"\"notepad_help_title_2\"","\"notepad_help_title_3\""});
            cursor = context.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                    new String[] {"classify"},
                    "classify in (1,2,3) ) GROUP BY (classify",null,null);
            // Returns early when nothing needs moving; the finally block still closes the cursor.
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            while (cursor.moveToNext()) {
                classifySet.add(cursor.getInt(cursor.getColumnIndex("classify")));
            }
            if (classifySet.size() == 0) {
                return;
            }
            //query all lables
            NotesData queryAllLabelRecords = new NotesData(context);
            cursor_label = context.getContentResolver().query(NotePadTable.Notes.CONTENT_URI,
                    NotesData.NOTE_LABEL_PROJECTION,
                    queryAllLabelRecords.getSelectionByType(1000, 0),
                    queryAllLabelRecords.getSelectionArgesByType(1000, 0),
                    "top DESC, modified DESC");
            // Titles pass through getLabelByCursor so they can be compared with the names
            // updatePresetClassifyDB looks for.
            while (cursor_label.moveToNext()) {
                labels.add(getLabelByCursor(context, cursor_label));
            }
            for (int classify : classifySet) {
                updatePresetClassifyDB(context, classify, labels,queryAllLabelRecords);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor_label != null) {
                cursor_label.close();
            }
        }
    }

    /**
     * Stored tip titles for work, life and unclassified are swapped for their display names; any
     * other title is kept as stored.
     */
    private static NotesLabelData getLabelByCursor(Context context, Cursor cursor_label) {
        NotesLabelData labels = new NotesLabelData();
        labels.setmId(cursor_label.getInt
                (cursor_label.getColumnIndex("_id")));
        String title = cursor_label.getString(cursor_label.getColumnIndex("title"));
        if (context.getResources().getString(R.string.notepad_label_tip_work).equals(title)){
            title = context.getResources().getString(R.string.notepad_label_work);
        } else if (context.getResources().getString(R.string.notepad_label_tip_life).equals(title)){
            title = context.getResources().getString(R.string.notepad_label_life);
        } else if (context.getResources().getString(R.string.notepad_label_tip_unclassified).equals(title)){
            title = context.getResources().getString(R.string.notepad_label_unclassified);
        }
        labels.setmTitle(title);
        return labels;
    }

    /**
     * Maps classify 2, 3 and 4 to label names A, B and C and returns without changes for any other
     * value, so rows with classify 1 are left as they are. An existing label with that name is
     * reused; otherwise insertNoteLabel creates one. Either way every row with this classify gets
     * extra_1 set to the label id and classify reset to 0, so a later run finds nothing to move.
     */
    private static void updatePresetClassifyDB(Context context, int classify, ArrayList<NotesLabelData> labels, NotesData queryAllLabelRecords) throws InterruptedException, ExecutionException {
        String title= "";
        switch (classify){
            case 2:
                title = context.getString(R.string.notepad_label_A);
                break;
            case 3:
                title = context.getString(R.string.notepad_label_B);
                break;
            case 4:
                title = context.getString(R.string.notepad_label_C);
                break;
            default:
                return;
        }
        ContentValues values = new ContentValues();
        for (NotesLabelData labelData : labels) {
            if (title.equals(labelData.getmTitle())) {
                values.put("extra_1", labelData.getmId());
                values.put("classify", 0);
                context.getContentResolver().update(NotePadTable.Notes.CONTENT_URI,values,"classify =? ",new String[]{String.valueOf(classify)});
                return;
            }
        }
        int labelId = queryAllLabelRecords.insertNoteLabel(title, 0);
        values.clear();
        values.put("extra_1",labelId);
        values.put("classify",0);
        context.getContentResolver().update(NotePadTable.Notes.CONTENT_URI,values,"classify =? ",new String[]{String.valueOf(classify)});
    }


    /**
     * Normalizes a value for use as a key. null, empty or the literal "null" becomes "", CRLF
     * pairs become "\n", and "|" is appended: "a\r\nb" gives "a\nb|" and null gives "|".
     */
    public static String getKeyFormat(String inputStr) {
        String tempStr = inputStr;

        if (TextUtils.isEmpty(inputStr) || "null".equals(inputStr)) {
            tempStr = "";
        }

        tempStr = tempStr.replaceAll("\r\n", "\n");
        return tempStr + "|";
    }
    

    /**
     * True only when the active network is a connected cellular one; Wi-Fi or no network gives
     * false.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
        return mobNetInfo != null && mobNetInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && mobNetInfo.isConnected();
    }

    public static boolean isViewRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Runs once per install, keyed on the isAppFirst preference. The flag is cleared before the
     * update, so a failed update is not retried. It stamps created and modified with the current
     * time on the three help notes, found by their quoted placeholder content.
     */
    public static void initDatabaseTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirst = sharedPreferences.getBoolean("isAppFirst", true);
        if(!isFirst)return;
        sharedPreferences.edit().putBoolean("isAppFirst", false).apply();
        ContentValues values = new ContentValues();
        values.put("created", System.currentTimeMillis());
        values.put("modified", System.currentTimeMillis());
        context.getContentResolver().update(NotePadTable.Notes.CONTENT_URI,values,"content =? or content =? or content =? ",
                new String[]{"\"notepad_help_title_2\"","\"notepad_help_title_3\"","\"notepad_help_title_6\""});
    }

    /**
     * Reads the EXIF orientation tag by file path; returns -1 when the tag is missing or the file
     * cannot be read.
     */
    public static int getOrientation(String filepath){
        ExifInterface exifInterface = null;
        int orientation = -1;
        try {
            exifInterface = new ExifInterface(filepath);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * 根据图片的exif信息获取旋转角度，通过输入流读取失败时改用文件路径读取
     * @param context
     * @param filepath
     * @return int 旋转角度，无法获取时返回0
     */
    public static int getInputOrientation(Context context, String filepath){
        ExifInterface exifInterface = null;
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        int degree = 0;
        try {
            // filepath is first parsed as a URI. If opening or reading that fails, getOrientation
            // retries it as a plain path, and a -1 from there maps to 0 below.
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(filepath));
            exifInterface = new ExifInterface(inputStream);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            e.printStackTrace();
            orientation = getOrientation(filepath);
        }
        // Only the three rotation values map to degrees; normal, undefined and mirrored
        // orientations all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        Logs.i(TAG, "degree =" + degree);
        return degree;
    }
    /**
     * Both settings count as enabled only for the value 1. A missing setting defaults to 0, and a
     * null context gives false.
     */
    public static boolean isSingleReverseOpen(Context context) {
        return context != null && Settings.System.getInt(context.getContentResolver(), SINGLE_HAND_KEY, 0) == 1;
    }
    public static boolean isLeftOpen(Context context) {
        return context != null && Settings.System.getInt(context.getContentResolver(), LEFT_RIGHT_USE, 0) == 1;
    }

    /**
     * 获得底部软键盘高度
     * @param context
     */
    public static int getNavigationHeight(Context context) {
        int result = -1;
        try {
            Class<?> systemClass;
            // Reads the navigation_bar_height dimension id from the platform's internal resource
            // class by reflection and converts it to pixels for this context; if any reflective
            // step fails, -1 is returned.
            systemClass = Class.forName("com.android.internal.R$dimen");
            Object mInstance = systemClass.newInstance();
            int heightNum = Integer.parseInt(systemClass.getField("navigation_bar_height")
                    .get(mInstance).toString());
            result = context.getResources().getDimensionPixelSize(heightNum);
            Resources resources = context.getResources();
            resources.getDimensionPixelSize(resources.getIdentifier(
                    "navigation_bar_height", "dimen", "android"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when the global setting equals 1; a missing setting or any other value gives
     * false.
     */
    public static boolean getNavigationStatus(Context context) {
        int navigationKeyExist = Settings.Global.getInt(context.getContentResolver(),NAVIGATION_BAR_OPEN_KEY,0);
        return navigationKeyExist != 0 && navigationKeyExist == 1;
    }

    /**
     * True on Android 8 and above. Below that, the digits between the first character and the
     * first dot of the version property must form a number of at least 6: "V6.1" gives 6 and true,
     * "V5.0" gives false, and a dot at index 0 or 1 gives false. A non-numeric part throws
     * NumberFormatException out of the method.
     */
    public static boolean isLargeTitleOpen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        String SYSPROP_CST_VERSION = "ro.build.rom.internal.id";
        String systemVersion = SystemProperties.get(SYSPROP_CST_VERSION);
        if (TextUtils.isEmpty(systemVersion)) {
            return false;
        }
        int index = systemVersion.indexOf(".");
        if (index < 2) {
            return false;
        }
        int version = Integer.parseInt(systemVersion.substring(1, index));
        if (version < 6) {
            return false;
        }
        return true;
    }
    /**
     * With bDark true the light-status-bar flag is set, which draws dark status bar icons for a
     * light background; false clears the flag. Below Android 6 nothing changes.
     */
    public static void setDarkStatusIcon(Activity activity, boolean bDark) {
        int version = android.os.Build.VERSION.SDK_INT;
        if (version>=android.os.Build.VERSION_CODES.M) {

            Window window = activity.getWindow();
            View decor = window.getDecorView();
            if (decor != null) {
                int ui = decor.getSystemUiVisibility();
                if (bDark) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            }
        }

    }
    /**
     * 通知栏图标获取
     * @param context
     * @return
     */
    public static Icon createIconNotification(Context context){
        // With the default theme the bundled notification drawable is used. Otherwise the app's
        // current icon is drawn into a bitmap, with the bundled drawable as fallback when the icon
        // cannot be loaded.
        if(ThemeDescription.getInstance().isDefaultTheme()) {
            return Icon.createWithResource(context, R.drawable.ic_notification_soundrecorder);
        }

        Bitmap bitmap =null;
        PackageManager pckManager = context.getPackageManager();
        Drawable iconDrawable = null;
        try {
            ApplicationInfo applicationInfo = pckManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            iconDrawable = pckManager.getApplicationIcon(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(iconDrawable!=null) {
            bitmap = drawableToBitmap(iconDrawable);
        }

        return bitmap!=null?Icon.createWithBitmap(bitmap):Icon.createWithResource(context, R.drawable.ic_notification_soundrecorder);
    }

    /**
     * The bitmap takes the drawable's intrinsic size, ARGB_8888 when the drawable is not opaque
     * and RGB_565 otherwise. A drawable without an intrinsic size reports -1, which createBitmap
     * rejects with IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Parses yyyy-MM-dd as midnight in the default time zone and returns epoch milliseconds.
     * Unparseable text gives 0, the same value as the epoch itself.
     */
    public static long dateToTime(String data){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long resultTime = 0;
        if(date!=null){
            resultTime = date.getTime();
        }
        return resultTime;
    }

    /**
     * 根据时间获取显示的字符串
     * @param context
     * @param remindTime
     * @return
     */
    public static String showRemindTime(Context context,long remindTime) {
        Time time = new Time();
        time.set(remindTime);
        Logs.i(TAG, "showRemindTime: remindTime = " + remindTime);
        new SimpleDateFormat("yyyy/MM/dd aa hh:mm").format(remindTime);
        // Formats date, year and time with the locale's DateUtils rules, capitalizing AM/PM in
        // 12-hour form. When the user has chosen 24-hour time, the string is rebuilt without that
        // flag.
        String timeStr = DateUtils.formatDateTime(context, time.toMillis(true),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM);
        if (DateFormat.is24HourFormat(context)) {
            new SimpleDateFormat("yyyy/MM/dd HH:mm").format(remindTime);
            timeStr = DateUtils.formatDateTime(context, time.toMillis(true),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
        }

        return timeStr;
    }
    /**
     * One static Drawable is shared by all callers, so tint and bounds set here affect every place
     * it is shown. The tint is reapplied on each call from the application's primary colour, and
     * the bounds are a fixed 42 x 42 pixels whatever the screen density.
     */
    public static Drawable getRemindDrawable(Context context) {
        if (sRemindDrawable == null) {
            sRemindDrawable = context.getDrawable(R.drawable.ic_menu_remind_clock);
        }
        sRemindDrawable.setTint(ContextCompat.getColor(SysApplication.getInstance(), R.color.primary));
        sRemindDrawable.setBounds(0, 0, 42, 42);
        return sRemindDrawable;
    }
    /**
     * Cached like getRemindDrawable, but no tint is set, so the drawable keeps its own colours.
     */
    public static Drawable getExpiredRemindDrawable(Context context) {
        if (sExpiredRemindDrawable == null) {
            sExpiredRemindDrawable = context.getDrawable(R.drawable.notepad_list_remind);
        }
        sExpiredRemindDrawable.setBounds(0, 0, 42, 42);
        return sExpiredRemindDrawable;
    }

    /**
     * Asks one specific gallery package for images through a chooser and allows multiple
     * selection. The result comes back with request code 8, and a missing gallery is only logged.
     */
    public static void choosePicByNubiaGallery(Activity activity){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.setPackage("cn.dradaria.gallery3d");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getApplicationContext().getString(
                            R.string.notepad_image_select_floder)),
                    8);
        } catch (ActivityNotFoundException e) {
            Logs.e(TAG,"ActivityNotFoundException",e);
        }
    }

    /**
     * PICK_COUNT is 20 minus maxPickCount, so 5 gives 15. The action given to the constructor is
     * replaced by ACTION_PICK before sending, so the package, type and extras are what tie the
     * request to the gallery. The result uses request code 8, like choosePicByNubiaGallery, and
     * start failures are logged.
     */
    public static void choosePictureByGallery(Activity mActivity, int maxPickCount) {
        Intent intent = new Intent("com.talletia.action.gallery.MULTIPICK");
        intent.setPackage("com.android.gallery3d");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Bundle bundle1 = new Bundle();
        int count =  20 - maxPickCount;
        bundle1.putInt("PICK_COUNT", count);
        intent.putExtras(bundle1);
        intent.setAction(Intent.ACTION_PICK);
        try {
            mActivity.startActivityForResult(intent, 8);
        } catch (Exception e) {
            Logs.e(TAG, "start view img activity exception e = {}", e, e.getMessage());
        }
    }

    public static Uri getSecureUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String uriString = uri.toString();
        if (uriString == null || uriString.contains("../")
                || uriString.contains("./") || uriString.contains("~/")) {
            return null;
        }
        if (uriString.startsWith("/storage") ||
                uriString.startsWith("/data") ||
                uriString.startsWith("file:///") ||
                uriString.startsWith("content://") ||
                uriString.startsWith("content://media") ||
                uriString.startsWith(DOCUMENT_URI)) {
            return Uri.parse(uriString);
        } else {
            return null;
        }
    }
    /**
     * A null path returns true. Otherwise the result is false when the path contains "./" (which
     * also covers "../") or "~/".
     */
    public static boolean isSecurePath(String path) {
        if (path == null) {
            return true;
        }

        if (path.contains("../") || path.contains("./") || path.contains("~/")) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Applies the same test as isSecurePath, including true for null.
     */
    public static boolean isSecurePathForResource(String path) {
        if (path == null) {
            return true;
        }

        if (path.contains("../") || path.contains("./") || path.contains("~/")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns a new oval shape filled with the given colour int.
     */
    public static GradientDrawable getGradientDrawableByColor(int color) {
        GradientDrawable t = new GradientDrawable();
        t.setShape(GradientDrawable.OVAL);
        int bgColor = Color.parseColor("#FF0000");
        t.setColor(color);
        return t;
    }

    /**
     * For classify 0 or 1 the colour starts as type_layout and is overridden when title equals the
     * work, life or unclassified display name. The three checks are separate ifs, so a later match
     * wins. For any other classify, the classify value itself is used as the ARGB colour.
     */
    public static GradientDrawable getGradientDrawableByColor(String title, int classify, int type_layout) {
        int bgColor = classify;
        if (classify == 0 || classify == 1) {
            bgColor = type_layout;
            if (SysApplication.getInstance().getResources().getString(R.string.notepad_label_work).equals(title)){
                bgColor = Color.parseColor("#04AFFA");
            } if (SysApplication.getInstance().getResources().getString(R.string.notepad_label_life).equals(title)){
                bgColor = Color.parseColor("#FA8C5C");
            } if (SysApplication.getInstance().getResources().getString(R.string.notepad_label_unclassified).equals(title)){
                bgColor = Color.parseColor("#FFABABAB");
            }
        }
        GradientDrawable t = new GradientDrawable();
        t.setShape(GradientDrawable.OVAL);
        t.setColor(bgColor);
        return t;
    }

    public static String convertIntToColorString(int color){
        // 将color的值转为ARGB字符串的形式，示例: #FFA500FF
        String format = "#%02X%02X%02X%02X";
        // Channels are taken as alpha, red, green, blue, each as two uppercase hex digits; opaque
        // red 0xFFFF0000 becomes "#FFFF0000", which Color.parseColor reads back.
        int color_groups[] = {Color.alpha(color),Color.red(color),Color.green(color),Color.blue(color)};
        String targetStr = String.format(format,color_groups[0],color_groups[1],color_groups[2],color_groups[3]);
        Logs.d(TAG, "convertIntToColorString in={}, out={}", color, targetStr);
        return targetStr;
    }

    /**
     * Calls AppOpsManager.setMode(op, uid, package, mode) by reflection for this app's own uid and
     * package, since that method is hidden. Every failure, whether in lookup or in the call, is
     * logged instead of thrown.
     */
    public static void reflectSetModeForAppOps(int appOpsOpInt, int mode) {
        try {
            Class<?> clz = Class.forName("android.app.AppOpsManager");
            Object appOpsManager = SysApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);

            // 获取setMode方法
            Method setModeMethod = null;
            try {
                setModeMethod = clz.getMethod("setMode", int.class, int.class, String.class, int.class);
            } catch (Exception e) {
                Logs.e(TAG, "reflectSetModeForAppOps setModeMethod opValue={}, mode={}", e, appOpsOpInt, mode);
            }

            // 执行setMode方法
            if (setModeMethod != null && appOpsManager != null) {
                try {
                    setModeMethod.invoke(appOpsManager, appOpsOpInt, android.os.Process.myUid(),
                            SysApplication.getInstance().getPackageName(), mode);
                } catch (Exception e) {
                    Logs.e(TAG, "reflectSetModeForAppOps invoke opValue={}, mode={}", e, appOpsOpInt, mode);
                }
            }

        } catch (Exception e) {
            Logs.e(TAG, "reflectSetModeForAppOps opValue={}, mode={}", e, appOpsOpInt, mode);
        }
    }

    /**
     * 计算dateStr与当前系统日期的天数差值的绝对值，解析失败时返回0
     * @param dateStr
     * @return
     */
    public static int getDaysDifference(String dateStr) {
        try {
            // The pattern comes from a string resource, so dateStr must follow that localized
            // pattern. A date 10 days ago and one 10 days ahead both give 10; since failures also
            // return 0, a 0 does not distinguish today from bad input.
            LocalDate date = LocalDate.parse(dateStr, DateTimeFormatter.ofPattern(SysApplication.getInstance().getString(R.string.sync_notepad_format_data_string)));
            LocalDate now = LocalDate.now();
            long daysDifference = now.toEpochDay() - date.toEpochDay();
            return Math.abs((int)daysDifference);
        } catch (Exception e) {
            Logs.e(TAG, "getDaysDifference dateStr={}", e, dateStr);
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 判断是否安装了需要的app
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        boolean isInatall = false;
        if (pkgName == null || pkgName.isEmpty()) {
            return isInatall;
        }
        PackageInfo targetAppinfo = null;
        try {
            // From Android 11, package visibility rules make packages not listed in the manifest's
            // queries look absent, so this returns false for them even when installed.
            targetAppinfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logs.i(TAG, "isAppInstalled pkgName={}, isInatall={}", pkgName, (targetAppinfo != null));
        if (targetAppinfo != null) {
            isInatall = true;
        } else {
            isInatall = false;
        }
        return isInatall;
    }
    /**
     * Depends only on whether one fixed cloud package is installed, checked through the
     * application context.
     */
    public static boolean isShowNetworkAndCloud(){
        return isAppInstalled(SysApplication.getInstance(), "com.talletia.cloud");
    }
}
