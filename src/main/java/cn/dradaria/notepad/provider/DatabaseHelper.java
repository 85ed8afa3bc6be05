/*
 * Creates and owns the notepad.db schema: a notes table that also holds labels (classify 1000) and
 * help notes (classify 0), and a widget table pairing widget ids with note ids. getInstance builds
 * the helper on the application context, so no activity context is kept. On first creation,
 * onCreate builds both tables and then, in the same call, seeds three labels and two help notes,
 * so a fresh database starts with those rows.
 */
package cn.dradaria.notepad.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable.Notes;
import cn.dradaria.notepad.provider.NotePadTable.Widget;
import cn.dradaria.notepad.utils.Logs;

/**
 * Opens notepad.db with the notes and widget tables. One instance is shared by the whole process,
 * so the provider's delayed close and its operations work on the same database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    public static final String DATABASE_NAME = "notepad.db";

    /**
     * Raising this sends existing databases through onUpgrade, which only logs, so their tables
     * stay as they were.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Read and written only inside the synchronized getInstance, so concurrent first calls still
     * build one helper.
     */
    private static DatabaseHelper sInstance;

    private final Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Returns the shared helper, built on the application context at the first call.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so the singleton does not hold an activity alive.
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logs.i(TAG, "onCreate version={}", DATABASE_VERSION);
        // Inserts leave out deleted, modify, attachment and extra_1, and every list query filters
        // deleted=0 and attachment=1, so these defaults make a new row active, complete and dirty.
        db.execSQL("CREATE TABLE notes ("
                + Notes._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Notes.TITLE + " TEXT,"
                + Notes.CONTENT + " TEXT,"
                + Notes.CREATED_DATE + " INTEGER,"
                + Notes.MODIFIED_DATE + " INTEGER,"
                + Notes.CLASSIFY + " INTEGER,"
                + Notes.RESOURCE + " TEXT,"
                + Notes.REMIND + " INTEGER DEFAULT 0,"
                + Notes.REMIND_TIME + " INTEGER DEFAULT 0,"
                + Notes.MODE + " INTEGER DEFAULT 0,"
                + Notes.TOP + " INTEGER DEFAULT 0,"
                + Notes.DELETED + " INTEGER DEFAULT 0,"
                + Notes.MODIFY + " INTEGER DEFAULT 1,"
                + Notes.SERVER_ID + " INTEGER DEFAULT 0,"
                + Notes.ATTACHMET + " INTEGER DEFAULT 1,"
                + Notes.EXTRA_1 + " INTEGER DEFAULT 0,"
                + Notes.SECOND_TITLE + " TEXT"
                + ");");
        // Each widget row pairs one widget id with one note id; the schema enforces no uniqueness
        // on either column.
        db.execSQL("CREATE TABLE widget ("
                + Widget._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Widget.WIDGET_ID + " INTEGER,"
                + Widget.NOTE_ID + " INTEGER"
                + ");");
        // Seeding runs inside onCreate, which SQLiteOpenHelper wraps in a transaction, so an
        // exception here leaves the database uncreated and onCreate runs again on the next open.
        insertPresetLabels(db);
        insertPresetHelpNotes(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
        Logs.i(TAG, "onUpgrade oldVersion={}, newVersion={}", oldVersion, newVersion);
    }

    /**
     * The built-in labels store their tip string as title and content; the list maps it to the
     * display name.
     */
    private void insertPresetLabels(SQLiteDatabase db) {
        int[] titles = {R.string.notepad_label_tip_work, R.string.notepad_label_tip_life,
                R.string.notepad_label_tip_unclassified};
        long now = System.currentTimeMillis();
        // All three labels share one timestamp; the insert's null-column argument names content,
        // which only matters for an empty values set.
        for (int title : titles) {
            ContentValues values = new ContentValues();
            values.put(Notes.TITLE, mContext.getString(title));
            values.put(Notes.CONTENT, mContext.getString(title));
            values.put(Notes.CLASSIFY, 1000);
            values.put(Notes.MODE, 0);
            values.put(Notes.CREATED_DATE, now);
            values.put(Notes.MODIFIED_DATE, now);
            db.insert("notes", Notes.CONTENT, values);
        }
    }

    /**
     * The help notes keep the quoted key as content; Util.updateDafaultTip and
     * Util.initDatabaseTime find them by it, and the cloud upload skips them.
     */
    private void insertPresetHelpNotes(SQLiteDatabase db) {
        int[] titles = {R.string.notepad_tip_2, R.string.notepad_tip_3};
        // Each content string pairs with the title at the same index, and the loop runs over
        // titles, so both arrays must stay the same length.
        String[] contents = {"\"notepad_help_title_2\"", "\"notepad_help_title_3\""};
        long now = System.currentTimeMillis();
        for (int i = 0; i < titles.length; i++) {
            ContentValues values = new ContentValues();
            values.put(Notes.TITLE, mContext.getString(titles[i]));
            values.put(Notes.CONTENT, contents[i]);
            // Mode is not put here, so these rows take the column default 0 like the other
            // defaults.
            values.put(Notes.CLASSIFY, 0);
            values.put(Notes.CREATED_DATE, now);
            values.put(Notes.MODIFIED_DATE, now);
            db.insert("notes", Notes.CONTENT, values);
        }
    }
}
