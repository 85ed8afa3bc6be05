package cn.dradaria.notepad;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import cn.dradaria.notepad.FallBackViewFunction.NoteDataForViewShow;
import cn.dradaria.notepad.FallBackViewFunction.Save2List;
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
import cn.dradaria.notepad.view.NotePadPlayerViewLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Each body entry in mNotePadEditorBodyViews holds one of the keys "editTextView", "imageView" or
 * "recordView". Entry i is read together with child i of mNoteEditorBodyLayout, so both must stay
 * in the same order.
 */
public class NotePadEditorActivity extends NotePadActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        NotePadFormatPopupWindow.FormatOnClickListener,
        INotePadPlayerViewListener, INotePadEditTextLayoutListener, INotePadEditTextViewListener,
        INotePadRecordFileViewLayoutListener, DateTimePicker.OnTimeChangedListener {

    private TextView mLabelTxt;
    private EditText mTitleView;

    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;
    private LinearLayout mNoteEditorBodyLayout;
    private Context mContext;
    private NotePadEditorHandler mHandler;
    private int mNoteMode;
    private boolean mIsPreview;
    private ContentObserver mLeftAndRightHandObserver;

    private long mCreatedDate;

    private View mNotepadDataLoadingLayout;
    private LinearLayout mNotepadBottomBodyLayout;
    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;
    private ScrollView mScrollView;

    //query text to scroll to and the index of the edit view holding it
    private String mQueryText;
    private int mQueryTextEditIndex;

    private boolean mIsInsertLastImage;
    private NotePadPlayerViewLayout mNotePadPlayerLayout;
    private ArrayList<NotesLabelData> mNotesLabelList;

    private boolean mIsUndo;
    private boolean mIsRedo;
    private Map<String, String> mCacheImageOrRecord;

    private boolean mIsRemind;
    private long mRemindTime;
    private String mTextAfterRecord;

    private View mNeedFocusView;

    @Override
    public View getFoucusView() {
        return mNeedFocusView;
    }

    /**
     * Set just before the load message is sent to the handler.
     */
    long CurrentTime;

    /**
     * isImageViewLayout chooses which cursor field is looked up in the child at index. Record
     * cursors always take any pending text after a record. Image cursors do so only when
     * mIsInsertLastImage is set, and the flag is then cleared.
     */
    private void initNotePadEditorLayoutCursor(final int index, final boolean isImageViewLayout) {
        final View view = mNoteEditorBodyLayout.getChildAt(index);
        final EditText editTextCursor;
        if (isImageViewLayout) {
            editTextCursor = (EditText) view
                    .findViewById(R.id.notepad_editor_imageView_layout_cursor);
            if (mIsInsertLastImage) {
                checkoutCurrentEditTextContent(editTextCursor, index);
                mIsInsertLastImage = false;
            } else if (!mIsPreview){
                setPreviewModeForEditText(editTextCursor, false);
            }
        } else {
            editTextCursor = (EditText) view
                    .findViewById(R.id.notepad_editor_record_file_cursor);
            checkoutCurrentEditTextContent(editTextCursor, index);
        }
        editTextCursor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s)) {
                    // move typed text into the following edit view, or a new one
                    editTextCursor.setText("");
                    // The index is looked up when the event fires, not taken from the captured
                    // index, because views may have been inserted or removed since this listener
                    // was attached.
                    int indext = mNoteEditorBodyLayout.indexOfChild(view);
                    if (mNotePadEditorBodyViews.size() > (indext + 1)
                            && mNotePadEditorBodyViews.get(indext + 1)
                            .containsKey("editTextView")) {
                        NotePadEditTextLayout notePadEditTextLayout = (NotePadEditTextLayout) mNotePadEditorBodyViews
                                .get(indext + 1).get("editTextView");
                        // Typed text is trimmed and put before the next edit view's existing text,
                        // and the caret lands just after it. Typing "ab" in front of "cd" gives
                        // "abcd" with the caret at 2.
                        String text = s.toString().trim()
                                + notePadEditTextLayout.mEditText.getText()
                                .toString();
                        notePadEditTextLayout.mEditText.setText(text);
                        notePadEditTextLayout.mEditText.setSelection(s.toString().trim().length());
                        notePadEditTextLayout.mEditText.requestFocus();
                    } else {
                        // With no edit view right after this entry, a new one is created at the
                        // next index to hold the typed text.
                        addEditTextView(indext + 1, s.toString().trim(), 0, "0", true, false, true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editTextCursor.setOnKeyListener(new View.OnKeyListener() {
            // 监听删除按钮
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DEL)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // In preview mode the delete key is consumed, so nothing is removed.
                    if (!mIsPreview) {
                        if (mNotePadPlayerLayout != null) {
                            // Playback stops and the bottom bar shows again before an entry can be
                            // removed.
                            mNotePadPlayerLayout.stopPlayinging();
                            mNotepadBottomBodyLayout.setVisibility(View.VISIBLE);
                        }
                        int indext = mNoteEditorBodyLayout.indexOfChild(view);
                        HashMap<String, Object> viewMap = mNotePadEditorBodyViews
                                .get(indext);
                        if (indext != -1 && viewMap != null) {
                            if (isImageViewLayout) {
                                ImageView imageView = (ImageView) view.findViewById(
                                        R.id.notepad_editor_imageView_layout_imageView);
                                removeChildViewDialogRemind(
                                        indext, viewMap, imageView);
                            } else {
                                removeChildViewDialogRemind(
                                        indext, viewMap, view);
                            }
                        }
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });

        editTextCursor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indext = mNoteEditorBodyLayout.indexOfChild(view);
                // Tapping a cursor leaves preview mode for the entry holding it.
                setPreviewMode(false, indext);
            }
        });
    }

    private void checkoutCurrentEditTextContent(final EditText editTextCursor, final int index) {
        if (!TextUtils.isEmpty(mTextAfterRecord)) {
            addEditTextView(index + 1, mTextAfterRecord, 0, "0", true, false, false);
            // Scrolls down by the bottom bar height 300 ms later, after the inserted edit view has
            // had time to lay out.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollBy(0, (int) mContext.getResources()
                            .getDimension(R.dimen.notepad_editor_bottom_height));
                }
            }, 300);
            setPreviewModeForEditText(editTextCursor, false);
            // Cleared so the pending text is inserted only once.
            mTextAfterRecord = "";
        } else if (!mIsPreview) {
            setPreviewModeForEditText(editTextCursor, false);
        }
    }

    // If an image or record cursor has focus, inserts an edit view after it and puts
    // the record icon at its selection; returns {index, 0} or null when none has focus.
    private int[] checkoutCursorOnRecordClick() {
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> viewMap = mNotePadEditorBodyViews.get(i);
            View childView = mNoteEditorBodyLayout.getChildAt(i);
            EditText editTextCursor = null;
            if (viewMap.containsKey("recordView")) {
                editTextCursor = (EditText) childView
                        .findViewById(R.id.notepad_editor_record_file_cursor);
            } else if (viewMap.containsKey("imageView")) {
                editTextCursor = (EditText) childView
                        .findViewById(R.id.notepad_editor_imageView_layout_cursor);
            }
            if (editTextCursor != null && editTextCursor.isFocused()) {
                int[] cursorIndex = new int[]{i, 0};
                int nextIndex = i + 1;
                addEditTextView(nextIndex, "", 0, "0", true, false, false);
                NotePadEditTextLayout edittextLayout = (NotePadEditTextLayout) mNotePadEditorBodyViews
                        .get(nextIndex).get("editTextView");
                // The tinted drawable is drawn into a bitmap at its intrinsic size because the
                // ImageSpan is built from that bitmap.
                Drawable drawable = getResources().getDrawable(com.talletia.extres.R.drawable.recorder);
                drawable.setTintList(ContextCompat.getColorStateList(mContext,
                        com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_70));
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                ImageSpan imageSpan = new ImageSpan(edittextLayout.mEditText.getContext(), bitmap);
                SpannableString recordIcon = new SpannableString(
                        mContext.getString(R.string.notepad_editor_record_icon));
                // The span and the caret step at setSelection both assume the record icon string
                // is exactly six characters. A shorter string makes setSpan throw; a longer one
                // leaves part of it unspanned.
                recordIcon.setSpan(imageSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String text = edittextLayout.mEditText.getText().toString();
                int selectionStart = edittextLayout.mEditText.getSelectionStart();
                // With no selection the new edit view is left without the icon.
                if (selectionStart == -1) {
                    return cursorIndex;
                }
                // Rebuilds the text as head + icon + tail. With "hello" and the caret at 2 this
                // gives "he", the icon and "llo", with the caret at 2 + 6 = 8.
                edittextLayout.mEditText.setText(text.subSequence(0, selectionStart));
                edittextLayout.mEditText.append(recordIcon);
                edittextLayout.mEditText.append(text.substring(selectionStart));
                edittextLayout.mEditText.setSelection(selectionStart + 6);
                return cursorIndex;
            }
        }
        return null;
    }

    // If an image or record cursor has focus, inserts an empty edit view after it;
    // returns {index, 0, index + 1, 0} for the last such cursor, or null.
    private int[] checkoutCursorOnFormatClick() {
        int[] cursorIndex = null;
        // The loop does not stop at a match. Each focused cursor gets a new edit view, and only
        // the last match is returned. The view inserted at i + 1 is visited next but has no
        // cursor, so it is skipped.
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> viewMap = mNotePadEditorBodyViews.get(i);
            View childView = mNoteEditorBodyLayout.getChildAt(i);
            EditText editTextCursor;
            if (viewMap.containsKey("recordView")) {
                editTextCursor = (EditText) childView
                        .findViewById(R.id.notepad_editor_record_file_cursor);
            } else if (viewMap.containsKey("imageView")) {
                editTextCursor = (EditText) childView
                        .findViewById(R.id.notepad_editor_imageView_layout_cursor);
            } else {
                editTextCursor = null;
            }
            if (editTextCursor != null && editTextCursor.isFocused()) {
                cursorIndex = new int[4];
                cursorIndex[0] = i;
                cursorIndex[1] = 0;
                cursorIndex[2] = i + 1;
                cursorIndex[3] = 0;
                addEditTextView(i + 1, "", 0, "0", true, false, false);
            }
        }
        return cursorIndex;
    }

    /**
     * Moves the caret to the end of the view before index, but only when index has a predecessor
     * and no edit view already holds focus.
     */
    private void checkNeedMoveCusrsorIndex(int index) {
        if (index < 1) {
            return;
        }
        for (int i = 0; i < this.mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> bodyViewMap = this.mNotePadEditorBodyViews
                    .get(i);
            if (bodyViewMap.containsKey("editTextView")) {
                NotePadEditTextLayout editTextViews = (NotePadEditTextLayout) bodyViewMap
                        .get("editTextView");
                if (editTextViews.mEditText.isFocused()) {
                    return;
                }
            }
        }

        // For an image or record entry the caret goes to its cursor field; for a text entry it
        // goes to the edit text itself.
        HashMap<String, Object> viewMapCursor = this.mNotePadEditorBodyViews
                .get(index - 1);
        EditText editTextCursor = null;
        if (viewMapCursor.containsKey("imageView")) {
            editTextCursor = (EditText) mNoteEditorBodyLayout.getChildAt(index - 1).
                    findViewById(R.id.notepad_editor_imageView_layout_cursor);
        } else if (viewMapCursor.containsKey("recordView")) {
            editTextCursor = (EditText) mNoteEditorBodyLayout.getChildAt(index - 1).
                    findViewById(R.id.notepad_editor_record_file_cursor);
        } else if (viewMapCursor.containsKey("editTextView")) {
            editTextCursor = (EditText) mNoteEditorBodyLayout.
                    getChildAt(index - 1).findViewById(R.id.notepad_edit_text);
        }
        if (editTextCursor != null) {
            editTextCursor.setSelection(editTextCursor.getText().length());
            editTextCursor.requestFocus();
        }
    }

    /**
     * A null edit text is ignored. Preview makes the field unfocusable and hides the cursor, while
     * edit mode restores focus and shows the cursor.
     */
    private void setPreviewModeForEditText(EditText editText, boolean isPreview) {
        if (editText == null) {
            return;
        }
        if (isPreview) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.clearFocus();
            editText.setCursorVisible(false);
        } else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setCursorVisible(true);
            editText.requestFocus();
        }
    }

    public void clearRecordSpan() {
        if (mNotePadEditorBodyViews == null) {
            return;
        }
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> viewMap = mNotePadEditorBodyViews.get(i);
            if (viewMap.containsKey("editTextView")) {
                NotePadEditTextLayout edittextLayout = (NotePadEditTextLayout) viewMap
                        .get("editTextView");
                if (edittextLayout.mEditText.isFocused()) {
                    Spanned s = edittextLayout.mEditText.getEditableText();
                    int length = s.length();
                    ImageSpan[] imageSpans = s.getSpans(0, length,
                            ImageSpan.class);
                    if (imageSpans.length <= 0) {
                        return;
                    }
                    // Only the last span returned by getSpans is removed, and only in the focused
                    // edit view. The method returns as soon as a focused view with no spans is
                    // found.
                    int start = s.getSpanStart(imageSpans[imageSpans.length - 1]);
                    int end = s.getSpanEnd(imageSpans[imageSpans.length - 1]);
                    edittextLayout.mEditText.getText().delete(start, end);
                }
            }
        }
    }

    // scrolls so that the line holding the query text is visible
    private void moveToQueryTextLocation() {
        Logs.i("NotePadEditorActivity", "moveToQueryTextLocation: mQueryTextEditIndex : " + mQueryTextEditIndex);
        // -1 means the query text was not found in any edit view.
        if (mQueryTextEditIndex == -1) {
            return;
        }
        HashMap<String, Object> viewMap = mNotePadEditorBodyViews
                .get(mQueryTextEditIndex);
        if (viewMap.containsKey("editTextView")) {
            final NotePadEditTextLayout view = (NotePadEditTextLayout) viewMap
                    .get("editTextView");
            ViewTreeObserver obs = view.mEditText.getViewTreeObserver();
            obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the scroll runs once. Returning false cancels
                    // this drawing pass so the next one shows the scrolled position.
                    view.mEditText.getViewTreeObserver().removeOnPreDrawListener(this);
                    Layout layout = view.mEditText.getLayout();
                    String allText = view.mEditText.getText().toString();
                    int height = 0;
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        try {
                            int start = layout.getLineStart(i);
                            int end = layout.getLineEnd(i);
                            // Clamped so substring cannot run past the text if the layout is
                            // longer than the current text.
                            end = Math.min(end, view.mEditText.length());
                            String lineString = allText.substring(start, end);
                            if (lineString.contains(mQueryText)) {
                                height = view.mEditText.getHeight() * (i + 1) / layout.getLineCount();
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int viewLocation[] = new int[2];
                    view.mEditText.getLocationOnScreen(viewLocation);
                    mScrollView.scrollTo(0, viewLocation[1] + height - (int) mContext.getResources()
                            .getDimension(R.dimen.notepad_default_content_margin_top));
                    return false;
                }
            });
        }
    }

    private void registerContentObserver() {
        mContext.getContentResolver().registerContentObserver(
                Util.LEFT_AND_RIGHT_HAND_SWITCH_URI, false,
                mLeftAndRightHandObserver);
    }

    private void unRegisterContentObserver() {
        // Unregistering is skipped when no observer was created.
        if (mLeftAndRightHandObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(
                    mLeftAndRightHandObserver);
        }
    }

    private void resetTextSize(final TextView tv) {
        // This listener is never removed and runs on every layout. The text shrinks to the small
        // size once the first line is ellipsized. The size check stops repeat work, and the text
        // is never enlarged again.
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = tv.getLayout();
                if (null != layout) {
                    final int curTextSize = (int) tv.getTextSize();
                    final int minTextSize =
                            (int) getResources().getDimension(cn.dradaria.commonui.R.dimen.nubia_text_size_small);
                    if (curTextSize > minTextSize) {
                        //has ellipsis
                        if (layout.getEllipsisCount(0) > 0) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                        }
                    }
                }
            }
        });
    }

    /**
     * Record icon text is stripped from each content in place, so mNoteContentsData changes too.
     * Image and record contents are cached by content, and a repeated content overwrites the
     * earlier type.
     */
    private NotesData.NOTES_DATA getViewData() {
        NotesData.NOTES_DATA notesViewData = new NotesData.NOTES_DATA();
        mNoteContentsData = getNoteContentsData();
        if (mNoteContentsData != null) {
            java.util.LinkedList<ContentsData.CONTENTS_DATA> contents = new LinkedList<ContentsData.CONTENTS_DATA>();
            for (int i = 0; i < mNoteContentsData.size(); i++) {
                if (mNoteContentsData.get(i).content
                        .contains(mContext
                                .getString(R.string.notepad_editor_record_icon))) {
                    String mtmp = mNoteContentsData.get(i).content;
                    mtmp = mtmp.replace(
                            mContext.getString(R.string.notepad_editor_record_icon), "");
                    mNoteContentsData.get(i).content = mtmp;

                }
                if (mNoteContentsData.get(i).type.equals("image") || mNoteContentsData.get(i).type.equals("record")) {
                    Logs.d("NotePadEditorActivity", "mNoteContentsData" + mNoteContentsData.get(i).content);
                    mCacheImageOrRecord.put(mNoteContentsData.get(i).content, mNoteContentsData.get(i).type);
                }
                contents.add(mNoteContentsData.get(i));
            }
            notesViewData.contentsData = contents;
        }
        Logs.i("NotePadEditorActivity", "updateTile=" + mTitleView.getText().toString());
        notesViewData.title = mTitleView.getText().toString();
        // A created date of 0 marks a note not yet saved, so the current time is used instead.
        notesViewData.createdDate = mCreatedDate == 0 ? System.currentTimeMillis() : mCreatedDate;
        notesViewData.modifiedDate = System.currentTimeMillis();
        notesViewData.isRemind = mIsRemind;
        notesViewData.remindTime = mRemindTime;
        // The classify field is always written as 0 here.
        notesViewData.classify = 0;
        notesViewData.mode = mNoteMode;
        return notesViewData;
    }

    private void fillViewByNoteDataForViewShow(boolean isBack) {

            NoteDataForViewShow noteDataForViewShow = Save2List
                    .getCurrentData();
            int currentItemIndex = 0;
            int lastItemIndex = 0;
            // Indexes are read before stepping. A back step keeps these, while a forward step
            // replaces them with the indexes after the step.
            if (noteDataForViewShow != null) {
                currentItemIndex = noteDataForViewShow.getCurrentIndex();
                lastItemIndex = noteDataForViewShow.getLastIndex();
                Logs.i("NotePadEditorActivity",
                        "fillViewByNoteDataForViewShow123: "
                                + " currentItem data currentItemIndex : "
                                + currentItemIndex + " ;; lastItemIndex : "
                                + lastItemIndex);
            }
            if (isBack) {
                noteDataForViewShow = Save2List.getDataForBack();
                settingUndoRedoEnabled();
            } else {
                noteDataForViewShow = Save2List.getDataForFoword();
                if (noteDataForViewShow != null) {
                    currentItemIndex = noteDataForViewShow.getCurrentIndex();
                    lastItemIndex = noteDataForViewShow.getLastIndex();
                }
                Logs.i("NotePadEditorActivity",
                        " fillViewByNoteDataForViewShow is forward" + " currentItemIndex : "
                        + currentItemIndex + " ;; lastItemIndex : "
                        + lastItemIndex);
                settingUndoRedoEnabled();
                // Only a forward step returns early when no snapshot exists. A back step with no
                // snapshot falls back to the stored note.
                if (noteDataForViewShow == null) {
                    Logs.w("NotePadEditorActivity",
                            "fillViewByNoteDataForViewShow return mNoteDataForViewShow =  "
                            + noteDataForViewShow);
                    return;
                }
            }
            if (currentItemIndex != lastItemIndex) {
                Logs.i("NotePadEditorActivity",
                        " fillViewByNoteDataForViewShow is back = " + isBack);
            }
            mNotesLabelList = new ArrayList<NotesLabelData>();
            mNotepadDataLoadingLayout.setVisibility(View.GONE);
            Logs.i("NotePadEditorActivity",
                    "fillViewByNoteDataForViewShow mNoteDataForViewShow =  " + noteDataForViewShow);
            // This is CPU time used by the current thread, not wall-clock time.
            CurrentTime = SystemClock.currentThreadTimeMillis();
            // The handler's case 8 receives the snapshot, the stored note, or null for a note with
            // id -1. arg2 is set to 1, and the bundle carries the indexes and direction.
            Message msg = Message.obtain(mHandler, 8);

            if (noteDataForViewShow != null) {
                msg.obj = noteDataForViewShow;
            } else {
                if (getNoteId() == -1) {
                    msg.obj = null;
                } else {
                    msg.obj = getNoteData();
                }
            }
            msg.arg2 = 1;
            Bundle data = new Bundle();
            data.putInt("lastItemIndex", lastItemIndex);
            data.putInt("currentItemIndex", currentItemIndex);
            data.putBoolean("isBack", isBack);
            msg.setData(data);
            mHandler.sendMessage(msg);
    }

    private void updateTitleAndLable(NotesData.NOTES_DATA noteDic) {
        mTitleView.setText(noteDic.title);
        // The label comes from getLabelNameByLabelId, not from noteDic.
        mLabelTxt.setText(getLabelNameByLabelId());
    }

    private boolean isUndoOrRedo() {
        return mIsRedo || mIsUndo;
    }

    private void resetUndoOrRedoStatus() {
        mIsRedo = false;
        mIsUndo = false;
    }
}
