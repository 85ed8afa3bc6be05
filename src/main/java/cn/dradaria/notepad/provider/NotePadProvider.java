/*
 * Exposes the notepad's SQLite tables of notes and of widget-to-note bindings through a content
 * provider, keyed by URI path. Every query, insert, delete and update first checks the caller
 * against a package allow list or the system uid. It then maps the URI through URI_MATCHER to a
 * table and an optional row filter, and notifies observers of the changed URI. The operations
 * share an in-flight counter and a handler. Each one cancels any pending close and increments the
 * counter before opening the database; when done, it decrements the counter and schedules a close
 * 200 ms later, which acts only if no operation is active and the note list screen is in the
 * background.
 */
package cn.dradaria.notepad.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.provider.NotePadTable.Notes;
import cn.dradaria.notepad.provider.NotePadTable.Widget;
import cn.dradaria.notepad.utils.Logs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class NotePadProvider extends ContentProvider {
    private static final String TAG = "NotePadProvider";

    /**
     * Codes returned by URI_MATCHER: the odd codes match a whole table, and the even ones match a
     * single row whose id is the last path segment.
     */
    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;
    private static final int WIDGET = 3;
    private static final int WIDGET_ID = 4;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Projection maps list every column a caller may name. With a map set, SQLiteQueryBuilder maps
     * each requested column to itself and rejects any projection that names an unlisted column.
     */
    private static HashMap<String, String> sNotesProjectionMap;
    private static HashMap<String, String> sWidgetProjectionMap;

    /**
     * Package names allowed to use the provider, checked by containsPackageName. Only the keys are
     * looked up, so the values just repeat them.
     */
    private static HashMap<String, String> mWhiteListMap;
    /**
     * Runs mDelayCloseTask on the looper of the thread that constructs the provider.
     */
    private Handler mHandler = new Handler(Looper.myLooper());

    /**
     * Counts provider operations that have opened the database but not yet reached
     * delayCloseDatabase. The close task only closes the database when this is zero.
     */
    private AtomicInteger atomicInteger = new AtomicInteger();

    static {
        // '#' matches only a numeric segment, so notes/abc matches no code and getType or any
        // allowed operation throws IllegalArgumentException.
        URI_MATCHER.addURI(NotePadTable.AUTHORITY, "notes", NOTES);
        URI_MATCHER.addURI(NotePadTable.AUTHORITY, "notes/#", NOTE_ID);
        URI_MATCHER.addURI(NotePadTable.AUTHORITY, "widget", WIDGET);
        URI_MATCHER.addURI(NotePadTable.AUTHORITY, "widget/#", WIDGET_ID);

        sNotesProjectionMap = new HashMap<String, String>();
        sNotesProjectionMap.put(Notes._ID, Notes._ID);
        sNotesProjectionMap.put(Notes.TITLE, Notes.TITLE);
        sNotesProjectionMap.put(Notes.CONTENT, Notes.CONTENT);
        sNotesProjectionMap.put(Notes.CREATED_DATE, Notes.CREATED_DATE);
        sNotesProjectionMap.put(Notes.MODIFIED_DATE, Notes.MODIFIED_DATE);
        sNotesProjectionMap.put(Notes.CLASSIFY, Notes.CLASSIFY);
        sNotesProjectionMap.put(Notes.RESOURCE, Notes.RESOURCE);
        sNotesProjectionMap.put(Notes.REMIND, Notes.REMIND);
        sNotesProjectionMap.put(Notes.REMIND_TIME, Notes.REMIND_TIME);
        sNotesProjectionMap.put(Notes.MODE, Notes.MODE);
        sNotesProjectionMap.put(Notes.TOP, Notes.TOP);
        sNotesProjectionMap.put(Notes.DELETED, Notes.DELETED);
        sNotesProjectionMap.put(Notes.MODIFY, Notes.MODIFY);
        sNotesProjectionMap.put(Notes.SERVER_ID, Notes.SERVER_ID);
        sNotesProjectionMap.put(Notes.ATTACHMET, Notes.ATTACHMET);
        sNotesProjectionMap.put(Notes.EXTRA_1, Notes.EXTRA_1);
        sNotesProjectionMap.put(Notes.SECOND_TITLE, Notes.SECOND_TITLE);

        sWidgetProjectionMap = new HashMap<String, String>();
        sWidgetProjectionMap.put(Widget._ID, Widget._ID);
        sWidgetProjectionMap.put(Widget.WIDGET_ID, Widget.WIDGET_ID);
        sWidgetProjectionMap.put(Widget.NOTE_ID, Widget.NOTE_ID);

        mWhiteListMap = new HashMap<>();
        mWhiteListMap.put("cn.dradaria.notepad.preset", "cn.dradaria.notepad.preset");
        mWhiteListMap.put("cn.dradaria.flycow", "cn.dradaria.flycow");
        mWhiteListMap.put("cn.dradaria.databackup", "cn.dradaria.databackup");
        mWhiteListMap.put("cn.dradaria.cloud", "cn.dradaria.cloud");
        mWhiteListMap.put("cuuca.sendfiles.Activity", "cuuca.sendfiles.Activity");
        mWhiteListMap.put("com.talletia.cloud", "com.talletia.cloud");
        mWhiteListMap.put("cn.dradaria.upgrade", "cn.dradaria.upgrade");

        mWhiteListMap.put("cn.dradaria.quicksearchbox", "cn.dradaria.quicksearchbox");
        mWhiteListMap.put("cn.dradaria.launcher", "cn.dradaria.launcher");
        mWhiteListMap.put("com.talletia.mifavor.launcher", "com.talletia.mifavor.launcher");
        mWhiteListMap.put("com.talletia.mifavor.miboard", "com.talletia.mifavor.miboard");
        mWhiteListMap.put("cn.dradaria.mifavor.miboard", "cn.dradaria.mifavor.miboard");
        mWhiteListMap.put("cn.dradaria.fastpair", "cn.dradaria.fastpair");
        mWhiteListMap.put("com.android.incallui", "com.android.incallui");
    }

    /**
     * The close task does not use this field; it fetches the helper again through
     * DatabaseHelper.getInstance.
     */
    private DatabaseHelper mOpenHelper;

    private Context mContext;

    @Override
    public boolean onCreate() {
        // The application context is stored and used both for the content resolver and for the
        // helper.
        mContext = getContext().getApplicationContext();
        if (mOpenHelper == null) {
            mOpenHelper = DatabaseHelper.getInstance(mContext);
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case NOTES:
                return Notes.CONTENT_TYPE;
            case NOTE_ID:
                return Notes.CONTENT_ITEM_TYPE;
            case WIDGET:
                return Widget.CONTENT_TYPE;
            case WIDGET_ID:
                return Widget.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logs.i(TAG, "query uri={}, projection={}, selection={}, selectionArgs={}, sortOrder={}, URI_MATCHER={}, callingPackage = {}", uri, projection, selection, selectionArgs, sortOrder, URI_MATCHER.match(uri), getCallerPackageName());
        // A caller that fails the allow-list check gets null instead of an exception.
        if (!containsPackageName()) return null;

        // Cancels a pending close so it cannot close the database this query is about to use.
        mHandler.removeCallbacks(mDelayCloseTask);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case NOTES:
                qb.setProjectionMap(sNotesProjectionMap);
                qb.setTables("notes");
                break;
            case NOTE_ID:
                qb.setProjectionMap(sNotesProjectionMap);
                qb.setTables("notes");
                // For row URIs this fixed condition is ANDed by SQLiteQueryBuilder with the
                // caller's selection.
                qb.appendWhere(Notes._ID + "=" + uri.getPathSegments().get(1));
                break;
            case WIDGET:
                qb.setProjectionMap(sWidgetProjectionMap);
                qb.setTables("widget");
                break;
            case WIDGET_ID:
                qb.setProjectionMap(sWidgetProjectionMap);
                qb.setTables("widget");
                // Widget row URIs filter on the widget_id column, not the row _id, so widget/7
                // returns the binding for widget id 7.
                qb.appendWhere(Widget.WIDGET_ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // With no sort order given, notes are listed pinned first and then most recently modified
        // (top DESC, modified DESC), and widget rows are listed by highest _ID first. A non-empty
        // sortOrder is passed through unchanged.
        if (TextUtils.isEmpty(sortOrder) && (URI_MATCHER.match(uri) == NOTES || URI_MATCHER.match(uri) == NOTE_ID)) {
            orderBy = Notes.DEFAULT_SORT_ORDER;
        } else if (TextUtils.isEmpty(sortOrder) && URI_MATCHER.match(uri) == WIDGET) {
            orderBy = "_ID DESC";
        } else if (TextUtils.isEmpty(sortOrder) && URI_MATCHER.match(uri) == WIDGET_ID) {
            orderBy = "_ID DESC";
        } else {
            orderBy = sortOrder;
        }

        // The count is raised before the database is opened, so a close task that runs meanwhile
        // sees a nonzero count and leaves the database open.
        atomicInteger.incrementAndGet();
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // The cursor is refreshed when notifyChange is called on this URI or on any URI beneath
        // it, such as a row URI announced by insert.
        c.setNotificationUri(mContext.getContentResolver(), uri);
        delayCloseDatabase();
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Logs.i(TAG, "insert uri={}, initialValues={}, URI_MATCHER={}, callingPackage = {}", uri, initialValues, URI_MATCHER.match(uri), getCallerPackageName());
        if (!containsPackageName()) return null;

        mHandler.removeCallbacks(mDelayCloseTask);
        ContentValues contentValues;
        // Copying keeps the defaults below out of the caller's ContentValues; a null argument
        // becomes an empty set.
        if (initialValues != null) {
            contentValues = new ContentValues(initialValues);
        } else {
            contentValues = new ContentValues();
        }

        atomicInteger.incrementAndGet();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId;
        Uri rowUri = null;

        switch (URI_MATCHER.match(uri)) {
            case NOTES:
                // Example: inserting only a title at time t stores created = modified = t and top
                // = "0". Values the caller supplies for these keys are kept as given.
                Long now = Long.valueOf(System.currentTimeMillis());

                // Make sure that the fields are all set
                if (contentValues.containsKey(Notes.CREATED_DATE) == false) {
                    contentValues.put(Notes.CREATED_DATE, now);
                }
                if (contentValues.containsKey(Notes.MODIFIED_DATE) == false) {
                    contentValues.put(Notes.MODIFIED_DATE, now);
                }
                if (contentValues.containsKey(Notes.TOP) == false) {
                    contentValues.put(Notes.TOP, "0");
                }
                // insert returns -1 on failure, so the result stays null and no change is
                // announced.
                rowId = db.insert("notes", Notes.CONTENT, contentValues);
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(Notes.CONTENT_URI, rowId);
                    mContext.getContentResolver().notifyChange(rowUri, null);
                }
                break;
            case WIDGET:
                // The new row is reported by its _ID, which can differ from its widget_id, the
                // column that widget/# URIs match in the other operations.
                rowId = db.insert("widget", null, contentValues);
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(Widget.CONTENT_URI, rowId);
                    mContext.getContentResolver().notifyChange(rowUri, null);
                }
                break;
            // Row URIs (NOTE_ID, WIDGET_ID) are rejected here; insert accepts only the two table
            // URIs.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        delayCloseDatabase();
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        Logs.i(TAG, "delete uri={}, where={}, whereArgs={}, URI_MATCHER={}, callingPackage = {}", uri, where, whereArgs, URI_MATCHER.match(uri), getCallerPackageName());
        // A refused caller gets 0, which looks the same as a delete that matched nothing.
        if (!containsPackageName()) return 0;
        mHandler.removeCallbacks(mDelayCloseTask);
        atomicInteger.incrementAndGet();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case NOTES:
                // A null where on a table URI deletes every row of that table.
                count = db.delete("notes", where, whereArgs);
                break;
            case NOTE_ID:
                // The id is bound as an argument; for row URIs the caller's where and whereArgs
                // are ignored.
                count = db.delete("notes", Notes._ID + "=?", new String[] {
                        uri.getPathSegments().get(1)
                });
                break;
            case WIDGET:
                count = db.delete("widget", where, whereArgs);
                break;
            case WIDGET_ID:
                // Matches on widget_id, as query does, not on the row _id.
                count = db.delete("widget", Widget.WIDGET_ID + "=?", new String[] {
                        uri.getPathSegments().get(1)
                });
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when count is 0, on the URI exactly as given.
        mContext.getContentResolver().notifyChange(uri, null);
        delayCloseDatabase();

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        Logs.i(TAG, "update uri={}, values={}, where={}, whereArgs={}, URI_MATCHER={}, callingPackage = {}", uri, values, where, whereArgs, URI_MATCHER.match(uri), getCallerPackageName());
        if (!containsPackageName()) return 0;

        mHandler.removeCallbacks(mDelayCloseTask);
        atomicInteger.incrementAndGet();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case NOTES:
                // A null where on a table URI updates every row of that table.
                count = db.update("notes", values, where, whereArgs);
                break;
            case NOTE_ID:
                // Row URIs ignore the caller's where and whereArgs and bind the id taken from the
                // path.
                count = db.update("notes", values, Notes._ID + "=?", new String[] {
                        uri.getPathSegments().get(1)
                });
                break;
            case WIDGET:
                count = db.update("widget", values, where, whereArgs);
                break;
            case WIDGET_ID:
                count = db.update("widget", values, Widget.WIDGET_ID + "=?", new String[] {
                        uri.getPathSegments().get(1)
                });
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, observers are notified whatever the count.
        mContext.getContentResolver().notifyChange(uri, null);
        delayCloseDatabase();

        return count;
    }

    // Returns true when a "=" comparison in the selection has no "?" placeholder on its right side
    private boolean filterSql(String selection) {
        try {
            boolean isInjection = false;
            if (!TextUtils.isEmpty(selection)) {
                String sqlStr1;
                String seleStr1 = selection.toLowerCase();
                if (seleStr1.contains("or") && !TextUtils.isEmpty(seleStr1)) {
                    sqlStr1 = seleStr1.toLowerCase();
                    String[] sqlStr2 = sqlStr1.split("or");
                    Logs.i(TAG, "sqlStr1 = " + Arrays.toString(sqlStr2));
                    String[] orParts = sqlStr2;
                    int orCount = sqlStr2.length;

                    for (int i = 0; i < orCount; ++i) {
                        String sqlArgs = orParts[i];
                        if (sqlArgs.contains("and")) {
                            String[] andStringArray = sqlArgs.split("and");
                            String[] andParts = andStringArray;
                            int andCount = andStringArray.length;

                            for (int j = 0; j < andCount; ++j) {
                                String andStr = andParts[j];
                                if (andStr.contains("=")) {
                                    String[] andStr2 = andStr.split("=");
                                    Logs.i(TAG, "andStr2 = " + Arrays.toString(andStr2));
                                    if (!andStr2[1].contains("?")) {
                                        isInjection = true;
                                        Logs.w(TAG, "error exist sql injection");
                                        return isInjection;
                                    }
                                }
                            }
                        } else if (sqlArgs.contains("=")) {
                            String[] sqlStr2s = sqlArgs.split("=");
                            Logs.i(TAG, "sqlStr2 = " + Arrays.toString(sqlStr2s));
                            if (!sqlStr2s[1].contains("?")) {
                                isInjection = true;
                                Logs.w(TAG, "error exist sql injection");
                                return isInjection;
                            }
                        }
                    }
                    return isInjection;
                }

                if (seleStr1.contains("and") && !TextUtils.isEmpty(seleStr1)) {
                    sqlStr1 = seleStr1.toLowerCase();
                    String[] sqlStr2 = sqlStr1.split("and");
                    Logs.i(TAG, "sqlStr1 = " + Arrays.toString(sqlStr2));
                    String[] andParts = sqlStr2;
                    int andCount = sqlStr2.length;

                    for (int i = 0; i < andCount; ++i) {
                        String sqlArgs = andParts[i];
                        if (sqlArgs.contains("=")) {
                            String[] sqlStr2s = sqlArgs.split("=");
                            Logs.i(TAG, "sqlStr2 = " + Arrays.toString(sqlStr2s));
                            if (!sqlStr2s[1].contains("?")) {
                                isInjection = true;
                                Logs.w(TAG, "error exist sql injection");
                                return isInjection;
                            }
                        }
                    }
                    return isInjection;
                }

                if (seleStr1.contains("=") && !TextUtils.isEmpty(seleStr1)) {
                    sqlStr1 = seleStr1.toLowerCase();
                    String[] sqlStr2 = sqlStr1.split("=");
                    Logs.i(TAG, "sqlStr2 = " + Arrays.toString(sqlStr2));
                    if (!sqlStr2[1].contains("?")) {
                        isInjection = true;
                        Logs.w(TAG, "error exist sql injection");
                        return isInjection;
                    }
                    return isInjection;
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first of the packages that share the calling uid, or an empty string if there
     * are none. With a shared uid, only that first name is checked against the allow list.
     */
    private String getCallerPackageName() {
        String[] args = Objects.requireNonNull(getContext()).getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (args != null && args.length > 0) {
            return args[0];
        } else {
            return "";
        }

    }

    /**
     * Uid of the process behind the current binder call; when the call comes from this same
     * process, it is the provider's own uid.
     */
    public int getUid() {
        return Binder.getCallingUid();
    }

    private boolean containsPackageName() {
        String callingPackage = getCallerPackageName();
        // A caller whose first package is not in the map still passes if its uid equals
        // Process.SYSTEM_UID.
        if (!mWhiteListMap.containsKey(callingPackage) && getUid() != Process.SYSTEM_UID) {
            Logs.w(TAG, callingPackage + " error no white list");
            return false;
        }
        return true;
    }

    /**
     * Closes the database only when no operation is in flight and the note list screen is not in
     * the foreground. Otherwise it does nothing, and the next operation schedules another attempt.
     */
    private final Runnable mDelayCloseTask = new Runnable() {
        @Override
        public void run() {
            Logs.i(TAG, "mDelayCloseTask" + SysApplication.noteListActivityIsForeground);
            if (atomicInteger.intValue() == 0 && !SysApplication.noteListActivityIsForeground) {
                Logs.i(TAG, "mDelayCloseTask");
                DatabaseHelper.getInstance(mContext).getWritableDatabase().close();
            }
        }
    };

    /**
     * Called once at the end of each operation to balance that operation's increment. The 200 ms
     * delay lets a burst of calls reuse the open database, because each new call cancels the
     * pending task.
     */
    private void delayCloseDatabase() {
        atomicInteger.decrementAndGet();
        // Below FROYO, or while ActivityManager.isUserAMonkey is true, no close is ever scheduled
        // and the database stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && !ActivityManager.isUserAMonkey()) {
            mHandler.removeCallbacks(mDelayCloseTask);
            mHandler.postDelayed(mDelayCloseTask, 200);
        }
    }

}
