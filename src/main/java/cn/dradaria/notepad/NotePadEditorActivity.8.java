package cn.dradaria.notepad;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import cn.dradaria.notepad.FallBackViewFunction.RedoAndUndoHelper;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.popupwindow.NotePadFormatPopupWindow;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadEditTextLayout;
import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;

public class NotePadEditorActivity extends NotePadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NotePadFormatPopupWindow.FormatOnClickListener, INotePadPlayerViewListener,
		INotePadEditTextLayoutListener, INotePadEditTextViewListener,
        INotePadRecordFileViewLayoutListener, DateTimePicker.OnTimeChangedListener {
    private static final String TAG = "NotePadEditorActivity";
    private int mNoteMode;

    private EditText mTitleView;
    private TextView mNoteModifyDate;
    private TextView mLabelTxt;

    public ContentsData mContentsData;
    private NotesData mNotesData;
    private int mNoteId;
    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;
    private String mResource;
    private NotesData.NOTES_DATA mNote;
    private int mLastPosition;
    private int defaultNoteId;
    private int mCurLabelId;

    private boolean isDestroySeveRecoed;

    private Context mContext;

    private boolean mIsPreview;
    private boolean mIsRemind;
    private long mRemindTime;
    private String mRemindId;
    private Time mTime;
    private DateTimePicker mPicker;
    private int[] mSetRemindTime;
    private AlertDialog mLunarTimePicker;
    private View mNoteEditorRemind;

    private boolean mIsInsert;
    private boolean mIsEdit;
    private boolean mUpdateRemindTime;

    private TextView mMenuRemindTextView;

    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;
	
    public void updateCurLabel(String labelName) {
        Logs.i(TAG, "updateCurLabel =" + labelName);
        if (!TextUtils.isEmpty(labelName)) {
            mLabelTxt.setText(labelName);
        } else {
            // For share intents with no label name, the unclassified label's id is taken only when
            // the label text on screen is the unclassified label.
            if (Objects.equals(getIntent().getAction(), Intent.ACTION_SEND)
                    || Objects.equals(getIntent().getAction(), Intent.ACTION_SEND_MULTIPLE) || TextUtils.equals(getIntent().getAction(), "cn.dradaria.notepad.action.share")) {
                if (null != mNotesData) {
                    ArrayList<NotesLabelData> notesLabelDataArrayList = mNotesData.getNotesLabelListWithoutClassifyAll(true);
                    if (null != notesLabelDataArrayList && notesLabelDataArrayList.size() > 0) {

                        for (NotesLabelData notesLabelData : notesLabelDataArrayList) {
                            if (notesLabelData.getmTitle().equals(mContext.getString(R.string.notepad_label_unclassified))) {
                                if (mLabelTxt.getText().toString().equals(mContext.getString(R.string.notepad_label_unclassified))) {
                                    mCurLabelId = notesLabelData.getmId();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void updateNoteModifyDate(NotesData.NOTES_DATA mNote) {
        long times;
        // Without a note, the current time is shown as the modified date.
        if (Objects.isNull(mNote)) {
            times = System.currentTimeMillis();
        } else {
            times = mNote.modifiedDate;
        }

        String modifiedDate = Util.getDateTimeStr(this, times);
        mNoteModifyDate.setText(modifiedDate);
    }

    public void updateRemindMenu(boolean toast) {
        mMenuRemindTextView.setText(mIsRemind ? mContext.getString(R.string.notepad_remind_cancel) : mContext.getString(R.string.notepad_remind));
    }

    private void createRemindDialog(final boolean isAlreadyRemind) {
        Logs.i(TAG, "createRemindDialog: ");
        // Any open picker is dismissed first, so only one reminder dialog exists at a time.
        if (mLunarTimePicker != null && mLunarTimePicker.isShowing()) {
            mLunarTimePicker.dismiss();
        }
        // The reminder id is just the note id as a string.
        mRemindId = "" + mNoteId;
        long defaultTime;
        if (isAlreadyRemind) {
            defaultTime = mRemindTime;
        } else {
            // A new reminder defaults to now plus the delay. An existing one reopens at its stored
            // time.
            defaultTime = System.currentTimeMillis() + getDelayRemindTime();
        }
        // Only an existing reminder with a stored time of 0 gets here. No dialog is shown in that
        // case.
        if (defaultTime == 0) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(defaultTime);

        final LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dtpView = factory.inflate(R.layout.date_time_dialog, null);

        mTime.set(defaultTime);

        mPicker = (DateTimePicker) dtpView.findViewById(com.talletia.extres.R.id.time);
        mPicker.setIs24HourView(DateFormat.is24HourFormat(mContext));

        mPicker.setHourMFV(mTime.hour);
        mPicker.setMinuteMFV(mTime.minute);
        mPicker.setCurrentDate(getDatePosition());

        mPicker.setGregorian(true);
        mPicker.setInMultiWindow(isInMultiWindowMode());
        mPicker.setOnTimeChangedListener(this);
        // The array is seeded with the default, so pressing OK without touching the picker still
        // sets that time. Its order is year, month (0-based), day, hour, minute.
        mSetRemindTime = new int[] {mTime.year, mTime.month, mTime.monthDay, mTime.hour, mTime.minute};

        mLunarTimePicker = new AlertDialog.Builder(mContext).setView(dtpView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The previous reminder time is passed in. A result of 0 leaves the
                        // reminder state, menu and undo history unchanged.
                        mRemindTime = Util.getRemindTime(mContext, mRemindId, mSetRemindTime, mRemindTime);
                        if (0 != mRemindTime) {
                            showRemindTime(mRemindTime);
                            mIsRemind = true;
                            updateRemindMenu(true);
                            if (isAlreadyRemind) {
                                // This is flagged only when an existing reminder is moved, not
                                // when a new one is set.
                                mUpdateRemindTime = true;
                            }
                            // The reminder is still saved when notifications are off. The user is
                            // only offered the settings screen.
                            if (!NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
                                NotificationManagerDialog();
                            }
                            onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_ON_TIME_SET,-1,-1,-1,-1);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();

        mLunarTimePicker.show();
        mLunarTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the reference lets the next call build a fresh dialog.
                if (mLunarTimePicker != null) {
                    mLunarTimePicker.dismiss();
                    mLunarTimePicker = null;
                }
            }
        });
    }

    /**
     * Counts whole days from 1 Jan 1902 to the date in mTime, using Julian day numbers with each
     * time's own gmtoff. For example, 3 Jan 1902 gives 2. The picker uses this as its current-date
     * position.
     */
    private int getDatePosition() {
        Time mLastRemindTime = new Time(mTime);
        mLastRemindTime.year = 1902;
        mLastRemindTime.month = 0;
        mLastRemindTime.monthDay = 1;
        // mTime must already hold the default reminder time before this is called.
        return Time.getJulianDay(mTime.toMillis(true), mTime.gmtoff)
                - Time.getJulianDay(mLastRemindTime.toMillis(true), mLastRemindTime.gmtoff);
    }

    @Override
    public void onTimeChanged(DateTimePicker view, int hourOfDay, int minute) {
        // The full date and time is read back from the picker. The hour and minute parameters are
        // not used.
        mTime = mPicker.getDateTime();

        int year = mTime.year;
        int month = mTime.month;
        int day = mTime.monthDay;
        int hour = mTime.hour;
        int min = mTime.minute;

        Logs.i(TAG, "onTimeChanged: year = " + year
                + " ;; month = " + month
                + " ;; day = " + day
                + " ;; hour = " + hour
                + " ;; min = " + min);

        mSetRemindTime = new int[] {year, month, day, hour, min};
    }

    private void NotificationManagerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.notepad_notification_dialog_content);
        builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(mContext.getString(R.string.notepad_alert_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent localIntent = new Intent();
                // Opens this app's own notification settings page.
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(localIntent);
            }
        });
        builder.create().show();
    }

    private void cancelRemind() {
        // State is reset before the menu and undo callback run, so both see the reminder as
        // cancelled.
        mIsRemind = false;
        mRemindTime = 0;
        Util.cancelRemindAlarm(mContext.getApplicationContext(), mNoteId);
        if (mNoteEditorRemind != null) {
            mNoteEditorRemind.setVisibility(View.GONE);
        }
        updateRemindMenu(true);
        onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_CANCEL_REMIND,-1,-1,-1,-1);
    }

    private void createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.notepad_delete);
        builder.setMessage(getResources().getString(R.string.notepad_delete_message));
        builder.setNegativeButton(mContext.getString(R.string.notepad_alert_dialog_cancel_zte), (dialog,
                                                                                                which) -> dialog.dismiss());
        builder.setRecommendButtonTextColor(true);
        builder.setPositiveButton(mContext.getString(R.string.notepad_alert_dialog_delete_zte),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote();
                        // When this editor is the only activity, the note list is opened first, so
                        // finishing does not leave the app with no screen.
                        if (SysApplication.getInstance().getAcitivitiesSize() == 1) {
                            startNoteListActivity();
                        }
                        finish();
                    }
                });
        builder.create().show();
    }

    private void startNoteListActivity() {
        Intent intent = new Intent(this, NoteListActivity.class);
        startActivity(intent);
    }

    private void deleteNote() {
        if (mNoteId != -1 && mNotesData != null) {
            Logs.i(TAG, "deleteNoteTranshCan");
            HashMap<String, Boolean> deleteItemMap = new HashMap<String, Boolean>();
            deleteItemMap.put(String.valueOf(mNoteId), null);
            mNotesData.deleteNoteData(deleteItemMap);
            // The note's reminder alarm is cancelled before the delete-note alarm is set for the
            // same id.
            Util.cancelRemindAlarm(mContext.getApplicationContext(), mNoteId);
            // 2592000100 ms is 30 days (2,592,000,000 ms) plus 100 ms. The delete-note alarm fires
            // that long after the note is deleted.
            long mDelayRemindTime = System.currentTimeMillis() + 2592000100L;
            Util.setDeleteNoteRemindAlarm(mContext, mDelayRemindTime, mNoteId);
        }
    }

    private void cleadNote() {
        if (mNoteId != -1 && mNotesData != null) {
            Logs.i(TAG, "cleadNote: " + mNoteId);
            HashMap<String, Boolean> deleteItemMap = new HashMap<String, Boolean>();
            deleteItemMap.put(String.valueOf(mNoteId), null);
            // This goes through the trash-can delete path and then refreshes the widget.
            mNotesData.deleteTranshCanNoteData(deleteItemMap);
            Util.cancelRemindAlarm(mContext.getApplicationContext(), mNoteId);
            Util.updateWidget(mContext);
        }
    }

    private void deleteResourceFile() {
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {

            // Each body view holds either an image or a record path, and that file is deleted with
            // the matching type.
            if (mNotePadEditorBodyViews.get(i).containsKey("imageView")) {
                String absolutePathImage = (String) mNotePadEditorBodyViews.get(i).get("imageView");
                mContentsData.deleteResourceFiles(absolutePathImage, "image");
            } else if (mNotePadEditorBodyViews.get(i).containsKey("recordView")) {
                String absolutePathRecord = (String) mNotePadEditorBodyViews.get(i).get("recordView");
                mContentsData.deleteResourceFiles(absolutePathRecord, "record");
            }
        }
    }

    private boolean isHasNoteContent(LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsDatas) {
        for (int i = 0; i < mNoteContentsDatas.size(); i++) {
            // Whitespace-only text does not count as content. Any image or record does.
            if (mNoteContentsDatas.get(i).type.equals("text")
                    && !TextUtils.isEmpty(mNoteContentsDatas.get(i).content.trim())) {
                return true;
            }
            if (mNoteContentsDatas.get(i).type.equals("image")) {
                return true;
            }
            if (mNoteContentsDatas.get(i).type.equals("record")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the shared mNoteContentsData list in place from the body views. Callers get that
     * same list back, not a copy.
     */
    public LinkedList<ContentsData.CONTENTS_DATA> getNoteContentsData() {
        if (null != mNoteContentsData) {
            mNoteContentsData.clear();
        }
        mNoteMode = 0;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> body_View = mNotePadEditorBodyViews.get(i);
            if (body_View.containsKey("editTextView")) {
                ContentsData.CONTENTS_DATA mNoteContentsData = new ContentsData.CONTENTS_DATA();
                NotePadEditTextLayout noteEditTextLayout = (NotePadEditTextLayout) body_View.get("editTextView");
                mNoteContentsData.type = "text";
                // Edit mode maps to the stored checked code: 1 gives "1"/"0" from the tick, 2
                // gives "9", 3 gives "8", 4 gives "10", 6 gives "12", 7 gives "13", and 5 gives
                // "115" followed by the tick. Any other mode leaves checked unset.
                if (noteEditTextLayout.getEditMode() == 1) {
                    mNoteContentsData.checked = noteEditTextLayout.misChecked ? "1" : "0";
                    // Only modes 1 and 5 mark the whole note as mode 1. mNoteMode is reset to 0
                    // above on every rebuild.
                    mNoteMode = 1;
                }else if (noteEditTextLayout.getEditMode() == 2) {
                    mNoteContentsData.checked = "9";
                }else if (noteEditTextLayout.getEditMode() == 3) {
                    mNoteContentsData.checked = "8";
                }else if (noteEditTextLayout.getEditMode() == 4) {
                    mNoteContentsData.checked = "10";
                }else if (noteEditTextLayout.getEditMode() == 6) {
                    mNoteContentsData.checked = "12";
                }else if (noteEditTextLayout.getEditMode() == 7) {
                    mNoteContentsData.checked = "13";
                }else if (noteEditTextLayout.getEditMode() == 5){
                    mNoteContentsData.checked = "115"+(noteEditTextLayout.misChecked ? "1" : "0");
                    mNoteMode = 1;
                }
                mNoteContentsData.content = noteEditTextLayout.mEditText.getText().toString();
                this.mNoteContentsData.add(mNoteContentsData);
            } else if (body_View.containsKey("imageView")) {
                ContentsData.CONTENTS_DATA mNoteContentsData = new ContentsData.CONTENTS_DATA();
                mNoteContentsData.type = "image";
                mNoteContentsData.content = (String) body_View.get("imageView");
                // An image is kept only if its path passes the check and the file exists under the
                // app image directory. Otherwise it is silently left out of the saved contents.
                boolean isSecurePath = Util.isSecurePath(mNoteContentsData.content);

                if (isSecurePath) {
                    String resourcePath = mContentsData.mAppFilesImageDir + File.separator + mNoteContentsData.content;
                    if (new File(resourcePath).exists()) {
                        this.mNoteContentsData.add(mNoteContentsData);
                    }
                }
            } else if (body_View.containsKey("recordView")) {
                ContentsData.CONTENTS_DATA mNoteContentsData = new ContentsData.CONTENTS_DATA();
                mNoteContentsData.type = "record";
                mNoteContentsData.content = (String) body_View.get("recordView");
                this.mNoteContentsData.add(mNoteContentsData);
            }
        }
        return this.mNoteContentsData;
    }

    private void saveNote() {
        mNoteContentsData = getNoteContentsData();
        for (ContentsData.CONTENTS_DATA content : mNoteContentsData) {
            if (content.content.contains(getString(R.string.notepad_editor_record_icon))) {
                // The marker must be removed before the emptiness check, so that marker-only text
                // counts as empty.
                content.content = content.content.replace(getString(R.string.notepad_editor_record_icon),"");    // strip the record marker from the saved text
            }
        }
        // Nothing is stored when there is no non-blank text, no image, no record, an empty title
        // and no reminder.
        if (!isHasNoteContent(mNoteContentsData) && TextUtils.isEmpty(mTitleView.getText()) && !mIsRemind) {
            // 没有编辑内容
        } else {
            // A set defaultNoteId always forces an update. Otherwise an update needs preview or
            // edit mode, no pending insert and a known id.
            if (((mIsPreview || mIsEdit) && !mIsInsert && (mNoteId != -1)) || (defaultNoteId != -1)) {
                updateNoteData(mNoteId);
            } else {
                mNoteId = insertNoteData();
                // After the first insert, later saves of this note take the update branch.
                mIsEdit = true;
                mIsInsert = false;
            }
            Logs.i(TAG, "mIsPreview = " + mIsPreview + ", mIsEdit = " + mIsEdit + ", "
                    + "mIsInsert = " + mIsInsert + ", mNoteId = " + mNoteId + ", defaultNoteId = "
                    + defaultNoteId);
        }
        clearRecordEditList();
    }

    private void clearRecordEditList() {
        // MIN_VALUE means no last position is recorded.
        mLastPosition = Integer.MIN_VALUE;
    }

    public void saveNote(File file) {
        ContentsData.CONTENTS_DATA changeData = null;
        mNoteContentsData = getNoteContentsData();
        for (ContentsData.CONTENTS_DATA content : mNoteContentsData) {
            if (content.content.contains(getString(R.string.notepad_editor_record_icon))) {
                changeData = content;
            }
        }
        // With no marker in any text item there is nothing to split. The body views are still
        // cleared and nothing is saved.
        if (changeData == null) {
            if (mNotePadEditorBodyViews != null && mNotePadEditorBodyViews.size() > 0) {
                mNotePadEditorBodyViews.clear();
            }
            return;
        }
        ContentsData.CONTENTS_DATA leftEditData = new ContentsData.CONTENTS_DATA();
        ContentsData.CONTENTS_DATA recordEditData = new ContentsData.CONTENTS_DATA();
        ContentsData.CONTENTS_DATA rightEditData = new ContentsData.CONTENTS_DATA();
        rightEditData.checked = changeData.checked;
        leftEditData.checked = changeData.checked;
        recordEditData.checked = null;
        rightEditData.type = changeData.type;
        leftEditData.type = changeData.type;
        recordEditData.type = "record";

        // split the text at the record marker and put the record between both halves
        int index = changeData.content.indexOf(getString(R.string.notepad_editor_record_icon));
        leftEditData.content = changeData.content.substring(0, index);
        // The right half starts six characters past the start of the marker, so the marker is
        // dropped from both halves.
        rightEditData.content = changeData.content.substring(index + 6);
        recordEditData.content = file.getName();

        int changePosition = mNoteContentsData.indexOf(changeData);
        mNoteContentsData.remove(changePosition);

        // All three inserts use the same index, so each pushes the previous one right. Adding
        // right, then record, then left leaves left, record, right in that order at
        // changePosition; for text at index 2 the record ends up at 3 and the right half at 4.
        mNoteContentsData.add(changePosition, rightEditData);
        mNoteContentsData.add(changePosition, recordEditData);
        mNoteContentsData.add(changePosition, leftEditData);

        NotesData.NOTES_DATA noteData = mNotesData.getNoteDataById(mNoteId);
        // This re-reads the note by id, so a note removed from storage is inserted again instead
        // of updated.
        if ((mIsPreview || mIsEdit) && !mIsInsert && (noteData != null)) {
            updateNoteData(mNoteId);
        } else {
            mNoteId = insertNoteData();
            mIsEdit = true;
            mIsInsert = false;
        }
        if (mNotePadEditorBodyViews != null && mNotePadEditorBodyViews.size() > 0) {
            mNotePadEditorBodyViews.clear();
            isDestroySeveRecoed = false;
        }
    }

    private int insertNoteData() {
        Logs.i(TAG, "insertNoteData: ");
        int noteId = -1;
        NotesData.NOTES_DATA note_data = new NotesData.NOTES_DATA();
        note_data.contentsData = mNoteContentsData;
        note_data.title = String.valueOf(mTitleView.getText());
        note_data.createdDate = System.currentTimeMillis();
        note_data.modifiedDate = System.currentTimeMillis();
        note_data.isRemind = mIsRemind;
        note_data.remindTime = mRemindTime;
        note_data.classify = 0;
        note_data.mode = mNoteMode;
        note_data.labelId  = mCurLabelId;
        if (null != mNote) {
            // Keeps the loaded note's modified date in step with what was just inserted.
            mNote.modifiedDate = note_data.modifiedDate;
        }
        try {
            // The first string is the new note id and the second is its resource value. Any
            // failure here, including a bad id, leaves noteId at -1.
            String[] strings = mNotesData.insertNoteData(note_data);
            noteId = Integer.parseInt(strings[0]);
            mResource = strings[1];
            Logs.i(TAG,"insertNoteData success noteId={}",noteId);
        } catch (Exception e) {
            Logs.e(TAG,"insertNoteData Exception",e);
        }

        // The alarm is set only after a successful insert, because it is keyed by the new note id.
        if (mIsRemind && noteId != -1) {
            Util.setRemindAlarm(mContext, mRemindTime, noteId);
        }
        updateNoteModifyDate(note_data);
        return noteId;
    }

}
