package cn.dradaria.notepad;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Editor screen for one note. The body is a vertical list of blocks (text, image, record).
 * mNotePadEditorBodyViews holds one map per block, keyed by "editTextView", "imageView" or
 * "recordView". Entry i must always describe child i of mNoteEditorBodyLayout, because several
 * methods look up child views by the list index.
 */
public class NotePadEditorActivity extends NotePadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NotePadFormatPopupWindow.FormatOnClickListener, INotePadPlayerViewListener,
        INotePadEditTextLayoutListener, INotePadEditTextViewListener, INotePadRecordFileViewLayoutListener,
        DateTimePicker.OnTimeChangedListener {

    public ContentsData mContentsData;
    private Context mContext;
    private String mCurLabelName;
    private View mEmptyPopView;
    private InputMethodManager mInputMethodManager;
    private boolean mIsEdit;
    private boolean mIsInsert;
    private boolean mIsInsertAtLast;
    private boolean mIsKilled;
    private boolean mIsLeftHandMode;
    private boolean mIsNeedSaveNote;
    private boolean mIsPreview;
    private boolean mIsSoftKeyBoardShow;
    private ContentObserver mLeftAndRightHandObserver;
    private View mNeedFocusView;
    private LinkedList<ContentsData.CONTENTS_DATA> mNoteContentsData;
    private LinearLayout mNoteEditorBodyLayout;
    private int mNoteId;
    private int mNoteMode;
    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;
    private NotePadPlayerViewLayout mNotePadPlayerLayout;
    private LinearLayout mNotepadBottomEditorLayout;
    private LinearLayout mNotepadContentBoadLayout;
    private View mNotepadDataLoadingLayout;
    private NotesData mNotesData;
    private ArrayList<NotesLabelData> mNotesLabelList;
    private LinearLayout mPopupWindowContainerLayout;
    private String mQueryText;
    private View mSaveView;
    private ScrollView mScrollView;
    private ArrayList<Uri> mShareImgList;
    private ContentsData.CONTENTS_DATA shareData;
    private HashMap<String, Float> mImageScaleDatasMap;
    private NotePadEditorHandler mHandler;
    private int mQueryTextEditIndex;

    /**
     * Returns the EditText that has focus, checking text blocks and the cursor fields of image and
     * record blocks. Returns null when none is focused. It relies on the list index matching the
     * layout child index.
     */
    private EditText isFocused() {
        int index;
        index = 0;
        while (index < mNotePadEditorBodyViews.size()) {
            HashMap<String, Object> view = mNotePadEditorBodyViews.get(index);
            if (view.containsKey("editTextView")) {
                NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) view.get("editTextView");
                if (editTextLayout != null) {
                    if (editTextLayout.mEditText.isFocused()) {
                        return editTextLayout.mEditText;
                    }
                }
            } else if (view.containsKey("imageView")) {
                EditText imageView = (EditText) mNoteEditorBodyLayout.getChildAt(index).findViewById(
                        R.id.notepad_editor_imageView_layout_cursor);
                if (imageView.isFocused()) {
                    return imageView;
                }
            } else if (view.containsKey("recordView")) {
                EditText recordView = (EditText) mNoteEditorBodyLayout.getChildAt(index).findViewById(
                        R.id.notepad_editor_record_file_cursor);
                if (recordView.isFocused()) {
                    return recordView;
                }
            }
            index++;
        }
        return null;
    }

    @Override
    public boolean isSoftKeyBoardShow() {
        return mIsSoftKeyBoardShow;
    }

    private void addRecordTextLine(int index) {
        // Draws the tinted recorder icon into a bitmap so it can sit in the text as an ImageSpan.
        Drawable recordDrawable = getResources().getDrawable(com.talletia.extres.R.drawable.recorder);
        recordDrawable.setTintList(ContextCompat.getColorStateList(mContext,
                com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_70));
        Bitmap bitmap = Bitmap.createBitmap(recordDrawable.getIntrinsicWidth(),
                recordDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        recordDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        recordDrawable.draw(canvas);
        ImageSpan span = new ImageSpan(mContext, bitmap);
        SpannableString spannableString = new SpannableString(getString(R.string.notepad_editor_record_icon));
        // The span covers characters 0 to 6 of the record icon string, so that string must be at
        // least six characters long or setSpan throws. The cursor is then placed at 6, just after
        // the icon.
        spannableString.setSpan(span, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String title = "";
        // First creates an empty, unchecked text block at index. Its text is replaced by the icon
        // span below.
        addEditTextView(index, title, 0, "0", true, false, false);

        NotePadEditTextLayout firstLayout =
                (NotePadEditTextLayout) mNotePadEditorBodyViews.get(index).get("editTextView");
        firstLayout.mEditText.setText(spannableString);
        firstLayout.mEditText.requestFocus();
        firstLayout.mEditText.setSelection(6);
    }

    @Override
    public void setPreviewMode(boolean isPreview, int index) {
        Logs.i("NotePadEditorActivity", "setPreviewMode mIsPreview={}, isPreview={}, index={}", mIsPreview,
                isPreview, index);
        // Handles three cases: entering preview (isPreview true), leaving preview (mIsPreview
        // true, isPreview false), or neither, which only resets the bottom menu. Any running
        // player is stopped whenever the screen was already in preview.
        if (mIsPreview || isPreview) {
            EditText focusTextView = null;
            if (mIsPreview && mNotePadPlayerLayout != null) {
                mNotePadPlayerLayout.stopPlayinging();
                mNotePadPlayerLayout = null;
            }

            if (isPreview) {
                hideKeyBorad();
                mPopupWindowContainerLayout.setVisibility(View.GONE);
                mEmptyPopView.setVisibility(View.GONE);

                mNotepadBottomEditorLayout.setVisibility(View.GONE);
                mSaveView.setVisibility(View.GONE);
                updateBottomMenu(true);
                mIsEdit = false;
                for (int idx = 0; idx < mNotePadEditorBodyViews.size(); idx++) {
                    HashMap<String, Object> view = mNotePadEditorBodyViews.get(idx);
                    if (view.containsKey("editTextView")) {
                        NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) view.get("editTextView");
                        // Copies the typed text into the layout before it switches, so the preview
                        // shows the current edits.
                        editTextLayout.setContent(editTextLayout.mEditText.getText().toString());
                        editTextLayout.setPreviewMode(true);
                    } else if (view.containsKey("imageView")) {
                        setPreviewModeForEditText(
                                (EditText) mNoteEditorBodyLayout.getChildAt(idx).findViewById(
                                        R.id.notepad_editor_imageView_layout_cursor), true);
                    } else if (view.containsKey("recordView")) {
                        setPreviewModeForEditText(
                                (EditText) mNoteEditorBodyLayout.getChildAt(idx).findViewById(
                                        R.id.notepad_editor_record_file_cursor), true);
                    }
                }
                mIsPreview = true;
                updateShareMenu();
            } else {
                mIsPreview = false;
                mIsEdit = true;

                mSaveView.setVisibility(View.VISIBLE);
                updateBottomMenu(false);
                if (mNotepadBottomEditorLayout.getVisibility() == View.GONE) {
                    mNotepadBottomEditorLayout.setVisibility(View.VISIBLE);
                }
                mNeedFocusView = null;
                for (int idx = 0; idx < mNotePadEditorBodyViews.size(); idx++) {
                    HashMap<String, Object> view = mNotePadEditorBodyViews.get(idx);
                    if (view.containsKey("editTextView")) {
                        NotePadEditTextLayout editTextLayout = (NotePadEditTextLayout) view.get("editTextView");
                        editTextLayout.setPreviewMode(false);
                        // focusTextView ends up as the last block's field. It is the fallback for
                        // the soft keyboard when no block matches index.
                        focusTextView = editTextLayout.mEditText;
                        if (idx == index) {
                            mNeedFocusView = editTextLayout;
                        }
                    } else if (view.containsKey("imageView")) {
                        focusTextView = (EditText) mNoteEditorBodyLayout.getChildAt(idx).findViewById(
                                R.id.notepad_editor_imageView_layout_cursor);
                        setPreviewModeForEditText(focusTextView, false);

                        if (idx == index) {
                            mNeedFocusView = focusTextView;
                        }
                    } else if (view.containsKey("recordView")) {
                        focusTextView = (EditText) mNoteEditorBodyLayout.getChildAt(idx).findViewById(
                                R.id.notepad_editor_record_file_cursor);
                        setPreviewModeForEditText(focusTextView, false);
                        if (idx == index) {
                            mNeedFocusView = focusTextView;
                        }
                    }
                }
                if (mNeedFocusView != null) {
                    if (mNeedFocusView instanceof NotePadEditTextLayout) {
                        ((NotePadEditTextLayout) mNeedFocusView).setPreviewMode(false);
                        if (!mIsSoftKeyBoardShow) {
                            showKeyBorad();
                        }
                    } else if (mNeedFocusView instanceof EditText) {
                        mNeedFocusView.requestFocus();
                        if (!mIsSoftKeyBoardShow) {
                            showKeyBorad();
                        }
                    }
                } else if (!mIsSoftKeyBoardShow && mInputMethodManager != null && focusTextView != null) {
                    mInputMethodManager.showSoftInput(focusTextView, 0);
                }

            }

            updateRedoAndUndoImageView(isPreview);

            // Hidden in both directions in case a format popup was open.
            mPopupWindowContainerLayout.setVisibility(View.GONE);
        } else {
            updateBottomMenu(false);
        }

    }

    private void initData() {
        mIsKilled = false;
        mNoteEditorBodyLayout.removeAllViews();
        mNotePadEditorBodyViews.clear();
        mNoteContentsData.clear();

        mNotesLabelList = new ArrayList<NotesLabelData>();
        mNoteId = getNoteId();

        setUndoRedoEnabledValues(false, false);
        if (mIsInsert) {
            observeTitleChange("");
        }

        // An existing note is read off the main thread. The handler receives it as message 0, with
        // a null obj when the note no longer exists.
        if (mIsPreview || mIsEdit) {
            // Existing note: load its data in the background and show a loading view meanwhile
            mNotepadContentBoadLayout.setVisibility(View.GONE);
            mNotepadDataLoadingLayout.setVisibility(View.VISIBLE);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    NotesData.NOTES_DATA data = getNoteData();
                    Message message = Message.obtain(mHandler, 0);
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });
        } else {
            // A new note starts with shared text as its first block. With no share, or a shared
            // image, it starts with one empty text block instead, so there is a block to type in.
            if (shareData != null && "text".equals(shareData.type)) {
                mNoteContentsData.add(shareData);
            }
            if (shareData == null || "image".equals(shareData.type)) {
                ContentsData.CONTENTS_DATA data1 = new ContentsData.CONTENTS_DATA();
                data1.type = "text";
                data1.content = "";
                mNoteContentsData.add(data1);
            }
            mNoteMode = 0;
            for (int i = 0; i < mNoteContentsData.size(); i++) {
                ContentsData.CONTENTS_DATA data = mNoteContentsData.get(i);
                initNoteContentData(data, i);
            }
            updataActionBarTitle();
            updateCurLabel(mCurLabelName);

            NoteDataForViewShow addNoteForViewShow = new NoteDataForViewShow();
            addNoteForViewShow.setmNOTES_DATA(getViewData());
            Save2List.NoteDataAddForViewShow(addNoteForViewShow);

            // Shared images are resolved in the background and delivered to the handler as message
            // 7.
            if (mShareImgList != null && mShareImgList.size() > 0) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.obj = getImagePath();
                        message.what = 7;
                        mHandler.sendMessage(message);
                    }
                });

            }
        }
        mLeftAndRightHandObserver = new LeftAndRightHandObserver(mHandler, this);
    }

    private static class LeftAndRightHandObserver extends ContentObserver {
        /**
         * Weak reference, so the registered observer does not keep a finished activity alive.
         */
        WeakReference<NotePadEditorActivity> myActivity;

        public LeftAndRightHandObserver(Handler handler, NotePadEditorActivity activity) {
            super(handler);
            myActivity = new WeakReference<>(activity);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            myActivity.get().updateLeftAndRightHandView();
        }
    }

    public void updateLeftAndRightHandView() {
        mIsLeftHandMode = Util.isLeftOpen(mContext);
    }

    /**
     * Runs on the executor thread. When the note id is no longer found, it finishes the activity
     * and returns null.
     */
    private NotesData.NOTES_DATA getNoteData() {
        mNotesLabelList = mNotesData.getNotesLabelListWithoutClassifyAll(true);
        NotesData.NOTES_DATA dataTmp = mNotesData.getNoteDataById(mNoteId);
        if (dataTmp == null) {
            finish();
            return null;
        }
        LinkedList<ContentsData.CONTENTS_DATA> array = dataTmp.contentsData;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Record the height/width ratio of every image in the note
        for (int i =0 ;i<array.size();i++){
            if(array.get(i).type.equals("image")){
                String path = mContentsData.mAppFilesImageDir + File.separator + array.get(i).content;
                // Only the image header is decoded to get its size. The ratio is height over
                // width, keyed by the full path: an image 1200 wide and 1600 high stores 1.333.
                op.inJustDecodeBounds=true;
                if(Util.isSecurePath(path)){
                    BitmapFactory.decodeFile(path, op);
                    mImageScaleDatasMap.put(path,op.outHeight * 1.0f / op.outWidth);
                }
            }
        }
        return dataTmp;
    }

    /**
     * Stores the same height-to-width ratio as getNoteData, for an image added later.
     */
    public void addImg2mImageScaleDatas(String path){
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        float is = op.outHeight * 1.0f / op.outWidth;
        mImageScaleDatasMap.put(path, is);
    }

    private void setImageViewConfig(ImageView imageView, String picResourceFilePath, int height, int width) {
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int start = (int) mContext.getResources().getDimension(R.dimen.notepad_imgage_record_margin_start);
        int end = (int) mContext.getResources().getDimension(R.dimen.notepad_imgage_record_margin_end);
        // Images fill the screen width minus the start and end margins, and the height keeps the
        // aspect ratio. With a 1080 px screen, 48 px margins on each side and a 1200 x 1600 image
        // (width x height), the view is 984 x 1312.
        int itemWidth = screenWidth - start - end;
        int i = (int) (itemWidth * (height * 1.0f / width));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, i);
        imageView.setLayoutParams(layoutParams);
        imageView.setTag(R.string.notepad_image_height_tag, height);
        // checkChildViewVisibility reloads the bitmap from this path tag.
        imageView.setTag(R.string.notepad_imageloader_imagepath_tag, picResourceFilePath);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startImagePreview(picResourceFilePath);
            }
        });
    }



    /**
     * Delayed by 300 ms so the new block is measured before scrolling.
     */
    private void scrollScreen(final int height) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsInsertAtLast) {
                    // Distance to the bottom of the content, clamped to 0 when the content is
                    // shorter than the scroll view.
                    int measuredHeight = mNoteEditorBodyLayout.getMeasuredHeight() - mScrollView.getHeight();
                    if (measuredHeight < 0) {
                        measuredHeight = 0;
                    }
                    mScrollView.scrollTo(0, measuredHeight);
                } else {
                    mScrollView.scrollBy(0, height);
                }
            }

        }, 300);
    }

    /**
     * Reloads every image block from the path stored in its tag. Blocks without a child view,
     * image view or tag are skipped.
     */
    private void checkChildViewVisibility() {
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            if (mNotePadEditorBodyViews.get(i).containsKey("imageView")) {
                if (mNoteEditorBodyLayout.getChildAt(i) != null) {
                    ImageView imageView = (ImageView) mNoteEditorBodyLayout.getChildAt(i).findViewById(
                            R.id.notepad_editor_imageView_layout_imageView);
                    if (imageView != null) {
                        if(imageView.getTag(R.string.notepad_imageloader_imagepath_tag) != null) {
                            String picResourceFilePath = imageView.getTag(R.string.notepad_imageloader_imagepath_tag).toString();
                            String imageUri = ImageDownloader.Scheme.FILE.wrap(picResourceFilePath);
                            Glide.with(mContext)
                                    .load(imageUri)
                                    .into(imageView);
                        }
                    }
                }
            }
        }

    }

    private void initNoteContentData(ContentsData.CONTENTS_DATA contentsData, int contentIndex) {
        if (contentsData.type.equals("text")) {
            // A null check value means plain text. Text that contains one of the built-in tip
            // strings is shown as the matching help title instead of its stored content.
            if (contentsData.checked == null) {
                String string = mContext.getString(R.string.notepad_tip_2);
                String string2 = mContext.getString(R.string.notepad_tip_3);
                String string3 = mContext.getString(R.string.notepad_tip_6);
                String string6 = mContext.getString(R.string.notepad_tip_5);
                if (contentsData.content.contains(string)) {
                    String title = mContext.getString(R.string.notepad_help_title_2);
                    addEditTextView(contentIndex, title, 0, contentsData.checked, true, true, false);
                } else if (contentsData.content.contains(string2)) {
                    String title = mContext.getString(R.string.notepad_help_title_3);
                    addEditTextView(contentIndex, title, 0, contentsData.checked, true, true, false);
                } else if (contentsData.content.contains(string3)) {
                    String title = mContext.getString(R.string.notepad_help_title_6);
                    addEditTextView(contentIndex, title, 0, contentsData.checked, true, true, false);
                } else if (contentsData.content.contains(string6)) {
                    String title = mContext.getString(R.string.notepad_help_title_5);
                    addEditTextView(contentIndex, title, 0, contentsData.checked, true, true, false);
                } else {
                    addEditTextView(contentIndex, contentsData.content, 0, contentsData.checked, true, true, false);
                }

            } else if (contentsData.checked.equals("1") || contentsData.checked.equals("0")) {
                addEditTextView(contentIndex, contentsData.content, 1, contentsData.checked, true, true, false);
            } else if (contentsData.checked.equals("9")) {
                addEditTextView(contentIndex, contentsData.content, 2, "0", true, true, false);
            } else if (contentsData.checked.equals("8")) {
                addEditTextView(contentIndex, contentsData.content, 3, "0", true, true, false);
            } else if (contentsData.checked.equals("10")) {
                addEditTextView(contentIndex, contentsData.content, 4, "0", true, true, false);
            } else if (contentsData.checked.contains("5")) {
                addEditTextView(contentIndex, contentsData.content, 5, contentsData.checked.substring(contentsData
                        .checked.length() - 1), true, true, false);
            } else if (contentsData.checked.equals("12")) {
                addEditTextView(contentIndex, contentsData.content, 6, "0", true, true, false);
            } else if (contentsData.checked.equals("13")) {
                addEditTextView(contentIndex, contentsData.content, 7, "0", true, true, false);
            } else {
                addEditTextView(contentIndex, contentsData.content, 0, "0", true, true, false);
            }
        } else if (contentsData.type.equals("image")) {
            addImageView(contentIndex, contentsData.content, true, 0, -1);
        } else if (contentsData.type.equals("record")) {
            addRecordView(contentIndex, contentsData.content, true, 0, -1);
        }
    }

    @Override
    public void needSaveNote() {
        mIsNeedSaveNote = true;
    }

    @Override
    public void addEditTextView(int index, String title, int checkType, String check, boolean requestFocus,
                                boolean notAddToMContentData, boolean createdFromMore) {
        NotePadEditTextLayout notePadEditTextLayout = new NotePadEditTextLayout(mContext, this);
        Logs.i("NotePadEditorActivity", "addEditTextView: index : " + index);
        View viewTmp = notePadEditTextLayout.initView(title, mQueryText, mIsPreview, checkType, check, this,
                createdFromMore, index);
        // The cursor is placed after the initial text.
        if (requestFocus) {
            notePadEditTextLayout.mEditText.requestFocus();
            int length = title.length();
            notePadEditTextLayout.mEditText.setSelection(length);
        }
        // Only the first block keeps the hint. Later blocks get an empty hint.
        if (mNoteEditorBodyLayout.getChildCount() > 0) {
            notePadEditTextLayout.mEditText.setHint("");
        }
        // In preview, remembers the first block whose text contains the search query. Later
        // matches leave it unchanged.
        if (mIsPreview && mQueryTextEditIndex == -1) {
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(mQueryText) && title.contains(mQueryText)) {
                mQueryTextEditIndex = index;
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The view and its map are inserted at the same index so the list stays aligned with the
        // layout children.
        mNoteEditorBodyLayout.addView(viewTmp, index, params);

        HashMap<String, Object> viewValue = new HashMap<String, Object>();
        viewValue.put("editTextView", notePadEditTextLayout);

        mNotePadEditorBodyViews.add(index, viewValue);
        updateNumberModeAndPopupWindow();

        // Blocks created from more do not get the text watcher.
        if (!createdFromMore) {
            notePadEditTextLayout.mEditText.addTextChangedListener(notePadEditTextLayout);
        }
    }
}
