package cn.dradaria.notepad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadEditTextLayout;
import cn.dradaria.notepad.view.NotePadImageViewLayout;
import cn.dradaria.notepad.view.NotePadPlayerViewLayout;
import cn.dradaria.notepad.view.NotePadRecordFileViewLayout;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NotePadEditorActivity extends NotePadActivity implements NotePadFormatPopupWindow.FormatOnClickListener,
        INotePadPlayerViewListener, INotePadEditTextLayoutListener, AdapterView.OnItemClickListener, INotePadEditTextViewListener, INotePadRecordFileViewLayoutListener, DateTimePicker.OnTimeChangedListener, View.OnClickListener  {

    private LinearLayout mNoteEditorBodyLayout;

    public ContentsData mContentsData;

    private boolean mIsPreview;
    /**
     * Each entry is a one-key map: "editTextView" to its layout, or "imageView" or "recordView" to
     * a file name. Entry i must describe child i of mNoteEditorBodyLayout, so every insert and
     * remove touches both at the same index.
     */
    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;
    private Context mContext;

    /**
     * Height-to-width ratio per stored image path. The displayed height is the width times this
     * value.
     */
    private HashMap<String, Float> mImageScaleDatasMap;

    private boolean mIsInsertFirstImage;

    private LinkedList<Runnable> mTaskQueue;

    private NotePadEditorHandler mHandler;

    private boolean mIsInsertAtLast;

    private LinearLayout mPopupWindowContainerLayout;

    private NotePadPlayerViewLayout mNotePadPlayerLayout;

    private int mInsertImageCount;

    private boolean mIsSoftKeyBoardShow;

    private String mTextAfterRecord;

    /**
     * Numbers consecutive edit texts in modes 3 or 7 starting from 1. An image, a record, or an
     * edit text in modes 0, 1, 2, 4, 5 or 6 restarts the count. Any other mode leaves the count
     * running. For example, modes 3, 3, 0, 3 show 1, 2, then 1.
     */
    private void updateNumberModeAndPopupWindow() {
        int number = 0;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> viewHashMap = mNotePadEditorBodyViews.get(i);
            if (viewHashMap.containsKey("editTextView")) {
                NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) viewHashMap.get("editTextView");
                // edit modes 3 and 7 are numbered lines
                if (editTextLayout.getEditMode() == 3
                        || editTextLayout.getEditMode() == 7) {
                    number++;
                    editTextLayout.setNumberModeNumberShow(number);
                } else if (editTextLayout.getEditMode() == 2
                        || editTextLayout.getEditMode() == 1
                        || editTextLayout.getEditMode() == 4
                        || editTextLayout.getEditMode() == 5
                        || editTextLayout.getEditMode() == 6
                        || editTextLayout.getEditMode() == 7
                        || editTextLayout.getEditMode() == 0) {
                    number = 0;
                }
            } else {
                number = 0;
            }
            // The popup is refreshed only while its container is visible, and only for the edit
            // text that has focus.
            if (mPopupWindowContainerLayout.getVisibility() == View.VISIBLE) {
                if (viewHashMap.containsKey("editTextView")) {
                    NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) viewHashMap.get("editTextView");
                    if (editTextLayout.mEditText.isFocused()) {
                        updatePopWindowByMode(editTextLayout.getEditMode());
                    }
                }
            }
        }
    }

    private void addImageView(final int index, final String content, boolean isLoader, final int lastCursorPosition, final int lastIndex) {
        if (!Util.isSecurePath(content)) {
            Logs.i("NotePadEditorActivity", " addImageView  picResourceFilePath exception content = {} , return", content);
            return;
        }
        NotePadImageViewLayout imageViewLayout = new NotePadImageViewLayout(mContext);
        Logs.i("NotePadEditorActivity","addImageView: content : " + content + " ;; index : " + index + " ;; lastIndex : " + lastIndex);
        final View viewLayout = imageViewLayout.initView();
        final ImageView imageView = imageViewLayout.mImageView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.LTGRAY);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) mContext.getResources().getDimension(R.dimen.notepad_editor_edittext_marginTop);
        params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.notepad_editor_edittext_marginBottom);
        if (isLoader) {
            final String picResourceFilePath = mContentsData.mAppFilesImageDir + File.separator + content;
            Logs.i("NotePadEditorActivity","addImageView: picResourceFilePath : " + picResourceFilePath);
            int imageWidth = mContext
                    .getResources().getDisplayMetrics().widthPixels
                    - (int) mContext.getResources().getDimension(R.dimen.notepad_imgage_record_margin_start)
                    - (int) mContext.getResources().getDimension(R.dimen.notepad_imgage_record_margin_end);
            // The map must hold an entry for this path, or unboxing the missing value throws. For
            // example, a width of 1080 minus margins of 48 and 48 gives 984, and a ratio of 0.75
            // gives a height of 738.
            int imageHeight = (int) (imageWidth * mImageScaleDatasMap.get(picResourceFilePath));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    imageWidth, imageHeight));
            imageView.setTag(R.string.notepad_image_height_tag, imageHeight);
            imageView.setTag(R.string.notepad_imageloader_imagepath_tag, picResourceFilePath);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startImagePreview(picResourceFilePath);
                }
            });
            mNoteEditorBodyLayout.addView(viewLayout, index, params);
            HashMap<String, Object> viewHashMap = new HashMap<String, Object>();
            viewHashMap.put("imageView", content);
            mNotePadEditorBodyViews.add(index, viewHashMap);
            initNotePadEditorLayoutCursor(index, true);
        } else {
            // An index past the current child count adds nothing and queues no task.
            if (index > mNoteEditorBodyLayout.getChildCount())
                return;
            mNoteEditorBodyLayout.addView(viewLayout, index, params);
            HashMap<String, Object> viewHashMap = new HashMap<String, Object>();
            viewHashMap.put("imageView", content);
            mNotePadEditorBodyViews.add(index, viewHashMap);
            // The placeholder view is added at once. Compression runs later through the queued
            // task, and message 3 is sent to the handler.
            mTaskQueue.add(buildTask(index, imageView, content, lastCursorPosition, lastIndex));
            Message backgroundMsg = Message.obtain(mHandler, 3);
            mHandler.sendMessage(backgroundMsg);
            initNotePadEditorLayoutCursor(index, true);
        }
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mIsPreview) {
                    // The position is looked up at click time, because inserts and removals may
                    // have shifted it since this view was added.
                    int indexAtView = mNoteEditorBodyLayout.indexOfChild(viewLayout);
                    HashMap<String, Object> viewHashMap = mNotePadEditorBodyViews
                            .get(indexAtView);
                    if (indexAtView != -1 && viewHashMap != null)
                        removeChildViewDialogRemind(indexAtView, viewHashMap, imageView);
                    return false;
                }
                // In preview the long click is consumed, so no removal is offered.
                return true;
            }
        });
    }

    /**
     * Builds the task that compresses the picked image, stores a copy of it and
     * posts the result to the handler.
     */
    private Runnable buildTask(final int index, final ImageView imageView, final String content, final int cursorPosition,
                               final int lastIndex) {
        Logs.i("NotePadEditorActivity", " buildTask ---- content : "+ content);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String picResourceFileName = null;
                String picResourceFilePath = content;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                int calculateLongDiameterValue = Util
                        .calculateLongDiameterValue(mContext, options);
                // A -1 result aborts, and message 4 is posted after 700 ms, the same as when
                // compression fails below.
                if (calculateLongDiameterValue == -1) {
                    Message refreshtMsg = Message.obtain(mHandler, 4);
                    mHandler.sendMessageDelayed(refreshtMsg, 700L);
                    return;
                }
                Bitmap dstBitmap = null;
                try {
                    dstBitmap = Util.imgCompress(
                            picResourceFilePath, mContext, options);
                    calculateLongDiameterValue = dstBitmap.getHeight() / dstBitmap.getWidth();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                } catch (Throwable throwable) {
                    if (dstBitmap != null) {
                        throw throwable;
                    }
                }
                if (dstBitmap == null) {
                    Message refreshtMsg = Message.obtain(mHandler, 4);
                    mHandler.sendMessageDelayed(refreshtMsg, 700L);
                    return;
                }
                // The copy's file name is joined to mAppFilesImageDir, and the message carries
                // that path rather than the source.
                picResourceFileName = mContentsData.createImageData(content,dstBitmap);

                picResourceFilePath = mContentsData.mAppFilesImageDir + File.separator + picResourceFileName;
                Message refreshtMsg = Message.obtain(mHandler, 1);
                Bundle bundle = new Bundle();
                bundle.putString("picResourceFileName",picResourceFileName);
                bundle.putString("picResourceFilePath", picResourceFilePath);
                int orientation = Util.getInputOrientation(mContext, content);
                Logs.i("NotePadEditorActivity", "orientation = " + orientation);
                // A rotation of 90 or 270 degrees swaps the decoded sides, so the reported sizes
                // match what is shown. For example, a 4000x3000 bitmap with orientation 90 is
                // reported as height 4000 and width 3000.
                if(orientation % 180 != 0) {
                    bundle.putInt("bitmapHeight", dstBitmap.getWidth());
                    bundle.putInt("bitmapWidth", dstBitmap.getHeight());
                } else {
                    bundle.putInt("bitmapHeight", dstBitmap.getHeight());
                    bundle.putInt("bitmapWidth", dstBitmap.getWidth());
                }
                bundle.putInt("index", index);
                bundle.putInt("lastIndex", lastIndex);
                bundle.putInt("lastCursorPosition", cursorPosition);
                bundle.putInt("currentCursorPosition", 0);
                refreshtMsg.setData(bundle);
                // lastIndex and the cursor position are sent both in the bundle and in arg1/arg2.
                refreshtMsg.arg1 = lastIndex;
                refreshtMsg.arg2 = cursorPosition;
                // The message holds only names and sizes, so the bitmap can be recycled before
                // sending.
                if (dstBitmap != null && !dstBitmap.isRecycled())
                    dstBitmap.recycle();
                if (mHandler != null)
                    mHandler.sendMessage(refreshtMsg);
            }
        };
        return task;
    }


    private void addRecordView(final int index, final String content, final boolean isInitLoader, final int cursorPosition, final int lastCursorPosition) {
        if (!Util.isSecurePath(content)) {
            Logs.i("NotePadEditorActivity", " addRecordView  recordFilePath exception content = {} , return", content);
            return;
        }
        String fileName;
        String picResourceFilePath;
        if (isInitLoader) {
            // When loading a saved note, content is a file name under the record directory.
            // Otherwise it is a full path.
            picResourceFilePath =  mContentsData.mAppFilesRecordDir.getPath() + File.separator + content;
            fileName = content;
        } else {
            int slash_index = content.lastIndexOf("/");
            // point_index is the string length and is never -1, so only a missing '/' gives an
            // empty name. For example, "/a/b/rec.amr" gives "rec.amr".
            int point_index = content.length();
            if (slash_index == -1 || point_index == -1)
                fileName = "";
            else fileName = content.substring(slash_index + 1,point_index);
            picResourceFilePath = content;
        }
        final File picResourceFile = new File(picResourceFilePath);
        final NotePadRecordFileViewLayout mNoteNotePadRecordFileViewLayout = (NotePadRecordFileViewLayout) LayoutInflater.from(mContext).inflate(R.layout.notepad_editor_record_file_layout, null);
        mNoteNotePadRecordFileViewLayout.initView(picResourceFile, this);

        mNoteNotePadRecordFileViewLayout.mRecordFileViewBodyLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mIsPreview) {
                    // Playback is stopped before the removal prompt.
                    if (mNotePadPlayerLayout != null)
                        mNotePadPlayerLayout.stopPlayinging();
                    int indexAtView = mNoteEditorBodyLayout.indexOfChild(mNoteNotePadRecordFileViewLayout);
                    HashMap<String, Object> viewHashMap = mNotePadEditorBodyViews.get(indexAtView);
                    if (indexAtView != -1 && viewHashMap != null)
                        removeChildViewDialogRemind(indexAtView, viewHashMap, mNoteNotePadRecordFileViewLayout);
                    return false;
                }
                return true;
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) this.getResources().getDimension(R.dimen.notepad_editor_edittext_marginTop);
        params.bottomMargin = (int) this.getResources().getDimension(R.dimen.notepad_editor_edittext_marginBottom);
        // The view is already inflated at this point, but an index past the child count adds
        // nothing.
        if (index > mNoteEditorBodyLayout.getChildCount())
            return;
        mNoteEditorBodyLayout.addView(mNoteNotePadRecordFileViewLayout, index, params);
        HashMap<String, Object> viewHashMap = new HashMap<String, Object>();
        viewHashMap.put("recordView", fileName);
        mNotePadEditorBodyViews.add(index, viewHashMap);
        initNotePadEditorLayoutCursor(index, false);
        // Only user inserts update undo and redo. Records added while loading a note are not
        // recorded as edits.
        if (!isInitLoader) {
            settingUndoRedoEnabled();
            onEditValueChange(RedoAndUndoHelper.CallbackType.EDIT_CALLBACK_TYPE_INSERT_RECORD, cursorPosition, lastCursorPosition, index, 0);
        }

    }


    private ProgressDialog mProgressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.i("NotePadEditorActivity", "onActivityResult: requestCode={}, resultCode={}, Intent={}", requestCode, resultCode, data);
        // Request 8 carries the picked image paths in "selectedImagesPath".
        if (requestCode == 8) {
            List<String> uriList;
            // The flag is reset before the null check, so a value from an earlier result never
            // carries over.
            mIsInsertAtLast = false;
            if (data == null) {
                return;
            }
            mInsertImageCount = 0;
            uriList = data.getStringArrayListExtra("selectedImagesPath");
            Logs.i("NotePadEditorActivity", "onActivityResult  REQUEST_SELECT_IMAGE: uriList={}", uriList);

            if (uriList == null || uriList.isEmpty()) {
                return;
            }
            mInsertImageCount = uriList.size();
            for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
                HashMap<String, Object> viewHashMap = mNotePadEditorBodyViews.get(i);
                if (viewHashMap.containsKey("editTextView")) {
                    NotePadEditTextLayout textLayout = (NotePadEditTextLayout) viewHashMap.get("editTextView");
                    if (textLayout.mEditText.isFocused()) {
                        // mIsInsertAtLast is true only when the focused edit text is the last
                        // entry.
                        if (i == mNotePadEditorBodyViews.size() - 1) {
                            mIsInsertAtLast = true;
                        }
                        break;
                    }
                }
            }
            for (int i = 0; i < uriList.size(); i++) {
                mIsInsertFirstImage = (i == 0);
                mIsInsertFirstImageTemp = (i == 0);
                // These flags let the first image open the progress dialog and capture the cursor.
                mIsInsertLastImage = (i == uriList.size() - 1);
                // A missing file is skipped only for paths under /storage, and the expected image
                // count drops by one for each skip. Other paths are inserted without a check.
                if (uriList.get(i).startsWith("/storage") && !new File(uriList.get(i)).exists()) {
                    mInsertImageCount--;
                    continue;
                }
                insertImageViews(uriList.get(i));
            }
        }
    }

    private int mIsFirstInsertImageIndex;
    private int mIsFirstInsertImagePosition;
    private boolean mIsInsertFirstImageTemp;
    private boolean mIsInsertLastImage;

    private void showAddProgress() {
        // The dialog is shown once per batch, reused across batches, and cannot be cancelled.
        // Clearing the flag keeps later images in the same batch from showing it again.
        if (mIsInsertFirstImage) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(mContext.getString(R.string.notepad_insert_picture_progress_dialog_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            mIsInsertFirstImage = false;
        }
    }

    private void insertImageViews(String content) {
        boolean isNeedRemoveCurrentEditTextLayout = false;
        int position, cursorPosition;
        for (position = 0, cursorPosition = 0; position < mNotePadEditorBodyViews.size(); position++) {
            HashMap<String, Object> viewHashMap = mNotePadEditorBodyViews.get(position);
            if (viewHashMap.containsKey("editTextView")) {
                NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) viewHashMap.get("editTextView");
                if (editTextLayout.mEditText.isFocused()) {
                    // The text is split only for the first image of a batch. For later images the
                    // loop stops at this entry with cursorPosition 0.
                    if (mIsInsertFirstImage) {
                        Logs.d("NotePadEditorActivity", "insertImageViews >>>>>> 0 position : " + position);
                        showAddProgress();
                        mTextAfterRecord = "";
                        cursorPosition = editTextLayout.mEditText.getSelectionStart();
                        Logs.d("NotePadEditorActivity", "insertImageViews: cursorPosition : " + cursorPosition);
                        try {
                            // The text watcher is detached while the text is cut, so the deletion
                            // is not reported as a user edit. The finally block reattaches it even
                            // when the cut fails.
                            editTextLayout.removeTextChangedListener();

                            // Only a plain line (mode 0) with blank text before the cursor is
                            // marked for removal. Numbered or other formatted lines are always
                            // kept.
                            String subSequenceBeforeText = editTextLayout.mEditText.getText().subSequence(0, cursorPosition).toString().trim();
                            if (TextUtils.isEmpty(subSequenceBeforeText) && editTextLayout.getEditMode() == 0) {
                                isNeedRemoveCurrentEditTextLayout = true;
                            }
                            // The text after the cursor is cut out and held in mTextAfterRecord,
                            // and one leading newline is dropped. For example, "abc|\ndef" leaves
                            // "abc" in place and keeps "def".
                            int lastSelectionEnd = editTextLayout.mEditText.getText().length();
                            if (cursorPosition <= lastSelectionEnd) {
                                mTextAfterRecord = editTextLayout.mEditText.getText().subSequence(cursorPosition, lastSelectionEnd).toString();
                                editTextLayout.mEditText.getText().delete(cursorPosition, lastSelectionEnd);
                            }
                            if (!mTextAfterRecord.isEmpty() && mTextAfterRecord.startsWith("\n")) {
                                mTextAfterRecord = mTextAfterRecord.substring(1);
                            }
                            editTextLayout.addTextChangedListener();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } finally {
                            editTextLayout.addTextChangedListener();
                        }
                        break;
                    }
                    break;
                }
            } else if (viewHashMap.containsKey("recordView")) {
                View view = mNoteEditorBodyLayout.getChildAt(position);
                EditText cursor = (EditText) view.findViewById(R.id.notepad_editor_record_file_cursor);
                if (cursor != null && cursor.isFocused()) {
                    Logs.i("NotePadEditorActivity", "insertImageViews >>>>>> 1 position : " + position);
                    showAddProgress();
                    break;
                }
            } else if (viewHashMap.containsKey("imageView")) {
                View view = mNoteEditorBodyLayout.getChildAt(position);
                EditText cursor = (EditText) view.findViewById(R.id.notepad_editor_imageView_layout_cursor);
                if (cursor != null && cursor.isFocused()) {
                    Logs.i("NotePadEditorActivity", "insertImageViews >>>>>> 2 position : " + position);
                    showAddProgress();
                    break;
                }
            }
        }
        // nothing focused: insert after the first entry
        if (position >= mNotePadEditorBodyViews.size()) {
            position = 0;
            cursorPosition = 0;
        }
        Logs.i("NotePadEditorActivity", "insertImageViews: mIsInsertFirstImage = " + mIsInsertFirstImage + " ;; mIsInsertFirstImageTemp = " + mIsInsertFirstImageTemp);
        // Only the first image of a batch stores its target index and cursor position in these
        // fields.
        if (mIsInsertFirstImageTemp) {
            mIsFirstInsertImageIndex = position;
            mIsFirstInsertImagePosition = cursorPosition;
        }
        Logs.i("NotePadEditorActivity", "position=" + position + "isNeedRemoveCurrentEditTextLayout=" + isNeedRemoveCurrentEditTextLayout);
        // Normally the image goes after the found entry at position + 1. If the focused plain edit
        // text had nothing but blanks before the cursor, it is removed and the image takes its
        // slot. Entry 0 is never removed this way. For example, with such an edit text at 2, the
        // image lands at 2; otherwise it lands at 3.
        if (position <= 0 || !isNeedRemoveCurrentEditTextLayout) {
            addImageView(position + 1, content, false, cursorPosition, position);
        } else {
            mNoteEditorBodyLayout.removeViewAt(position);
            mNotePadEditorBodyViews.remove(position);
            addImageView(position, content, false, cursorPosition, position);
        }
    }


    private void startImagePreview(String imagePath) {
        // The keyboard is hidden before the preview opens. SINGLE_TOP reuses a preview activity
        // that is already on top.
        if(mIsSoftKeyBoardShow){
            hideKeyBorad();
        }
        Intent intent = new Intent();
        intent.setClass(this, NotePadImagePreviewActivity.class);
        intent.putExtra("picResourceFilePath", imagePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void updateNumberModeView() {
        int number = 0;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> viewHashMap = mNotePadEditorBodyViews.get(i);
            if (viewHashMap.containsKey("editTextView")) {
                NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) viewHashMap.get("editTextView");
                if (editTextLayout.getEditMode() == 3
                        || editTextLayout.getEditMode() == 7) {
                    number++;
                    editTextLayout.setNumberModeNumberShow(number);
                    continue;
                }
                // Modes outside the listed set skip the reset, just as in the other numbering
                // loop.
                if (editTextLayout.getEditMode() != 2
                        && editTextLayout.getEditMode() != 1
                        && editTextLayout.getEditMode() != 4
                        && editTextLayout.getEditMode() != 5
                        && editTextLayout.getEditMode() != 6
                        && editTextLayout.getEditMode() != 7
                        && editTextLayout.getEditMode() != 0) {
                    continue;
                }
            }
            number = 0;
        }
    }
}
