package cn.dradaria.notepad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.popupwindow.NotePadFormatPopupWindow;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.reflect.Controller;
import cn.dradaria.notepad.utils.ContentsData;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.view.NotePadEditTextLayout;
import cn.dradaria.notepad.view.NotePadPlayerViewLayout;
import cn.dradaria.notepad.view.NotePadRecordViewLayout;
import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class NotePadEditorActivity extends NotePadActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        NotePadFormatPopupWindow.FormatOnClickListener,
        INotePadPlayerViewListener, INotePadEditTextLayoutListener,
        INotePadEditTextViewListener, INotePadRecordFileViewLayoutListener,
        DateTimePicker.OnTimeChangedListener {
    private String mTextAfterRecord;
    private File currentPlayingRecordFile;

    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;

    private boolean mIsEdit;
    private boolean mIsInsert;
    private Uri mUri;
    private int mNoteId;
    private int defaultNoteId;
    private int oldNoteId;
    private ImageView mMenuShare;
    private boolean mIsPreview; // if false is editor mode
    private boolean mIsFromSearch;
    private boolean mIsRemind;

    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;

    private View mEmptyPopView;
    private View mSaveView;
    private LinearLayout mPopupWindowContainerLayout;
    private EditText mTitleView;
    private LinearLayout mNoteEditorBodyLayout;
    private LinearLayout mNotepadBottomBodyLayout;
    private LinearLayout mNotepadBottomEditorLayout;
    private NotePadEditTextLayout mFocusView;
    private Controller mController;
    private Context mContext;
    private NotePadRecordViewLayout mNotePadRecordViewLayout;
    private NotePadPlayerViewLayout mNotePadPlayerLayout;
    private boolean mIsSoftKeyBoardShow;
    private NotePadEditorHandler mHandler;

    private boolean mLabelChanged;

    private AlertDialog mRemindDialog;

    private boolean mUpdateRemindTime;
    private boolean mUpdateTitle;
    private boolean mIsStartFromWidget;
    private boolean mIsRedo = false;
    private boolean mIsUndo = false;

    public void changeToPlayerView(View view, File file, int frequence, int time) {
        // The recorder is stopped and cleared before the body is searched, so this runs even when
        // no text view holds the icon.
        mNotepadBottomBodyLayout.removeView(view);
        if (mNotePadRecordViewLayout != null)
            mNotePadRecordViewLayout.stopRecordingByDestroy(true);
        mNotePadRecordViewLayout = null;

        mNotepadBottomEditorLayout.setVisibility(View.VISIBLE);
        if (mContext == null) {
            return;
        }
        String sRecord = mContext.getResources().getString(R.string.notepad_editor_record_icon);
        int index = 0;
        // position of the text view holding the record icon, 0 if none holds it
        int recordIndex = 0;
        String textBeforRecord = "";


        NotePadEditTextLayout mEditTextView;
        String result = "";
        for (index = 0; index < mNotePadEditorBodyViews.size(); index++) {
            HashMap<String, Object> textItem = mNotePadEditorBodyViews.get(index);
            if (textItem.containsKey("editTextView")) {
                mEditTextView = (NotePadEditTextLayout) textItem.get("editTextView");
                result = mEditTextView.mEditText.getText().toString();
                if (!TextUtils.isEmpty(result)) {
                    // Only the first text view that contains the icon is split; the loop breaks
                    // after it.
                    if (result.contains(sRecord)) {
                        textBeforRecord = "";
                        mTextAfterRecord = "";
                        int recordId = result.indexOf(sRecord);
                        textBeforRecord = mEditTextView.mEditText.getText()
                                .subSequence(0, recordId).toString();
                        int position = mEditTextView.mEditText.getText()
                                .length();

                        // The tail starts 6 characters past the icon's start. If the text is
                        // shorter than that, subSequence throws, and the method returns without
                        // adding a record view even though the recorder is already gone.
                        try {
                            mTextAfterRecord = mEditTextView.mEditText
                                    .getText()
                                    .subSequence(recordId + 6,
                                            position).toString();

                            // Only one leading line break is dropped from the text that followed
                            // the icon.
                            if (!mTextAfterRecord.isEmpty() && mTextAfterRecord.startsWith("\n"))
                                mTextAfterRecord = mTextAfterRecord.substring(1);
                            // The listener is detached before the tail is deleted, so removing
                            // everything from the icon to the end is not handled as a user edit.
                            mEditTextView.removeTextChangedListener();
                            mEditTextView.mEditText.getText().delete(
                                    recordId, position);
                            recordIndex = index;
                            break;
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }
        }

        // The record view replaces the text view only when that view is not the first and held
        // nothing but blank text before the icon. Otherwise it goes right after the view (index 1
        // when no view held the icon).
        if (recordIndex > 0 && TextUtils.isEmpty(textBeforRecord.trim())) {
            mNoteEditorBodyLayout.removeViewAt(recordIndex);
            mNotePadEditorBodyViews.remove(recordIndex);
            addRecordView(recordIndex, file.getPath(), false,
                    frequence, time);
        } else {
            addRecordView(recordIndex + 1, file.getPath(), false,
                    frequence, time);
        }
    }

    public void destroyPlayerView(View playerView) {
        if (mNotepadBottomBodyLayout != null && playerView != null) {
            mNotepadBottomBodyLayout.removeView(playerView);
        }

        if (mNotePadRecordViewLayout != null) {
            mNotePadRecordViewLayout.stopRecordingByDestroy(true);
        }

        if (mNotepadBottomEditorLayout != null) {
            mNotepadBottomEditorLayout.setVisibility(View.VISIBLE);
        }
        mNotePadRecordViewLayout = null;
    }

    /**
     * Shows or hides the text view that carries the note input hint, depending on its content and
     * the number of body views.
     */
    public void adjInputHintVisibility() {
        String sInputHint = getString(R.string.input_note);
        int count = mNotePadEditorBodyViews.size();
        for (int index = 0; index < count; index++) {
            HashMap<String, Object> textItem = mNotePadEditorBodyViews.get(index);
            if (textItem.containsKey("editTextView")) {
                NotePadEditTextLayout mEditTextView = (NotePadEditTextLayout) textItem
                        .get("editTextView");
                String result = mEditTextView.mEditText.getText().toString();
                CharSequence inputHint = mEditTextView.mEditText.getHint();
                if (inputHint != null) {
                    if (sInputHint.equals(inputHint.toString())) {
                        // The hint view stays visible while it has text or is the only body view,
                        // and only then does it take focus. The loop stops at the first view whose
                        // hint matches.
                        if (!TextUtils.isEmpty(result) || count == 1) {
                            mNoteEditorBodyLayout.getChildAt(index).setVisibility(
                                    View.VISIBLE);
                            if (count == 1) {
                                mEditTextView.mEditText.requestFocus();
                            }
                        } else {
                            mNoteEditorBodyLayout.getChildAt(index).setVisibility(
                                    View.GONE);
                        }
                        break;
                    }
                }
            }
        }

    }

    public void removeRecordView(View recordView) {
        mNotepadBottomBodyLayout.removeView(recordView);

        if (mNotePadRecordViewLayout != null) {
            mNotePadRecordViewLayout.stopRecordingByDestroy(true);
            mNotePadRecordViewLayout = null;
        }
        mNotepadBottomEditorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void cancelRecording() {
        if (mNotePadRecordViewLayout == null)
            return;
        // delRecording returns the view to take off the bottom bar. Unlike the other teardown
        // paths, the stop call here passes false.
        View view = mNotePadRecordViewLayout.delRecording();
        mNotepadBottomBodyLayout.removeView(view);
        mNotePadRecordViewLayout.stopRecordingByDestroy(false);

        mNotePadRecordViewLayout = null;
        mNotepadBottomEditorLayout.setVisibility(View.VISIBLE);

        requestFocusOnPreviousView();
    }

    /**
     * Puts the cursor at the end of the last body entry if it is a text view. Does nothing when
     * the body is empty.
     */
    private void requestFocusOnPreviousView() {
        int count = mNotePadEditorBodyViews.size();
        if (count - 1 > -1) {
            HashMap<String, Object> lastHashMap = mNotePadEditorBodyViews.get(count - 1);
            Object obj = lastHashMap.get("editTextView");
            if (obj instanceof NotePadEditTextLayout) {
                NotePadEditTextLayout editLayout = (NotePadEditTextLayout) obj;
                editLayout.mEditText.setSelection(editLayout.mEditText.getText().length());
                editLayout.mEditText.requestFocus();
            }
        }

    }

    @Override
    public void setCurrentPlayingRecordFile(File file) {
        currentPlayingRecordFile = file;
    }

    @Override
    public File getCurrentPlayingRecordFile() {
        return currentPlayingRecordFile;
    }

    @Override
    public void playRecordFile(File recordFile) {
        // Playback is refused with a toast while a recording layout exists. An existing player is
        // reused instead of creating a second one.
        if (mNotePadRecordViewLayout == null) {
            if (mNotePadPlayerLayout != null) {
                mNotePadPlayerLayout.startPlaying(recordFile);
            } else {
                // In preview mode the bottom menu is hidden before the player bar takes its place.
                if (mIsPreview) {
                    updateBottomMenu(false);
                }

                mNotepadBottomEditorLayout.setVisibility(View.GONE);
                mNotePadPlayerLayout = new NotePadPlayerViewLayout(
                        mContext, this);
                View playerView = mNotePadPlayerLayout.initView(recordFile, mIsPreview);

                mNotePadPlayerLayout.startPlaying(0);

                mNotepadBottomBodyLayout.addView(playerView);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.notepad_play_recordfile_alert), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void removePlayerView(View playerView) {
        // Both branches remove and destroy the player. Preview restores the bottom menu, while
        // edit mode shows the editor bar again.
        if (mIsPreview) {
            mNotepadBottomBodyLayout.removeView(playerView);
            updateBottomMenu(true);
            if (mNotePadPlayerLayout != null) {
                mNotePadPlayerLayout.destory();
            }
            mNotePadPlayerLayout = null;
        } else {
            mNotepadBottomBodyLayout.removeView(playerView);
            mNotepadBottomEditorLayout.setVisibility(View.VISIBLE);

            if (mNotePadPlayerLayout != null) {
                mNotePadPlayerLayout.destory();
            }
            mNotePadPlayerLayout = null;
        }
    }

    @Override
    public void onClick(View v) {
        Logs.i("NotePadEditorActivity", "onClick: viewId={},view={}", v.getId(),
                v);
        switch (v.getId()) {
            case R.id.notepad_editor_body_layout:
                updateController();

                // A tap on the body leaves preview and enters edit mode, or brings up the keyboard
                // if it is hidden.
                if (mIsPreview) {
                    setPreviewMode(false, -1);
                } else if (!mIsSoftKeyBoardShow) {
                    showKeyBorad();
                }
                if (mController != null && mController.controllerIsShow()) {
                    mController.hideController();
                    mFocusView.mEditText.setSelection(0);
                } else if (mFocusView != null && mFocusView.mEditText != null) {
                    mFocusView.mEditText.clearFocus();
                    mFocusView.mEditText.requestFocus();
                }
                break;
            case R.id.notepad_editor_root_view:
                updateController();

                if (mController != null && mController.controllerIsShow()) {
                    mController.hideController();
                    mFocusView.mEditText.setSelection(0);
                } else if (mFocusView != null && mFocusView.mEditText != null) {
                    mFocusView.mEditText.clearFocus();
                    mFocusView.mEditText.requestFocus();
                }
                break;
            case R.id.notepad_editor_remind:
                createRemindDialog(true);
                break;

            case R.id.title_back:
                hideKeyBorad();
                // The back action waits 300 ms after hiding the keyboard instead of finishing at
                // once.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        onBackPressed();
                    }
                }, 300);
                break;
            case R.id.redo_edit:
                handleRedoOpreate();
                break;
            case R.id.undo_edit:
                handleUndoOpreate();
                break;
            case R.id.save:
                Logs.i("NotePadEditorActivity", "R.id.save" +
                                " mIsPreview={},mUpdateTitle={},mIsEdit={}, mIsInsert={}",
                        mIsPreview, mUpdateTitle, mIsEdit, mIsInsert);
                mNoteContentsData = getNoteContentsData();
                if (mIsPreview) {
                    mSaveView.setVisibility(View.GONE);
                } else {
                    mSaveView.setVisibility(View.VISIBLE);
                }
                updateRedoAndUndoImageView(mIsPreview);
                // A note is stored only if it has body content, a title or a reminder. An empty
                // note just leaves the editor.
                if (isHasNoteContent(mNoteContentsData) || !TextUtils.isEmpty(mTitleView.getText())
                        || mIsRemind) {
                    clearImageAndRecordCache(false);
                    doSave();
                    hideKeyBorad();
                } else {
                    // nothing to save, just leave the editor
                    hideKeyBorad();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            onBackPressed();
                        }
                    }, 300);
                    break;
                }
                break;
            case R.id.tv_create_classify_btn:
            case R.id.tv_middle_title:
                createLabel();
                break;
            case R.id.menu_remind:
            case R.id.menu_remind_layout:
                onRemindMenuClicked();
                break;
            case R.id.menu_format:
            case R.id.menu_format_layout:
                onFormatMenuClicked();
                break;
            case R.id.menu_record:
            case R.id.menu_record_layout:
                // Recording is skipped when the device is driven by the monkey test tool.
                if (!ActivityManager.isUserAMonkey()) {
                    checkPermissions("RecordRadio", 1);
                }
                break;
            case R.id.menu_share:
            case R.id.menu_share_layout:
                // Share does nothing while its menu icon is disabled.
                if (mMenuShare.isEnabled()) {
                    checkPermissions("Storage", 2);
                }
                break;
            case R.id.menu_image:
            case R.id.menu_image_layout:
                checkPermissions("Storage", 1);
                break;
            case R.id.menu_delete:
            case R.id.menu_delete_layout:
                onDeleteMenuClicked();
                break;
            case R.id.label_name:
                if (!ActivityManager.isUserAMonkey()) {
                    mReYunUtils.trackCustomEvent("notepad_edit_label");
                    showLabelList();
                }
                hideKeyBorad();
                break;
            case R.id.menu_label_layout:
                openAIGCDialog();
                break;
            default:
                break;
        }
    }

    private void handleRedoOpreate() {
        Logs.i("NotePadEditorActivity", "handleRedoOpreate: ");
        mIsRedo = true;
        fillViewByNoteDataForViewShow(false);
    }

    private void handleUndoOpreate() {
        Logs.i("NotePadEditorActivity", "handleUndoOpreate: ");
        mIsUndo = true;
        fillViewByNoteDataForViewShow(true);
    }


    @Override
    public void onBackPressed() {
        Logs.i("NotePadEditorActivity", "onBackPressed");
        if (mNotePadPlayerLayout != null) {
            mNotePadPlayerLayout.stopPlayinging();
            mNotePadPlayerLayout = null;
        }
        // A running recording is stopped first, and in that case the editor is not finished here.
        // Coming from search exits the whole application instead of returning.
        if (mNotePadRecordViewLayout != null) {
            mNotePadRecordViewLayout.stopRecording(true, mIsFromSearch);
            mNotePadRecordViewLayout = null;
        } else if (mIsFromSearch) {
            SysApplication.getInstance().exit();
        } else {
            // When opened from the widget, the note list is started first so that leaving the
            // editor has a list to land on. The flag is cleared so this happens only once.
            if (mIsStartFromWidget) {
                mIsStartFromWidget = false;
                Intent intent = new Intent(NotePadEditorActivity.this, NoteListActivity.class);
                startActivity(intent);
            }
            Intent intent = new Intent();
            intent.putExtra("notepad_label_changed", mLabelChanged);
            // Result code 1011 carries whether the label changed during this session.
            setResult(1011, intent);
            finish();
        }

    }

    private void updateController() {
        for (int index = 0; index < mNotePadEditorBodyViews.size(); index++) {
            HashMap<String, Object> textItem = mNotePadEditorBodyViews.get(index);
            if (textItem.containsKey("editTextView")) {
                NotePadEditTextLayout mEditTextView = (NotePadEditTextLayout) textItem
                        .get("editTextView");
                // A new Controller is built only when focus has moved to a different text view. If
                // several report focus, the last one in the list wins.
                if (mEditTextView.mEditText.isFocused() && mFocusView != mEditTextView) {
                    mFocusView = mEditTextView;
                    mController = new Controller(mFocusView.mEditText);
                }
            }
        }
    }

    /**
     * Playback, the reminder dialog, an active recording and title focus are all wound down before
     * the note is written.
     */
    private void doSave() {
        if (mNotePadPlayerLayout != null) {
            mNotePadPlayerLayout.stopPlayinging();
            mNotePadPlayerLayout = null;
        }
        if (mRemindDialog != null && mRemindDialog.isShowing()) {
            mRemindDialog.dismiss();
        }
        if (mNotePadRecordViewLayout != null) {
            mNotePadRecordViewLayout.saveRecord();
        }
        if (mTitleView.hasFocus()) {
            mTitleView.clearFocus();
        }
        // Note data is written only when the reminder time or title changed. Both flags are reset
        // before the write.
        if (mUpdateRemindTime || mUpdateTitle) {
            mUpdateRemindTime = false;
            mUpdateTitle = false;
            updateNoteData(mNoteId);
        }
        Logs.i("NotePadEditorActivity", "doSave" +
                " mIsPreview={}", mIsPreview);
        if (mIsPreview) {
            mPopupWindowContainerLayout.setVisibility(View.GONE);
            mEmptyPopView.setVisibility(View.GONE);
            mNotepadBottomEditorLayout.setVisibility(View.GONE);
            mSaveView.setVisibility(View.GONE);
            updateBottomMenu(true);
        } else {
            // While a recording layout exists, the note save waits 500 ms. The recording layout is
            // cleared only in that delayed step, along with the cache.
            if (mNotePadRecordViewLayout != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveNote();
                        updataActionBarTitle();
                        setPreviewMode(true, -1);
                        mNotePadRecordViewLayout = null;
                        clearImageAndRecordCache(false);
                    }
                }, 500);
            } else {
                saveNote();
                updataActionBarTitle();
                setPreviewMode(true, -1);
            }
        }
    }

    /**
     * In preview or edit mode, oldNoteId wins unless it is -1. Otherwise the id comes from the
     * second URI path segment, e.g. "notes/42" gives 42, and -1 when there is no such segment. A
     * new note uses defaultNoteId.
     */
    private int getNoteId() {
        int noteId = -1;
        if (mIsPreview || mIsEdit) {
            if (oldNoteId != -1) {
                return oldNoteId;
            }
            if (mUri != null && mUri.getPathSegments() != null && mUri.getPathSegments().size() > 1) {
                // A second segment that is not a number throws NumberFormatException here.
                noteId = Integer.parseInt(mUri.getPathSegments().get(1));
            }
        } else {
            return defaultNoteId;
        }
        return noteId;
    }

}
