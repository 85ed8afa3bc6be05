package cn.dradaria.notepad.todo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import cn.dradaria.notepad.FallBackViewFunction.RedoAndUndoHelper;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.todo.adapter.TodoRecyclerAdapter;
import cn.dradaria.notepad.todo.bean.BaseTodoListItemBean;
import cn.dradaria.notepad.todo.view.TodoEditTextLayout;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.NotesData;
import cn.dradaria.notepad.utils.Util;

import com.talletia.mifavor.widget.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

/**
 * The title view and its listeners are created in the constructor, so they exist before initData
 * runs. Row layouts call back into this dialog to merge rows, to add rows and to read the
 * ignored-Enter index.
 */
public class CreateOrEditTodoDialog extends AlertDialog implements View.OnClickListener, INotePadEditTextViewListener, INotePadEditTextLayoutListener, DateTimePicker.OnTimeChangedListener, TextWatcher {
    private static final String TAG = "CreateOrEditTodoDialog";
    private Context mContext;
    private EditText mTitleView;
    /**
     * The two mode flags choose how initData fills the dialog, whether row checkboxes are enabled,
     * and whether saving inserts or updates.
     */
    private boolean mIsInsert = true;
    private boolean mIsEdit = false;
    private final String NOTEPAD_EDITOR_EDITTEXT_VIEW ="editTextView";
    /**
     * Runs parallel to the children of mCreateTodoBodyLayout. Each map holds a single entry under
     * NOTEPAD_EDITOR_EDITTEXT_VIEW, so list and layout indices must change together.
     */
    private LinkedList<HashMap<String,Object>> mNotePadCreateTodoBodyViews;
    private NotesData mNotesData;
    public ContentsData mContentsData;
    private String mResource;
    private int mNoteId;
    private NotesData.NOTES_DATA mNote;


    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;
    private boolean mIsKilled;
    private long mCreatedDate;
    /**
     * A value of 0 means no reminder; cancelRemind resets it to 0.
     */
    private long mRemindTime = 0;
    private int mNoteMode;
    private int mCurLabelId = 0;
    private final int NOTEPAD_TODO_DEFAULT_CLASSIFY = -10000;
    /**
     * Starts true and is set false by getNoteContentsData as soon as any row is unchecked.
     * updateNoteData then stores it as the title's checked state.
     */
    private boolean mCompleteTodo = true;
    private BaseTodoListItemBean mEditItemBean;
    private TextView mSaveTodoNote;

    private boolean mIsRemind;
    private TextView mSettingRemindTextView;
    private AlertDialog mRemindTimeDialog;
    private ImageView mCancelRemindImage;
    private String mRemindId;
    private DateTimePicker mPicker;
    private Time mTime = new Time();
    /**
     * Holds year, month, monthDay, hour and minute, in that order, as handed to
     * Util.getRemindTime.
     */
    private int[] mSetRemindTime;
    private LinearLayout mCreateTodoBodyLayout;
    private TodoRecyclerAdapter.TodoAdapterOperateListener mTodoAdapterOperateListener;
    /**
     * Holds -1 until a row layout stores an index through setIgnoreEnterKey.
     */
    private int mIgnoreEnterKey = -1;
    private Toast mToast = null;
    private static final int TITLE_MAX_LENGTH = 6000;
    private boolean mUpdateTitle;
    private boolean mUpdateRemindTime;
    public CreateOrEditTodoDialog(Context context) {
        this(context, 0);
        this.mContext = context;
    }

    public CreateOrEditTodoDialog(Context context, int theme) {
        this(context, false, null);
        this.mContext = context;
    }

    /**
     * Both shorter constructors chain down to this one, so every instance inflates its view here
     * through init.
     */
    public CreateOrEditTodoDialog(Context context, boolean cancelable,
                                  OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        init();
    }

    public void setTodoAdapterOperateListener(TodoRecyclerAdapter.TodoAdapterOperateListener todoAdapterOperateListener){
        mTodoAdapterOperateListener = todoAdapterOperateListener;
    }

    public void init() {
        initView();
    }

    /**
     * Must run after setCurrentMode and, in edit mode, after setData, because the edit branch
     * reads mEditItemBean without a null check. It also creates mNoteContentsData, which
     * getNoteContentsData fills later.
     */
    public void initData() {
        // The list is reused and cleared so that a second call starts with no rows.
        if (null == mNotePadCreateTodoBodyViews) {
            mNotePadCreateTodoBodyViews = new LinkedList<>();
        }
        mNotePadCreateTodoBodyViews.clear();
        mNotesData = new NotesData(mContext);
        mContentsData = new ContentsData(mContext);
        mNote = new NotesData.NOTES_DATA();
        mNoteContentsData = new LinkedList<ContentsData.CONTENTS_DATA>();
        if (mIsInsert) {
            addEditTextView(0, null, 0, "0", true, false, true);
        } else {
            if (mIsEdit) {
                LinkedList<ContentsData.CONTENTS_DATA> contentsData = mEditItemBean.mNoteData.contentsData;
                mNoteId = mEditItemBean.mNoteData.id;
                mIsRemind = mEditItemBean.mNoteData.isRemind;
                mRemindTime = mEditItemBean.mNoteData.remindTime;
                // Kept so that saving the edit keeps the creation time and replaces the note's
                // own resource files.
                mCreatedDate = mEditItemBean.mNoteData.createdDate;
                mResource = mEditItemBean.mNoteData.resource;

                Logs.i(TAG, "initData:mEditItemBean.mNoteData.title = "+mEditItemBean.mNoteData.title + " ;; mNoteId = "+mNoteId + " ;; mRemindTime = "+mRemindTime);

                mTitleView.setText(mEditItemBean.mNoteData.title);


                long curTime = System.currentTimeMillis();
                // A stored reminder puts mTime at that instant before showRemindTime, which
                // formats from mTime.
                if (mRemindTime != 0) {
                    mCancelRemindImage.setVisibility(View.VISIBLE);
                    if (mTime == null) {
                        mTime = new Time();
                    }
                    mTime.set(mRemindTime);
                    showRemindTime(mRemindTime);
                } else {
                    mSettingRemindTextView.setText(mContext.getResources().getString(R.string.setting_todo_remind_time_text));
                    mCancelRemindImage.setVisibility(View.GONE);
                }

                Logs.i(TAG, "initData: contentsData.size() = "+contentsData.size());

                // The pending alarm is cancelled while editing. Saving arms it again, and so does
                // onBackPressed under its own conditions.
                if (mNoteId != -1) {
                    Logs.i(TAG, "initData: cancelRemindAlarm ");
                    Util.cancelRemindAlarm(mContext, mNoteId);
                }

                if (contentsData.size() > 0) {
                    for (int i = 0; i < contentsData.size(); i++) {
                        ContentsData.CONTENTS_DATA contents_data = contentsData.get(i);
                        Logs.i(TAG, "initData: contents_data.content = "+contents_data.content);

                        // Only the last row gets focus and a caret at its end.
                        if (i != contentsData.size() - 1) {
                            addEditTextView(i, contents_data.content, 0, contents_data.checked, false, false, true);
                        } else {
                            addEditTextView(i, contents_data.content, 0, contents_data.checked, true, false, true);
                        }

                    }
                } else {
                    // An item with no contents still gets one blank row to type into.
                    addEditTextView(0, null, 0, "0", true, false, true);
                }

            }
        }
    }

    public void setData(BaseTodoListItemBean baseTodoListItemBean){
        mEditItemBean = baseTodoListItemBean;
    }

    /**
     * Clicks on the remind label, the save button and the cancel-remind icon all go to onClick,
     * which tells them apart by view id.
     */
    private void initView() {
        View customView = View.inflate(this.getContext(),R.layout.notepad_create_todo_note_dialog_layout,null);
        setView(customView);
        mTitleView = customView.findViewById(R.id.todo_title_edittext);
        mTitleView.addTextChangedListener(this);
        mCreateTodoBodyLayout = customView.findViewById(R.id.notepad_create_todo_top_body_layout);

        mSettingRemindTextView = (TextView) customView.findViewById(R.id.setting_todo_remind_time);
        mSettingRemindTextView.setOnClickListener(this::onClick);
        mSaveTodoNote = (TextView) customView.findViewById(R.id.save_todo);
        mSaveTodoNote.setOnClickListener(this::onClick);
        mCancelRemindImage = customView.findViewById(R.id.cancel_remind);
        mCancelRemindImage.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The dialog closes after a save even when saveNote returns early because there is nothing
        // to store.
        if (id == R.id.save_todo) {
            doSave();
            dismiss();
        } else if (id == R.id.cancel_remind) {
            cancelRemind();
        } else if (id == R.id.setting_todo_remind_time) {
            startSetRemindTimeDialog(mIsEdit);
        }

    }

    private void cancelRemind() {
        mIsRemind = false;
        mRemindTime = 0;
        mSettingRemindTextView.setText(mContext.getResources().getString(R.string.setting_todo_remind_time_text));
        mCancelRemindImage.setVisibility(View.GONE);
    }

    @Override
    public View getFoucusView() {
        return null;
    }

    @Override
    public String getNotesText() {
        return null;
    }

    @Override
    public void removeChildView(View view) {
        int indexAtView = getChildViewIndex(view);
        if (indexAtView < 1) {
            Logs.i(TAG,"indexAtView="+indexAtView);
            return;
        }
        TodoEditTextLayout deleteEditTodoLayout = (TodoEditTextLayout) (mNotePadCreateTodoBodyViews.get(indexAtView).get(NOTEPAD_EDITOR_EDITTEXT_VIEW));
        TodoEditTextLayout editTextLayout = (TodoEditTextLayout) mNotePadCreateTodoBodyViews.get(indexAtView - 1).get(NOTEPAD_EDITOR_EDITTEXT_VIEW);
        String tmpText = deleteEditTodoLayout.mEditText.getText().toString();
        String viewText = editTextLayout.mEditText.getText().toString() + " ";
        String newTextString = viewText + tmpText;
        deleteEditTodoLayout.mEditText.setText(newTextString);
        deleteEditTodoLayout.mEditText.setSelection(viewText.length());
        deleteEditTodoLayout.mEditText.requestFocus();
        // The view and its map are removed at the same index so the list stays aligned with the
        // layout.
        mCreateTodoBodyLayout.removeViewAt(indexAtView - 1);
        mNotePadCreateTodoBodyViews.remove(indexAtView - 1);
    }

    @Override
    public boolean isInPreviewMode() {
        return false;
    }

    @Override
    public boolean isSoftKeyBoardShow() {
        return false;
    }

    @Override
    public boolean isKeyCodeDel() {
        return false;
    }

    @Override
    public void showKeyBorad() {

    }

    @Override
    public void addEditTextView(int index, String content, int len, String check, boolean isfouseLast, boolean hasTemplate, boolean isSaveToDb) {
        TodoEditTextLayout todoEditTextLayout = new TodoEditTextLayout(mContext, this);
        View view = todoEditTextLayout.initView(content, check, this, isSaveToDb, index);
        if (isfouseLast) {
            todoEditTextLayout.mEditText.requestFocus();
            todoEditTextLayout.mEditText.setSelection(TextUtils.isEmpty(content) ? 0:content.length());
        }
        // Checkboxes stay disabled while creating. In edit mode they are enabled and show the
        // row's stored checked state.
        if (mIsInsert) {
            todoEditTextLayout.mCheckbox.setEnabled(false);
        } else if (mIsEdit) {
            todoEditTextLayout.mCheckbox.setEnabled(true);
            todoEditTextLayout.mCheckbox.setChecked(todoEditTextLayout.getChecked());
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCreateTodoBodyLayout.addView(view, index, layoutParams);
        HashMap<String, Object> editTextViewMap = new HashMap<>();
        editTextViewMap.put(NOTEPAD_EDITOR_EDITTEXT_VIEW, todoEditTextLayout);
        mNotePadCreateTodoBodyViews.add(index, editTextViewMap);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void updateNoteModifyDate(NotesData.NOTES_DATA mNoteData) {

    }

    @Override
    public void needSaveNote() {

    }

    @Override
    public void onEditValueChange(RedoAndUndoHelper.CallbackType type, int index, int prev, int next, int total) {

    }

    @Override
    public void setIgnoreEnterKey(int index) {
        mIgnoreEnterKey = index;
        Logs.i(TAG,"setIgnoreEnterKey: mIgnoreEnterKey : "+mIgnoreEnterKey);
    }

    @Override
    public int getIgnoreEnterKey() {
        Logs.i(TAG, "getIgnoreEnterKey: mIgnoreEnterKey : "+mIgnoreEnterKey);
        return mIgnoreEnterKey;
    }

    @Override
    public void updateFocusPopupWindow() {

    }

    @Override
    public void updateNumberModeView() {
        INotePadEditTextViewListener.super.updateNumberModeView();
    }

    @Override
    public int getTextTotal() {
        int len = 0;
        for (int i = 0; i < mNotePadCreateTodoBodyViews.size(); i++) {
            HashMap<String, Object> states = mNotePadCreateTodoBodyViews.get(i);
            if (states.containsKey(NOTEPAD_EDITOR_EDITTEXT_VIEW)) {
                len += ((TodoEditTextLayout)states.get(NOTEPAD_EDITOR_EDITTEXT_VIEW)).mEditText.getText().toString().length();
            }
        }
        Logs.d(TAG, " getTextTotal = {} ", len);
        return len;
    }

    @Override
    public int getChildViewIndex(View view) {
        return mCreateTodoBodyLayout.indexOfChild((View) view.getParent());
    }

    @Override
    public void setPreviewMode(boolean isPreviewMode, int color) {

    }

    public void setCurrentMode(boolean isInsert,boolean isEdit) {
        mIsInsert = isInsert;
        mIsEdit = isEdit;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
        if (mIsEdit && !mIsInsert && mEditItemBean != null && mEditItemBean.mNoteData.isRemind
                && !mEditItemBean.mTitleChecked && mNoteId != -1) {
            Util.setRemindAlarm(mContext, mEditItemBean.mNoteData.remindTime, mNoteId);
        }
    }

    /**
     * Clearing focus from the title happens only when mUpdateTitle is set.
     */
    private void doSave() {
        if(mUpdateTitle){
            mTitleView.clearFocus();
        }
        saveNote();
    }

    private void saveNote() {
        // Nothing is stored when every row is blank, the title is empty and no reminder is set.
        mNoteContentsData = getNoteContentsData();
        if ((!isHasNoteContent(mNoteContentsData) && TextUtils.isEmpty(mTitleView.getText())) && !mIsRemind) {
            return;
        }
        Logs.i(TAG, " mIsEdit = " + mIsEdit + ", mIsInsert = " + mIsInsert + ", mNoteId = " + mNoteId);
        // Updates need edit mode and a valid id. Otherwise a new note is inserted and the flags
        // switch to insert mode, so a further save would insert again.
        if(mIsEdit && !mIsInsert && mNoteId != -1) {
            updateNoteData(mNoteId);
        } else {
            mNoteId = insertNoteData();
            mIsEdit = false;
            mIsInsert = true;
        }
    }

    /**
     * Rebuilds mNoteContentsData from the rows in order, storing each checkbox as "1" or "0". Rows
     * with empty text are dropped, while rows holding only spaces are kept.
     */
    public LinkedList<ContentsData.CONTENTS_DATA> getNoteContentsData() {
        if (null != mNoteContentsData) {
            mNoteContentsData.clear();
        }
        for (int i = 0; i < mNotePadCreateTodoBodyViews.size(); i++) {
            HashMap<String, Object> states = mNotePadCreateTodoBodyViews.get(i);
            if (states.containsKey(NOTEPAD_EDITOR_EDITTEXT_VIEW)) {
                ContentsData.CONTENTS_DATA contentData = new ContentsData.CONTENTS_DATA();
                TodoEditTextLayout editTextLayout = (TodoEditTextLayout) (states.get(NOTEPAD_EDITOR_EDITTEXT_VIEW));
                contentData.type = "text";
                contentData.checked = editTextLayout.misChecked ? "1" : "0";

                if (!editTextLayout.misChecked) {
                    mCompleteTodo = false;
                }

                contentData.content = editTextLayout.mEditText.getText().toString();
                Logs.d(TAG, " getNoteContentsData contentData.content = " + contentData.content);
                if (!TextUtils.isEmpty(contentData.content)) {
                    mNoteContentsData.add(contentData);
                }

            }
        }
        return mNoteContentsData;
    }

    /**
     * NotesData.insertNoteData returns the new id at index 0 and the resource string at index 1.
     * If it throws, noteId stays -1, so neither the listener nor the alarm is triggered.
     */
    private int insertNoteData() {
        int noteId = -1;
        String[] noteIds = null;
        NotesData.NOTES_DATA noteData = new NotesData.NOTES_DATA();
        noteData.contentsData = mNoteContentsData;
        noteData.title = String.valueOf(mTitleView.getText());
        noteData.createdDate = System.currentTimeMillis();
        noteData.modifiedDate = System.currentTimeMillis();
        noteData.isRemind = mIsRemind;
        noteData.remindTime = mRemindTime;
        noteData.classify = NOTEPAD_TODO_DEFAULT_CLASSIFY;
        noteData.mode = mNoteMode;
        noteData.labelId = mCurLabelId;
        // A newly created note always starts with its title unchecked.
        noteData.todoTitleChecked = "0";
        if (null != mNote) {
            mNote.modifiedDate = noteData.modifiedDate;
        }
        try {
            noteIds = mNotesData.insertNoteData(noteData);
            noteId = Integer.parseInt(noteIds[0]);
            mResource = noteIds[1];

            if (mTodoAdapterOperateListener != null){
                mTodoAdapterOperateListener.insertTodo(noteId);
            }
        } catch (Exception e) {
        }
        //show remind alarm
        if(mIsRemind && noteId != -1){
            Util.setRemindAlarm(mContext, mRemindTime, noteId);
        }
        updateNoteModifyDate(noteData);
        return noteId;
    }

    /**
     * Only "text" entries with non-blank trimmed content count, so a row of spaces does not make
     * the note worth saving.
     */
    private boolean isHasNoteContent(LinkedList<ContentsData.CONTENTS_DATA> noteContentsData) {
        for (int i = 0; i < noteContentsData.size(); i++) {
            if (noteContentsData.get(i).type.equals("text")){
                if (!TextUtils.isEmpty(noteContentsData.get(i).content.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateNoteData(int noteId) {
        NotesData.NOTES_DATA noteData = new NotesData.NOTES_DATA();
        Logs.i(TAG, "updateNoteData: noteId = "+noteId);
        noteData.id = noteId;
        noteData.contentsData = mNoteContentsData;
        noteData.title = String.valueOf(mTitleView.getText());
        // Keeps the creation time loaded in initData and uses the current time only when none was
        // loaded.
        noteData.createdDate = 0 == mCreatedDate ? System.currentTimeMillis() : mCreatedDate;
        noteData.modifiedDate = System.currentTimeMillis();
        noteData.isRemind = mIsRemind;
        noteData.remindTime = mRemindTime;
        noteData.classify = NOTEPAD_TODO_DEFAULT_CLASSIFY;
        noteData.mode = mNoteMode;
        noteData.isTop = false;
        noteData.labelId = mCurLabelId;
        // The title is marked checked only when every row was checked during the last
        // getNoteContentsData pass.
        noteData.todoTitleChecked = mCompleteTodo ? "1" : "0";

        if (null != mNote) {
            mNote.modifiedDate = noteData.modifiedDate;
        }
        try {
            // The returned resource replaces mResource, so the next update refers to what this one
            // wrote.
            mResource = mNotesData.updateNoteData(noteId, noteData, mResource, mIsKilled);
            if (mTodoAdapterOperateListener != null){
                mTodoAdapterOperateListener.updateTodo(mNoteId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (mIsRemind && noteId != -1) {
            Util.setRemindAlarm(mContext, mRemindTime, noteId);
        }
        updateNoteModifyDate(noteData);
    }

    /**
     * The parameter hides the mIsEdit field. The picker opens at the stored reminder when editing
     * one; otherwise it opens at the next half-hour mark from now.
     */
    private void startSetRemindTimeDialog(final boolean mIsEdit) {
        Logs.i(TAG, "startSetRemindTimeDialog: ");
        if (null != mRemindTimeDialog && mRemindTimeDialog.isShowing()) {
            mRemindTimeDialog.dismiss();
        }
        // Passed to Util.getRemindTime when the OK button is pressed.
        mRemindId = "" + mNoteId;
        final long curTime;
        if(!mIsEdit || mRemindTime == 0){
            curTime = System.currentTimeMillis() + getDelayRemindTime();
        }else{
            curTime = mRemindTime;
        }
        Logs.i(TAG, "startSetRemindTimeDialog: curTime = "+curTime);

        if(curTime == 0){
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(curTime);

        View timeLayout = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.date_time_dialog, null);

        // mTime holds the picker's starting point, and getDatePosition reads the date from it.
        mTime.set(curTime);

        mPicker = (DateTimePicker) timeLayout.findViewById(com.talletia.extres.R.id.time);
        mPicker.setIs24HourView(DateFormat.is24HourFormat(mContext));
        mPicker.setHourMFV(mTime.hour);
        mPicker.setMinuteMFV(mTime.minute);
        mPicker.setCurrentDate(getDatePosition());
        mPicker.setGregorian(true);
        mPicker.setInMultiWindow(false);
        mPicker.setOnTimeChangedListener(this);
        // Seeded from the starting time so that pressing OK without touching the picker still uses
        // that time.
        mSetRemindTime = new int[] {mTime.year, mTime.month, mTime.monthDay, mTime.hour, mTime.minute};
        mRemindTimeDialog = new AlertDialog.Builder(mContext)
                .setView(timeLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any non-zero result turns the reminder on and updates the label. If
                        // notifications are off for the app, the user is asked to enable them.
                        mRemindTime= Util.getRemindTime(mContext, mRemindId, mSetRemindTime, mRemindTime);
                        if(mRemindTime != 0){
                            mIsRemind=true;
                            showRemindTime(mRemindTime);
                            mCancelRemindImage.setVisibility(View.VISIBLE);
                            if (!NotificationManagerCompat.from(mContext).areNotificationsEnabled()){
                                NotificationManagerDialog();
                            }
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .create();

        mRemindTimeDialog.show();
        // Clearing the reference on dismiss lets the next call build a fresh dialog.
        mRemindTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mRemindTimeDialog != null) {
                    mRemindTimeDialog.dismiss();
                    mRemindTimeDialog = null;
                }
            }
        });
    }

    /**
     * Offers to open the system notification settings page for this app's package.
     */
    private void NotificationManagerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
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
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                mContext.startActivity(intent);
            }
        });
        builder.create().show();
    }


    /**
     * The label is formatted from mTime and not from remindTimeMills, so mTime has to hold the
     * same instant when this is called.
     */
    private void showRemindTime(long remindTimeMills) {
        String landTime = new SimpleDateFormat("yyyy/MM/dd aa hh:mm").format(remindTimeMills);
        // year, date and time with capitalised AM/PM
        String usTime = DateUtils.formatDateTime(mContext, mTime.toMillis(true), 277);
        if (DateFormat.is24HourFormat(mContext)) {
            landTime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(remindTimeMills);
            // year, date and time
            usTime = DateUtils.formatDateTime(mContext, mTime.toMillis(true), 21);
        }
        mSettingRemindTextView.setText(usTime);
    }

    /**
     * Returns the milliseconds to the next :30 or :00 mark. At 10:12 this is 18 × 60 × 1000 =
     * 1,080,000, giving 10:30. At 10:45 it is 15 minutes, giving 11:00. At exactly 10:30 or 10:00
     * it is a full 30 minutes.
     */
    private long getDelayRemindTime(){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int minute = c.get(Calendar.MINUTE);
        if(minute < 30){
            minute = 30 - minute;
        }else{
            minute = 60 - minute;
        }
        return minute * 60 * 1000;
    }

    /**
     * Returns the count of days from 1 January 1902 to mTime's date, which the picker takes as its
     * date position. Both Julian days use the same time of day and offset, so for 2 January 1902
     * the result is 1.
     */
    private int getDatePosition() {
        Time mBasicTime = new Time(mTime);
        mBasicTime.year = 1902;
        mBasicTime.month = 0;
        mBasicTime.monthDay = 1;
        return Time.getJulianDay(mTime.toMillis(true), mTime.gmtoff) -
                Time.getJulianDay(mBasicTime.toMillis(true), mBasicTime.gmtoff);
    }

    @Override
    public void onTimeChanged(DateTimePicker view, int hour, int minute) {
        mTime = mPicker.getDateTime();
        int year = mTime.year;
        int month = mTime.month;
        int day = mTime.monthDay;
        int hour1 = mTime.hour;
        int min = mTime.minute;
        Logs.d(TAG, "onTimeChanged: year = " + year + " ;; month = " + month + " ;; day = " + day +
                " ;; hour = " + hour1 + " ;; min = " + min);
        mSetRemindTime = new int[] {year, month, day, hour1, min};
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int total = s.length();
        int selectionStart = mTitleView.getSelectionStart();
        int selectionEnd = mTitleView.getSelectionEnd();
        Logs.d(TAG, " afterTextChanged  total = {}， selectionStart = {}，selectionEnd = {}", total,selectionStart, selectionEnd);
        // The listener is detached first so that the delete below does not re-enter this method.
        // It is attached again on every way out.
        mTitleView.removeTextChangedListener(this);
        if (total > TITLE_MAX_LENGTH && selectionEnd != 0) {
            int beyondLength = total - TITLE_MAX_LENGTH;
            int start = selectionStart - beyondLength;
            // If the excess is larger than the text before the caret, nothing is trimmed.
            if (start < 0) {
                Logs.d(TAG, "afterTextChanged: start = "+start);
                mTitleView.addTextChangedListener(this);
                return;
            }
            try {
                s.delete(start, selectionEnd);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A single toast is reused so that repeated overflows do not stack toasts.
            if (mToast == null) {
                mToast = Toast.makeText(mContext,
                        mContext.getString(R.string.todo_child_item_max_length), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(mContext.getString(R.string.todo_child_item_max_length));
            }
            mToast.show();
            mTitleView.setSelection(s.length());
        }

        mTitleView.addTextChangedListener(this);
    }
}
