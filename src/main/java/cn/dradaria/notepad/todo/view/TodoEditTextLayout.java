package cn.dradaria.notepad.todo.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.dradaria.notepad.engine.interf.INotePadEditTextLayoutListener;
import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

public class TodoEditTextLayout implements android.view.View.OnClickListener, TextWatcher {

    private static final String TAG = "TodoEditTextLayout";
    public TodoEditTextView mEditText;
    public CheckBox mCheckbox;
    private Context mContext;
    private String mContent;
    /**
     * Text as it stood before the previous edit, taken from the last beforeTextChanged call; the
     * next call compares it with the new before-text to see whether that edit added the first
     * newline or removed the last one.
     */
    private String mPreString;
    private int mNoteMode;
    private int mIndex = -1;
    private boolean isSpanClick;
    /**
     * Position computed in beforeTextChanged: start plus the count of replaced characters, or just
     * start when a delete key is flagged and nothing is replaced.
     */
    private int mLastPosition = -1;
    public boolean misChecked;

    private INotePadEditTextViewListener mINotePadEditTextViewListener;

    private boolean mNeedAddTextListenerInInitView = false;
    private INotePadEditTextLayoutListener mLayoutListener;
    /**
     * Upper bound for the total reported by the layout listener's getTextTotal; afterTextChanged
     * deletes the input that goes past it.
     */
    private static final int MAX_LENGTH = 6000;
    /**
     * When false, beforeTextChanged stops after updating mLastPosition and skips both the newline
     * check and the mPreString update.
     */
    private boolean mNeedListenerTextChange = true;
    private int mNotePreMode;

    /**
     * Kept and reused so that repeated overflows update and reshow one toast instead of creating a
     * new one each time.
     */
    private Toast mToast = null;

    public TodoEditTextLayout(Context context, INotePadEditTextLayoutListener listener) {
        mContext = context;
        mLayoutListener = listener;
    }

    public View initView(String content, String isCheck,
            INotePadEditTextViewListener INotePadEditTextViewListener,
            boolean needAddTextListener,
            int viewIndex) {
        mContent = content;
        mIndex = viewIndex;
        mNeedAddTextListenerInInitView = needAddTextListener;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View taskLayout = inflater.inflate(R.layout.notepad_create_todo_content_layout, null);
        mEditText = (TodoEditTextView) taskLayout.findViewById(R.id.notepad_edit_text);
        mEditText.setActivity(INotePadEditTextViewListener);
        // The content is set before this object is added as a watcher, so loading it fires none of
        // the text callbacks below.
        mEditText.setText(mContent);

        // Must be assigned before the watcher is registered, because beforeTextChanged and
        // afterTextChanged call it without a null check.
        mINotePadEditTextViewListener = INotePadEditTextViewListener;
        mEditText.setOnClickListener(this);
        mEditText.addTextChangedListener(this);

        mCheckbox = (CheckBox) taskLayout.findViewById(R.id.todo_checkbox);
        mCheckbox.setOnClickListener(this);

        // Only the exact string "1" counts as checked; null or any other value leaves the row
        // unchecked.
        misChecked = TextUtils.equals(isCheck, "1");
        return taskLayout;
    }

    public int getEditMode() {
        return mNoteMode;
    }

    public void setEditMode(int mode) {
        mNoteMode = mode;
        mEditText.setEditMode(mode);
        setModeViewVisible(mode);
    }

    public void setChecked(boolean b) {
        misChecked = b;
    }

    public boolean getChecked() {
        return misChecked;
    }

    private void setDefaultMode() {
        mEditText.setTextAppearance(mContext, cn.dradaria.commonui.R.style.TextAppearance_Nubia_Medium);
    }

    /**
     * Strike-through and the text appearance are reset for every mode; only mode 1 makes the
     * checkbox visible, and no mode hides it here.
     */
    private void setModeViewVisible(int mode) {
        clearEditTextThruLine();
        setDefaultMode();
        if (mode == 1) {
            mCheckbox.setVisibility(View.VISIBLE);
        }
    }

    private void clearEditTextThruLine() {
        // The selection is saved because the setText below resets the cursor; if restoring it
        // throws, the exception is caught and logged.
        int selectNum = mEditText.getSelectionStart();
        // Setting the flags to 0 drops strike-through but also anti-aliasing, so anti-aliasing is
        // turned back on next.
        mEditText.getPaint().setFlags(0);
        mEditText.getPaint().setAntiAlias(true);
        mEditText.setTextColor(mContext.getResources().getColor(
                R.color.notepad_editor_text_color));
        // Setting the same text again makes the view lay out and redraw with the changed paint.
        mEditText.setText(mEditText.getText());
        try {
            mEditText.setSelection(selectNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEditTextThruLine() {
        // Replaces all paint flags with strike-through alone, so anti-aliasing is restored
        // afterwards; the cursor ends up at the end of the text.
        mEditText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mEditText.getPaint().setAntiAlias(true);
        mEditText.setTextColor(mContext.getResources()
                .getColor(R.color.notepad_editor_text_thru_color));
        mEditText.setText(mEditText.getText());
        mEditText.setSelection(mEditText.getText().length());
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Makes the row editable again with the stored mContent, then places focus: at the text end
     * when the layout listener reports no focused view, otherwise at the offset the view recorded
     * on its last preview-mode touch, showing the soft keyboard if it is hidden. A recorded offset
     * of -1 or beyond the text length leaves focus unchanged, and a null layout listener goes
     * straight to the offset check. Errors are logged and swallowed.
     */
    public void setPreviewMode() {
        mEditText.setAutoLinkMask(0);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.setCursorVisible(true);
        mEditText.setText(mContent);
        try {
            if (mLayoutListener != null && mLayoutListener.getFoucusView() == null) {
                mEditText.requestFocus();
                mEditText.setSelection(mContent.length());
            } else if (mEditText.getOffset() >= 0
                    && mEditText.getOffset() <= mEditText.getText().length()) {
                mEditText.requestFocus();
                mEditText.setSelection(mEditText.getOffset());
                if (mLayoutListener != null && !mLayoutListener.isSoftKeyBoardShow()) {
                    mLayoutListener.showKeyBorad();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The checkbox has already toggled when the click arrives, so its current state is copied
        // into misChecked before a save is requested.
        if (id == R.id.todo_checkbox) {
            CheckBox checkBox = (CheckBox) view;
            try {
                if (checkBox.isChecked()) {
                    misChecked = true;
                } else {
                    misChecked = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mLayoutListener != null) {
                mLayoutListener.needSaveNote();
            }
        } else if (id == R.id.notepad_edit_text) {
            // isSpanClick is cleared after every text click, so when it is true it suppresses
            // leaving preview mode for that one click only.
            if (!isSpanClick) {
                if (mLayoutListener != null) {
                    int index = mLayoutListener.getChildViewIndex(mEditText);
                    mLayoutListener.setPreviewMode(false, index);
                }
            }
            isSpanClick = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("s=" + s.toString())
                .append(",start=" + start)
                .append(",count=" + count)
                .append(",after=" + after);

        // Example: deleting one character at start 5 gives count 1 and mLastPosition 6, a delete
        // that reports count 0 keeps 5, and typing at 5 with nothing replaced also gives 5.
        if (mINotePadEditTextViewListener.isKeyCodeDel()) {
            if (count == 0) {
                mLastPosition = start;
            } else {
                mLastPosition = start + count;
            }
        } else {
            mLastPosition = start + count;
        }
        if (!mNeedListenerTextChange) {
            Logs.d(TAG, "beforeTextChanged: not need to listener textChange ");
            return;
        }

        Logs.d(TAG, "beforeTextChanged: " + stringBuilder.toString());
        // Here s is the text before the current edit, which is the text after the previous one.
        // Compared with mPreString, it shows whether the previous edit gave the text its first
        // newline or removed its last, which triggers updateNumberModeView in mode 0. A null or
        // empty mPreString skips the check.
        if (mNoteMode == 0) {
            String lastString = s.toString();
            if (!TextUtils.isEmpty(mPreString) && mLayoutListener != null
                    && ((mPreString.indexOf("\n") == -1 && lastString.indexOf("\n") != -1)
                     || (mPreString.indexOf("\n") != -1 && lastString.indexOf("\n") == -1))) {
                mLayoutListener.updateNumberModeView();
            }
        }
        mPreString = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("s=" + s.toString())
                .append(",start=" + start)
                .append(",before=" + before)
                .append(",count=" + count);
        Logs.d(TAG, stringBuilder.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

        // The total comes from the layout listener and is compared with MAX_LENGTH, rather than
        // this view's own length.
        int curTextTotal = mLayoutListener.getTextTotal();
        int selectionStart = mEditText.getSelectionStart();
        int selectionEnd = mEditText.getSelectionEnd();

        Logs.d(TAG, " afterTextChanged  total = {}，"
                + " selectionStart = {}，selectionEnd = {}, getIgnoreEnterKey = {} ",
                curTextTotal, selectionStart, selectionEnd,
                mINotePadEditTextViewListener.getIgnoreEnterKey());

        // The watcher is detached while the editable is changed here so that the deletion does not
        // re-enter this method; each exit path adds it back.
        mEditText.removeTextChangedListener(this);

        if (curTextTotal > MAX_LENGTH && selectionEnd != 0) {
            // Example: a total of 6010 with the cursor at 20 gives an overflow of 10 and an index
            // of 10, so characters 10 to 20, the ten just before the cursor, are removed. If the
            // overflow exceeds the cursor position, the index goes negative and nothing is
            // trimmed; a selection end of 0 also skips trimming.
            int index = selectionStart - (curTextTotal - MAX_LENGTH);
            if (index < 0) {
                mEditText.addTextChangedListener(this);
                return;
            }
            try {
                s.delete(index, selectionEnd);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null == mToast) {
                mToast = Toast.makeText(mContext, mContext.getString(R.string.todo_child_item_max_length), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(mContext.getString(R.string.todo_child_item_max_length));
            }
            mToast.show();
            // After the trim, the cursor moves to the end of the remaining text.
            mEditText.setSelection(s.length());
        }
        mEditText.addTextChangedListener(this);

    }

    /**
     * 删除输入监听
     */
    public void removeTextChangedListener() {
        // Also clears mNeedListenerTextChange, so if beforeTextChanged still runs it skips newline
        // tracking; the method does nothing before initView.
        if (mEditText != null) {
            Logs.i(TAG, "removeTextChangedListener: ");
            mEditText.removeTextChangedListener(this);
            mNeedListenerTextChange = false;
        }
    }

    /**
     * 增加输入监听
     */
    public void addTextChangedListener() {
        // Sets the flag back so that newline tracking resumes; the method does nothing before
        // initView.
        if (mEditText != null) {
            Logs.i(TAG, "addTextChangedListener: ");
            mEditText.addTextChangedListener(this);
            mNeedListenerTextChange = true;
        }

    }
}
