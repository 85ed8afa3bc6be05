/*
 * A text field used as one block of a multi-block note editor: it reports keyboard actions back to
 * NotePadEditorActivity so the activity can add, remove or split blocks. The inner
 * InputConnectionWrapper turns a soft keyboard's single-character delete into DEL key presses and
 * a newline commit into ENTER key presses, so on-screen keyboards also reach onKeyDown and
 * onKeyUp. DEL with the cursor at the start asks the activity to remove this view, DEL right after
 * the record icon cancels recording, and ENTER in mode 1 splits the text at the cursor into a new
 * view. In preview mode a touch moves the cursor to the touched character and remembers that
 * offset. setActivity must be called before any of these events, since these handlers call into
 * the activity.
 */
package cn.dradaria.notepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import cn.dradaria.notepad.preset.R;

/**
 * 自定义编辑框，用来处理输入法删除键事件
 * 
 */
public class NotePadEditTextView extends EditText {

    private final String TAG="notedev";
    /**
     * Owning editor activity, set through setActivity; it is called without a null check on DEL,
     * ENTER and touch-down events.
     */
    private NotePadEditorActivity mActivity;
    /**
     * Compared only against 1 in onKeyUp; any other value lets ENTER pass straight to the
     * superclass.
     */
    private int mNoteMode;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean hasRecordIcon;

    /**
     * 构造函数
     * @param context 上下文
     */
    public NotePadEditTextView(Context context) {
        super(context);
    }
    
    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     */
    public NotePadEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 样式
     */
    public NotePadEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 保存父类Context
     * @param activity 父类Context
     */
    public void setActivity(NotePadEditorActivity activity) {
        mActivity = activity;
    }

    /**
     * 设置当前模式（编辑/预览）
     * @param noteMode 当前模式（编辑/预览）
     */
    public void setEditMode(int noteMode) {
        this.mNoteMode=noteMode;
    }

    /**
     * 判断是否有录音图标
     * @return 返回录音图标标志位
     */
    public boolean isHasRecordIcon() {
        return hasRecordIcon;
    }

    /**
     * 设置是否有录音图标
     * @param hasRecordIcon 有录音图标
     */
    public void hasRecordIcon(boolean hasRecordIcon) {
        this.hasRecordIcon = hasRecordIcon;
    }

    /**
     * Returns the index of the first occurrence of the record icon string in the current text, or
     * -1 when the text does not contain it.
     */
    public int getRecordIconPosition() {
        String content=getText().toString();
        String recordFlag=getResources().getString(R.string.notepad_editor_record_icon);
        return content.indexOf(recordFlag);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // 光标位于开头时按删除键，移除当前输入框
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Both checks run independently, and the super call below still runs, so the normal
            // one-character deletion happens as well.
            if (getSelectionStart() == 0) {
                mActivity.removeChildView(this);
            }
            // 删除录音图标时取消录音
            if(getText().toString().substring(0,getSelectionStart()).endsWith(getResources().getString(R.string.notepad_editor_record_icon))){
                // Only the text left of the cursor is tested, so recording is cancelled only when
                // the icon sits immediately before the cursor, the text DEL is about to remove.
                mActivity.cancelRecording();
            }
        }
        
        // 继续向下传递
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // 编辑模式下回车时在光标处拆分为两个输入框
            if(mNoteMode==1){
                String str=getText().toString();
                // Example: text "abc def" with the cursor at 4 leaves "abc" here (trim drops the
                // space) and passes "def" for a new view at the next child index.
                int index=getSelectionStart();
                int currentTextIndex=mActivity.getChildViewIndex(this);
                // Any exception from the split is printed and swallowed, and the key event is
                // still handed to the superclass.
                try {
                    setText(str.substring(0,index).trim());
                    mActivity.addEditTextView(currentTextIndex+1, str.substring(index,str.length()).trim(), mNoteMode, "0", true,false,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 继续向下传递便于处理其他事件
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
            final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter); 
    }

    /**
     * Character offset of the last touch-down in preview mode; -1 until such a touch happens.
     */
    private int offset=-1;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(MotionEvent.ACTION_DOWN==event.getActionMasked()){
            if(mActivity.isInPreviewMode()){

                float coordiateX=event.getX();
                float coordiateY=event.getY();
                // getOffsetForPosition maps the touch point to the nearest character index, and
                // setSelection puts the cursor there before the superclass handles the event.
                offset=this.getOffsetForPosition(coordiateX, coordiateY);
                Log.i(TAG, "onTouchEvent----done!");

                Selection.setSelection(getText(),offset);
            }
        }
        return super.onTouchEvent(event);
    }

    public int getOffset(){
        return offset;
    }
    /**
     * A null connection from the superclass is passed through; otherwise the wrapper intercepts
     * deletes and newline commits.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return (connection == null) ? null : new NotePadInputConnectionWrapper(connection, true);
    }

    /**
     * 输入法InputConnectionWrapper
     * 作用：通过发送相应的keyevent实现处理相应的按键事件
     */
    final class NotePadInputConnectionWrapper extends InputConnectionWrapper {
        /**
         * 构造函数
         * @param target target
         * @param mutable mutable
         */
        public NotePadInputConnectionWrapper(final InputConnection target, final boolean mutable) {
            super(target, mutable);
        }

        /**
         * Only a delete of exactly one character before the cursor is turned into a DEL press and
         * release, so onKeyDown can react; larger or forward deletes go straight to the target.
         */
        @Override
        public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
            boolean result = true;
            if (beforeLength == 1 && afterLength == 0) {
                // 删除单个字符时转为删除按键事件
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                result = super.deleteSurroundingText(beforeLength, afterLength);
            }
            return result;
        }
        
        /**
         * Only a commit of exactly a newline becomes an ENTER press and release, which triggers
         * the split in onKeyUp; any other text, even text that contains a newline, is committed
         * normally.
         */
        @Override
        public boolean commitText(final CharSequence text, final int newCursorPosition) {
            boolean result = true;
            // 按下回车键分割当前编辑框
            if (text.equals("\n")) {
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            } else {
                result = super.commitText(text, newCursorPosition);
            }
            return result;
        }
    }
}
