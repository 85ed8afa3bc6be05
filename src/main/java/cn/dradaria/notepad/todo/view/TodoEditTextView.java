package cn.dradaria.notepad.todo.view;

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

public class TodoEditTextView extends EditText {

    private static final String TAG = "TodoEditTextView";
    private INotePadEditTextViewListener mListener;
    private int mNoteMode;
    /**
     * Text offset of the last ACTION_DOWN in preview mode; it stays -1 until such a touch occurs.
     */
    private int mOffset = -1;
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;
    private boolean isMove;
    private boolean mDoubleTapEnabled;
    /**
     * Milliseconds allowed between an up and the next down for the pair to count as a double tap
     * while a monkey test runs.
     */
    private final int DOUBLE_TAP_TIMEOUT = 400;

    public TodoEditTextView(Context context) {
        super(context);
    }

    public TodoEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TodoEditTextView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity(INotePadEditTextViewListener listener) {
        mListener = listener;
    }

    public void setEditMode(int mode) {
        mNoteMode = mode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (mListener != null) {
                int start = getSelectionStart();
                if (start == 0) {
                    mListener.removeChildView(this);
                }
                if (getSelectionStart() != -1) {
                    String subston = getText().toString()
                            .substring(0, getSelectionStart());
                    if (subston.endsWith(getResources()
                            .getString(R.string.notepad_editor_record_icon))) {
                        mListener.cancelRecording();
                    }
                }
                mListener.setKeyCodeDel(true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Logs.d(TAG, "onKeyDown: keyCode = " + keyCode);
            mListener.setIgnoreEnterKey(0);
        }
        // Exceptions from the default key handling are logged, and the key is reported as handled.
        try {
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Splitting runs on key-up, after the default handling of the Enter down event.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Logs.d(TAG, "onKeyUp: mNoteMode = " + mNoteMode);
            if (mNoteMode == 0) {
                addNoteModeTextView();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void addNoteModeTextView() {
        // The text and cursor are read before setText so that both substrings come from the
        // original text. Example: "buy milk" with the cursor at 3 leaves "buy" here and adds
        // "milk" as a new row below, with trim removing the leading space.
        String text = this.getText().toString();
        int index = this.getSelectionStart();
        Logs.d(TAG, " addNoteModeTextView  splitIndex = " + index + " ;; mNoteMode = " + mNoteMode);
        if (mListener != null) {
            int viewIndex = mListener.getChildViewIndex(this);
            Logs.d(TAG, "addNoteModeTextView: index = " + viewIndex);
            try {
                // Set to 1 before the text is rewritten; onKeyDown resets it to 0 on each Enter
                // press.
                mListener.setIgnoreEnterKey(1);
                this.setText(text.substring(0, index).trim());
                // Mode 4 rows create a mode 0 row; every other mode passes its own mode on, and
                // the new row starts with check state "0".
                if (4 != mNoteMode) {
                    mListener.addEditTextView(viewIndex + 1, text.substring(index, text.length()).trim(),
                            mNoteMode, "0", true, false, false);
                } else {
                    mListener.addEditTextView(viewIndex + 1, text.substring(index, text.length()).trim(),
                            0, "0", true, false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mListener != null && mListener.isInPreviewMode()) {
                mOffset = this.getOffsetForPosition(event.getX(), event.getY());
                Selection.setSelection(this.getText(), mOffset);
            }
        }
        // Under a monkey test, a down that follows the previous up within DOUBLE_TAP_TIMEOUT is
        // dropped by returning false, once an earlier down has been recorded.
        if (ActivityManager.isUserAMonkey()) {
            try {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isMove = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPreviousUpEvent = MotionEvent.obtain(event);
                    isMove = false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mPreviousUpEvent != null
                            && mCurrentDownEvent != null
                            && isConsideredDoubaleTap(mCurrentDownEvent,
                                    mPreviousUpEvent, event)) {
                        return false;
                    }
                    mCurrentDownEvent = MotionEvent.obtain(event);
                }
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isConsideredDoubaleTap(MotionEvent firstDown,
            MotionEvent firstUp, MotionEvent secondDown) {
        // Only the gap between the first up and the second down decides: an up at 1000 ms and a
        // down at 1300 ms give 300, which is under 400, so the pair counts.
        return secondDown.getEventTime() - firstUp.getEventTime() < DOUBLE_TAP_TIMEOUT;
    }

    final class NotePadInputConnectionWrapper extends InputConnectionWrapper {

        public NotePadInputConnectionWrapper(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A soft keyboard deleting one character before the cursor is replayed as a DEL key
            // press and release, so the row-removal and recording checks in onKeyDown run; any
            // other deletion passes through unchanged.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL));
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL));
                return true;
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // A committed lone newline also sends an Enter key-up, which reaches onKeyUp and can
            // split the row; the newline itself is still committed, and null text becomes an empty
            // string.
            if (!TextUtils.isEmpty(text) && "\n".equals(text.toString())) {
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_ENTER));
            }
            return super.commitText((TextUtils.isEmpty(text) ? "" : text), newCursorPosition);
        }

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Notifies the listener after the default focus handling, both when focus is gained and
        // when it is lost.
        if (null != mListener) {
            mListener.updateFocusPopupWindow();
        }
    }

    public int getOffset() {
        return mOffset;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic == null)
            return null;
        // Returning the wrapper routes soft-keyboard input through the overrides above.
        return new NotePadInputConnectionWrapper(ic, true);
    }

}
