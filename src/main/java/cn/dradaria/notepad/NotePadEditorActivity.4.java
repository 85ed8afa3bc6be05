package cn.dradaria.notepad;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.commonui.androidx.appcompat.app.ActionBar;
import cn.dradaria.notepad.dateTimePicker.DateTimePicker;
import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.engine.interf.INotePadPlayerViewListener;
import cn.dradaria.notepad.engine.interf.INotePadRecordFileViewLayoutListener;
import cn.dradaria.notepad.engine.statistic.MobclickAgentUtil;
import cn.dradaria.notepad.popupwindow.NotePadFormatPopupWindow;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.notepad.view.NotePadEditTextLayout;
import cn.dradaria.notepad.view.NotePadEditTextView;
import cn.dradaria.notepad.view.NotePadPlayerViewLayout;
import cn.dradaria.notepad.view.NotePadRecordViewLayout;
import java.util.HashMap;
import java.util.LinkedList;

public class NotePadEditorActivity extends NotePadActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        NotePadFormatPopupWindow.FormatOnClickListener, INotePadPlayerViewListener,
        INotePadEditTextLayoutListener, INotePadEditTextViewListener,
        INotePadRecordFileViewLayoutListener, DateTimePicker.OnTimeChangedListener {

    private Context mContext;

    private EditText mTitleView;

    private boolean mUpdateTitle;

    private View mSaveView;

    private boolean mIsPreview;

    private RelativeLayout mNotepadEditorRootLayout;

    private LinearLayout mPopupWindowContainerLayout;
    private LinearLayout mNotepadContentBoadLayout;

    private LinkedList<HashMap<String, Object>> mNotePadEditorBodyViews;

    private LinearLayout mNotepadBottomBodyLayout;
    private LinearLayout mNoteEditorBodyLayout;

    private LinearLayout mNotepadPreviewBottomEditorLayout;

    private LinearLayout mNotepadBottomEditorLayout;

    private View mNoteEditorRemind;

    private TextView mNoteEditorRemindTime;

    private TextView mLabelTxt;

    private View mNotepadDataLoadingLayout;
    private View mEmptyPopView;

    private ImageView mMenuDelete;
    private ImageView mMenuShare;
    private TextView mShareTxt;
    private ImageView mMenuFormat;
    private ImageView mMenuRecord;
    private TextView mMenuImageText;
    private ImageView mMenuImage;
    private ImageView mMenuRemind;
    private TextView mMenuRemindTextView;

    private LinearLayout mMenuDeleteLayout;
    private LinearLayout mMenuShareLayout;
    private LinearLayout mMenuFormatLayout;
    private LinearLayout mMenuRecordLayout;
    private LinearLayout mMenuImageLayout;
    private LinearLayout mMenuRemindLayout;

    private NotePadFormatPopupWindow mFormatPopupWindow;
    private NotePadRecordViewLayout mNotePadRecordViewLayout;

    private NotePadPlayerViewLayout mNotePadPlayerLayout;

    private LinearLayout mNotepadTopBtnLayout;
    private ImageView mUndoImage;
    private ImageView mRedoImage;
    private View mBreakLineView;

    private ScrollView mScrollView;
    private TextView mNoteModifyDate;
    private boolean mIsLeftHandMode;

    /**
     * Must run after mContext is set, which is read here and in initActionBar. initActionBar goes
     * first because it looks up the undo and redo images that updateRedoAndUndoImageView changes.
     */
    private void initView() {
        initActionBar();

        mBreakLineView = findViewById(R.id.edit_break_line);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        mPopupWindowContainerLayout = (LinearLayout) findViewById(R.id.notepad_editor_bottom_popupwindow);

        mFormatPopupWindow = (NotePadFormatPopupWindow) findViewById(R.id.popupwindow_editer);
        mFormatPopupWindow.setOnFormatOnClickListener(this);
        mFormatPopupWindow.bringToFront();

        mNotepadDataLoadingLayout = findViewById(R.id.notepad_editor_data_loading_layout);
        mNotepadContentBoadLayout = (LinearLayout) findViewById(R.id.notepad_editor_contentbody);
        mNotepadEditorRootLayout = (RelativeLayout) findViewById(R.id.notepad_editor_root_view);
        mNotepadTopBtnLayout = (LinearLayout) findViewById(R.id.notepad_editor_top_body_layout);
        mNotepadEditorRootLayout.setOnClickListener(this);
        mIsLeftHandMode = Util.isLeftOpen(mContext);
        mNoteEditorBodyLayout = (LinearLayout) findViewById(R.id.notepad_editor_body_layout);
        mNotepadBottomBodyLayout = (LinearLayout) findViewById(R.id.notepad_editor_bottom_body_layout);

        mNotepadPreviewBottomEditorLayout = (LinearLayout) findViewById(R.id.notepad_preview_editor_bottom);

        mNotepadBottomEditorLayout = (LinearLayout) findViewById(R.id.notepad_editor_bottom);
        mEmptyPopView = findViewById(R.id.empty_pop_layout);

        // the view of note editor remind
        mNoteEditorBodyLayout.setOnClickListener(this);
        mNoteEditorRemind = findViewById(R.id.notepad_editor_remind);
        mNoteEditorRemind.setOnClickListener(this);
        mNoteEditorRemindTime = (TextView) findViewById(R.id.notepad_editor_remind_time);

        mTitleView = (EditText) findViewById(com.talletia.extres.R.id.title);
        mUpdateTitle = false;

        mSaveView = findViewById(R.id.save);
        // In preview the save button starts hidden. The title watcher and the focus listener can
        // still show it later.
        if (mIsPreview) {
            mSaveView.setVisibility(View.GONE);
        } else {
            mSaveView.setVisibility(View.VISIBLE);
        }

        updateRedoAndUndoImageView(mIsPreview);

        mLabelTxt = (TextView) findViewById(R.id.label_name);
        mLabelTxt.setOnClickListener(this);
        mNoteModifyDate = (TextView) findViewById(R.id.note_modify_time);

        initOptionsMenu();

        observeTitleFocusChange();
        // Applied last, once every view and listener above is in place.
        setPreviewMode(mIsPreview, -1);
    }

    /**
     * Every call adds another watcher and editor-action listener; earlier ones stay attached. The
     * title passed in is the baseline the current text is compared with.
     */
    private void observeTitleChange(final String title) {
        mTitleView.addTextChangedListener(new TextWatcher() {
            private String oldTitle = "";

            {
                oldTitle = title;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is recomputed on every edit, so typing the old title back clears the flag.
                // The save button is only ever shown here, never hidden again.
                mUpdateTitle = !oldTitle.equals(s.toString());
                if (mUpdateTitle) {
                    mSaveView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mTitleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mTitleView.clearFocus();
                // Returning false leaves the editor action to the default handling after focus is
                // cleared.
                return false;
            }
        });
    }

    private void observeTitleFocusChange() {
        mTitleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the title has focus, the format popup is closed and the bottom editor bar
                // is forced visible.
                if (hasFocus) {
                    mSaveView.setVisibility(View.VISIBLE);
                    updateBottomMenu(false);
                    if (mNotepadBottomEditorLayout.getVisibility() == View.GONE) {
                        mNotepadBottomEditorLayout.setVisibility(View.VISIBLE);
                    }
                    mPopupWindowContainerLayout.setVisibility(View.GONE);
                }
                // Re-enabling on focus loss happens only while the bar is visible; a hidden bar
                // keeps whatever state it had.
                if (mNotepadBottomEditorLayout.getVisibility() == View.VISIBLE) {
                    if (hasFocus) {
                        enableOrDisable(mNotepadBottomEditorLayout, false);
                    } else {
                        enableOrDisable(mNotepadBottomEditorLayout, true);
                    }
                }
            }
        });
    }

    /**
     * Only direct children are checked. A remind view nested deeper takes its parent's state.
     * Disabled items get alpha 0.5 and cannot be clicked.
     */
    private void enableOrDisable(LinearLayout linearLayout, boolean enable) {
        int count = linearLayout.getChildCount();
        while (count-- > 0) {
            // the remind menu stays enabled
            boolean isRemindMenu = false;
            if (linearLayout.getChildAt(count).getId() == R.id.menu_remind_layout
                    || linearLayout.getChildAt(count).getId() == R.id.menu_remind
                    || linearLayout.getChildAt(count).getId() == R.id.menu_remind_textview) {
                isRemindMenu = true;
            }

            linearLayout.getChildAt(count).setAlpha(isRemindMenu || enable ? 1.0f : 0.5f);
            linearLayout.getChildAt(count).setClickable(isRemindMenu || enable);
        }
    }

    /**
     * Returns the first focused edit text among entries keyed "editTextView". Returns null when
     * the list is empty or nothing is focused.
     */
    private NotePadEditTextView getFocusTextView() {
        NotePadEditTextLayout layout = null;
        for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> map = mNotePadEditorBodyViews.get(i);
            if (map.containsKey("editTextView")) {
                layout = (NotePadEditTextLayout) map.get("editTextView");
                if (layout.mEditText.isFocused()) {
                    return layout.mEditText;
                }
            }
        }
        return null;
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the layout params passed to setCustomView
        // below decide its size.
        View v = inflater.inflate(R.layout.notepad_editor_actionbar, null);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // These views live in the custom action bar view, so they can only be found after
        // setCustomView.
        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        mUndoImage = (ImageView) findViewById(R.id.undo_edit);
        mUndoImage.setOnClickListener(this);
        mRedoImage = (ImageView) findViewById(R.id.redo_edit);

        mUndoImage.setEnabled(true);
        mUndoImage.setAlpha(1.0f);

        mRedoImage.setEnabled(true);
        mRedoImage.setAlpha(1.0f);

        mRedoImage.setOnClickListener(this);
    }

    private void updateRedoAndUndoImageView(boolean isPreView) {
        Logs.i("NotePadEditorActivity", " updateRedoAndUndoImageView isPreView : " + isPreView);
        if (isPreView) {
            mRedoImage.setVisibility(View.GONE);
            mUndoImage.setVisibility(View.GONE);
        } else {
            mRedoImage.setVisibility(View.VISIBLE);
            mUndoImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void updateFocusPopupWindow() {
        Logs.i("NotePadEditorActivity", "updateFocusPopupWindow: ");
        if (mPopupWindowContainerLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, Object> map = null;
            NotePadEditTextLayout layout = null;
            for (int i = 0; i < mNotePadEditorBodyViews.size(); i++) {
                map = mNotePadEditorBodyViews.get(i);
                if (map.containsKey("editTextView")) {
                    layout = (NotePadEditTextLayout) map.get("editTextView");
                    if (layout.mEditText.isFocused()) {
                        updatePopWindowByMode(layout.getEditMode());
                    }
                }
            }
        }
    }


    /**
     * All four buttons are cleared first, so an unknown mode leaves none selected. Modes 2 and 3
     * map to the third and second buttons respectively. Modes 5 to 7 add the fourth button to the
     * buttons of modes 1, 2 and 3.
     */
    private void updatePopWindowByMode(int mode) {
        mFormatPopupWindow.setUnSelectedFormat(
                NotePadFormatPopupWindow.FormatButtonCategory.FirstFormatButton,
                NotePadFormatPopupWindow.FormatButtonCategory.SecondFormatButton,
                NotePadFormatPopupWindow.FormatButtonCategory.ThirdFormatButton,
                NotePadFormatPopupWindow.FormatButtonCategory.FourthFormatButton);
        switch (mode) {
            case 1:
                mFormatPopupWindow
                        .setSelectedFormat(NotePadFormatPopupWindow.FormatButtonCategory.FirstFormatButton);
                break;
            case 2:
                mFormatPopupWindow
                        .setSelectedFormat(NotePadFormatPopupWindow.FormatButtonCategory.ThirdFormatButton);
                break;
            case 3:
                mFormatPopupWindow
                        .setSelectedFormat(NotePadFormatPopupWindow.FormatButtonCategory.SecondFormatButton);
                break;
            case 4:
                mFormatPopupWindow
                        .setSelectedFormat(NotePadFormatPopupWindow.FormatButtonCategory.FourthFormatButton);
                break;
            case 5:
                mFormatPopupWindow.setSelectedFormat(NotePadFormatPopupWindow.FormatButtonCategory.FourthFormatButton,
                        NotePadFormatPopupWindow.FormatButtonCategory.FirstFormatButton);
                break;
            case 6:
                mFormatPopupWindow.setSelectedFormat(NotePadFormatPopupWindow.FormatButtonCategory.FourthFormatButton,
                        NotePadFormatPopupWindow.FormatButtonCategory.ThirdFormatButton);
                break;
            case 7:
                mFormatPopupWindow.setSelectedFormat(NotePadFormatPopupWindow.FormatButtonCategory.FourthFormatButton,
                        NotePadFormatPopupWindow.FormatButtonCategory.SecondFormatButton);
                break;
            default:
                break;
        }
    }


    public void initOptionsMenu() {
        mMenuDelete = (ImageView) findViewById(R.id.menu_delete);
        mMenuDeleteLayout = (LinearLayout) findViewById(R.id.menu_delete_layout);
        // Both the icon and its layout get the listener, so a tap on either reaches onClick.
        mMenuDelete.setOnClickListener(this);
        mMenuDeleteLayout.setOnClickListener(this);

        mMenuShare = (ImageView) findViewById(R.id.menu_share);
        mMenuShareLayout = (LinearLayout) findViewById(R.id.menu_share_layout);
        mMenuShare.setOnClickListener(this);
        mMenuShareLayout.setOnClickListener(this);
        mShareTxt = (TextView) findViewById(R.id.text_share);

        mMenuFormat = (ImageView) findViewById(R.id.menu_format);
        mMenuFormatLayout = (LinearLayout) findViewById(R.id.menu_format_layout);
        mMenuFormat.setOnClickListener(this);
        mMenuFormatLayout.setOnClickListener(this);

        mMenuRecord = (ImageView) findViewById(R.id.menu_record);
        mMenuRecordLayout = (LinearLayout) findViewById(R.id.menu_record_layout);
        mMenuRecord.setOnClickListener(this);
        mMenuRecordLayout.setOnClickListener(this);

        mMenuImage = (ImageView) findViewById(R.id.menu_image);
        mMenuImageLayout = (LinearLayout) findViewById(R.id.menu_image_layout);
        mMenuImageText = (TextView) findViewById(R.id.menu_image_txt);
        mMenuImage.setOnClickListener(this);
        mMenuImageLayout.setOnClickListener(this);

        mMenuRemind = (ImageView) findViewById(R.id.menu_remind);
        mMenuRemindTextView = (TextView) findViewById(R.id.menu_remind_textview);
        mMenuRemindLayout = (LinearLayout) findViewById(R.id.menu_remind_layout);
        mMenuRemind.setOnClickListener(this);
        mMenuRemindLayout.setOnClickListener(this);
        if (getVendorProperty()) {
            findViewById(R.id.menu_label_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.menu_label_layout).setVisibility(View.GONE);
        }

        // A marquee only scrolls while its view is selected, hence setSelected(true).
        mMenuRemindTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mMenuRemindTextView.setSingleLine(true);
        mMenuRemindTextView.setSelected(true);
        mMenuRemindTextView.setFocusable(true);

        TextView tvRecord = (TextView) findViewById(R.id.tv_record);
        tvRecord.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvRecord.setSingleLine(true);
        tvRecord.setSelected(true);
        tvRecord.setFocusable(true);
    }

    private void onDeleteMenuClicked() {
        // Playback is stopped and the reference dropped before the dialog opens.
        if (null != mNotePadPlayerLayout) {
            mNotePadPlayerLayout.stopPlayinging();
            mNotePadPlayerLayout = null;

        }
        createDeleteDialog();
    }

    private void onRemindMenuClicked() {
        mReYunUtils.trackCustomEvent("notepad_menu_remind");
        hideKeyBorad();
        mPopupWindowContainerLayout.setVisibility(View.GONE);
        mEmptyPopView.setVisibility(View.GONE);
        setRemind();
    }

    private void onImageMenuClicked() {
        mPopupWindowContainerLayout.setVisibility(View.GONE);
        mEmptyPopView.setVisibility(View.GONE);
        MobclickAgentUtil.onEvent(mContext, "menu_image");
        mReYunUtils.trackCustomEvent("notepad_menu_image");
        Intent intent = new Intent(mContext, NotePadImageFolderActivity.class);
        // Passes the number of images still allowed out of 20; with 5 images already in the note,
        // 15 is sent. The result returns under request code 8.
        intent.putExtra("notepad_image_count", 20 - getImageCount());
        startActivityForResult(intent, 8);
    }

    private void onShareMenuClicked() {
        mReYunUtils.trackCustomEvent("notepad_menu_share");
        if (null != mNotePadPlayerLayout) {
            mNotePadPlayerLayout.stopPlayinging();
            mNotePadPlayerLayout = null;
        }
        // With an empty getNotes() result, sharing starts directly without asking the user.
        if (getNotes().isEmpty()) {
            mReYunUtils.trackCustomEvent("notepad_menu_share_image");
            startNotePadShareActivity();
        } else {
            createShareDialog();
        }
    }

    private void onFormatMenuClicked() {
        MobclickAgentUtil.onEvent(mContext, "menu_listing_mode");
        // The popup and the empty pop view are always shown and hidden together.
        if (mPopupWindowContainerLayout.getVisibility() == View.GONE) {
            mEmptyPopView.setVisibility(View.VISIBLE);
            mPopupWindowContainerLayout.setVisibility(View.VISIBLE);
        } else {
            mPopupWindowContainerLayout.setVisibility(View.GONE);
            mEmptyPopView.setVisibility(View.GONE);
        }
        // Refreshes the selected buttons; this does nothing when the popup was just closed.
        updateFocusPopupWindow();
    }


    private void onRecordMenuClicked() {
        Logs.i("NotePadEditorActivity", "onRecordMenuClicked");
        MobclickAgentUtil.onEvent(mContext, "menu_record");
        mReYunUtils.trackCustomEvent("notepad_menu_record");
        // Undo and redo are switched off while a recording is being set up.
        setUndoRedoEnabledValues(false, false);
        mPopupWindowContainerLayout.setVisibility(View.GONE);
        mEmptyPopView.setVisibility(View.GONE);
        String tag = "0";
        int i = 0;
        int position = 0;
        for (i = 0; i < mNotePadEditorBodyViews.size(); i++) {
            HashMap<String, Object> map = mNotePadEditorBodyViews.get(i);
            if (map.containsKey("editTextView")) {
                NotePadEditTextLayout layout = (NotePadEditTextLayout) map
                        .get("editTextView");
                if (layout.mEditText.isFocused()) {
                    String content = layout.mEditText.getText().toString();
                    position = layout.mEditText.getSelectionStart();
                    Logs.d("NotePadEditorActivity", "onRecordMenuClicked: position : " + position + "  ;; i : " + i);
                    // With no cursor position, nothing is split and no recorder is opened.
                    if (position == -1) {
                        return;
                    }
                    // The listener is detached while the text is rewritten, so the split is not
                    // reported as typing. It is reattached below.
                    layout.removeTextChangedListener();
                    layout.mEditText.setText(content.subSequence(0, position));
                    // Text after the cursor that holds more than whitespace is moved into a new
                    // text view placed after the record line. For "ab|cd" the focused view keeps
                    // "ab", the record line goes to i + 1 and "cd" goes to i + 2.
                    if (position != content.length() && !isAllEmptyLine(content.substring(position))) {
                        addRecordTextLine(i + 1);
                        addEditTextView(i + 2, content.substring(position),
                                layout.getEditMode(), tag, false, false, false);
                        requestRecordingViewFocus(i + 1);
                    } else {
                        // Nothing but whitespace follows the cursor here, so no text view is
                        // added. When the whole content ends in a newline, the text becomes the
                        // content minus that one newline: "abc\n" with the cursor at 4 becomes
                        // "abc".
                        if (content.endsWith("\n")) {
                            layout.mEditText.setText(content.subSequence(0, content.length() - 1));
                        }
                        addRecordTextLine(i + 1);
                    }
                    layout.addTextChangedListener();
                    break;
                }
            }
        }
        // no focused text view: start at the top
        if (i >= mNotePadEditorBodyViews.size()) {
            i = 0;
        }
        // A non-null result replaces both the index and the cursor position worked out above.
        int[] cursor = checkoutCursorOnRecordClick();
        if (cursor != null) {
            i = cursor[0];
            position = cursor[1];
        }
        // The bottom editor bar is hidden while the recorder view sits in the bottom body layout.
        mNotepadBottomEditorLayout.setVisibility(View.GONE);
        mNotePadRecordViewLayout = new NotePadRecordViewLayout(this);
        View v = mNotePadRecordViewLayout.initView(getNoteId(), i, position);
        mNotepadBottomBodyLayout.addView(v);
    }

    private void requestRecordingViewFocus(int index) {
        // Expects the entry at index to hold an "editTextView" layout; otherwise the cast result
        // is null and requestFocus fails.
        NotePadEditTextLayout layout = (NotePadEditTextLayout) mNotePadEditorBodyViews.get(index).get("editTextView");
        layout.mEditText.requestFocus();
        layout.mEditText.setSelection(6);
    }

    private boolean isAllEmptyLine(String content) {
        // True for "" and for text made only of whitespace or control characters, since trim
        // strips everything up to U+0020.
        return content.trim().isEmpty();
    }
}
