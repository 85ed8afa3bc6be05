/*
 * An EditText row in the note editor that reports key, touch and focus events to an
 * INotePadEditTextViewListener, so the listener can remove, split or add rows. Backspace with the
 * cursor at the start of the row asks the listener to remove the row. In any mode other than 0,
 * Enter splits the text at the cursor into a new row when the key is released. The inner input
 * connection wrapper turns soft-keyboard backspaces and newline commits into key events, so they
 * reach the same key handlers. In preview mode a touch moves the cursor to the touched offset,
 * which getOffset() then returns.
 */
package cn.dradaria.notepad.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import cn.dradaria.notepad.engine.interf.INotePadEditTextViewListener;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;

public class NotePadEditTextView extends EditText {
    private static final String TAG = "NotePadEditTextView";
    private int mNoteMode;
    private boolean mDoubleTapEnabled;
    private INotePadEditTextViewListener mListener;
    /**
     * Character offset of the last preview-mode touch; it stays -1 until one occurs.
     */
    private int mOffset = -1;

    /**
     * Copies made with MotionEvent.obtain for the double-tap filter in onTouchEvent, which runs
     * only under a monkey test.
     */
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;
    private boolean isMove;
    /**
     * Milliseconds allowed between the last up and a new down for the down to count as a double
     * tap.
     */
    private final int DOUBLE_TAP_TIMEOUT = 400;

    public NotePadEditTextView(Context context) {
        super(context);
    }

    public NotePadEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotePadEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity(INotePadEditTextViewListener l) {
        mListener = l;
    }

    /**
     * Mode 0 leaves Enter to the base EditText; any other value makes Enter split the row, and in
     * mode 4 the new row gets mode 0.
     */
    public void setEditMode(int mode) {
        mNoteMode = mode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DEL == keyCode && mListener != null) {
            // With the cursor at offset 0 there is no text before it in this row, so the listener
            // is asked to remove the row itself.
            int index = getSelectionStart();
            if (index == 0) {
                mListener.removeChildView(NotePadEditTextView.this);
            }
            // getSelectionStart() is -1 when there is no cursor; otherwise the text left of the
            // cursor is checked for a trailing record icon, so deleting the icon also cancels
            // recording.
            if (getSelectionStart() != -1) {
                final String recordTag = getText().toString().substring(0, getSelectionStart());
                if (recordTag.endsWith(getResources().getString(R.string.notepad_editor_record_icon))) {
                    mListener.cancelRecording();
                }
            }
            mListener.setKeyCodeDel(true);
        } else if (KeyEvent.KEYCODE_ENTER == keyCode && mNoteMode != 0) {
            mListener.setIgnoreEnterKey(0);
        }

        // Exceptions from the base key handling are printed, and the key is reported as consumed.
        try {
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode && mNoteMode != 0) {
            addNoteModeTextView();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Splits the row at the cursor: this row keeps the trimmed text before it, and a new row
     * inserted right after this one gets the trimmed text after it. For example, "buy milk" with
     * the cursor at 4 leaves "buy" here and adds "milk" below. setIgnoreEnterKey(1) is called
     * before setText.
     */
    private void addNoteModeTextView() {
        String text = getText().toString();
        int index = getSelectionStart();
        if (mListener != null) {
            int containerIndex = mListener.getChildViewIndex(NotePadEditTextView.this);
            try {
                mListener.setIgnoreEnterKey(1);
                setText(text.substring(0, index).trim());
                if (mNoteMode != 4) {
                    mListener.addEditTextView(containerIndex + 1, text.substring(index, text.length())
                            .trim(), mNoteMode, "0", true, false, false);
                } else {
                    // in mode 4 the new line after enter falls back to mode 0
                    mListener.addEditTextView(containerIndex + 1, text.substring(index, text.length())
                            .trim(), 0, "0", true, false, false);
                }
            } catch (Exception e) {
                // Exceptions, such as substring failing on a -1 cursor, are printed and swallowed,
                // so no new row is added.
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In preview mode the touch point becomes a character offset, and the cursor is placed
        // there before the base handling runs.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && mListener != null
                && mListener.isInPreviewMode()) {
            mOffset = getOffsetForPosition(event.getX(), event.getY());
            Selection.setSelection(getText(), mOffset);
        }

        // Only during a monkey test run, and from the second down onward, a down that comes within
        // DOUBLE_TAP_TIMEOUT of the last recorded up returns false unhandled, so rapid double taps
        // never reach the base EditText.
        if(ActivityManager.isUserAMonkey()) {
            try {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isMove = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(event);
                    isMove = false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubaleTap(mCurrentDownEvent, mPreviousUpEvent, event)){
                        return false;
                    }
                    mCurrentDownEvent = MotionEvent.obtain(event);
                }

                return super.onTouchEvent(event);
            } catch (Exception e) {
                Logs.e(TAG, "isUserAMonkey error onTouchEvent", e);
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only the time from previousUp to the third argument is compared: a down 300 ms after the
     * last up gives true, and 500 ms gives false.
     */
    private boolean isConsideredDoubaleTap(MotionEvent currentDown,
                                           MotionEvent previousUp, MotionEvent currentUp){
        if (currentUp.getEventTime() - previousUp.getEventTime() < DOUBLE_TAP_TIMEOUT){
            return true;
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mListener != null) {
            mListener.updateFocusPopupWindow();
        }
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * Wraps the base connection so soft-keyboard edits pass through the key handlers above; a null
     * base connection is returned as null.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection orig = super.onCreateInputConnection(outAttrs);
        if (orig == null) {
            return null;
        }
        return new NotePadInputConnectionWrapper(orig, true);
    }

    final class NotePadInputConnectionWrapper extends InputConnectionWrapper {

        public NotePadInputConnectionWrapper(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single-character backspace from the keyboard is replayed as DEL down and up, so
            // the row-removal and recording checks in onKeyDown run; any other deletion passes
            // through.
            if (beforeLength == 1 && afterLength == 0) {
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // A committed newline also sends an Enter key-up so onKeyUp can split the row. The
            // newline is still committed, and null or empty text is committed as an empty string.
            if (!TextUtils.isEmpty(text) && "\n".equals(text.toString())) {
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            }
            return super.commitText(TextUtils.isEmpty(text)?"":text, newCursorPosition);
        }
    }
}
