/*
 * Contract through which an edit-text layout queries its host about keyboard, focus, child index
 * and text, and asks it to save or show the keyboard. The edit-change, number-mode and preview
 * hooks have empty defaults, so implementers override only what they need.
 */
package cn.dradaria.notepad.engine.interf;

import android.view.View;

import cn.dradaria.notepad.FallBackViewFunction.RedoAndUndoHelper;

/**
 * 接受NotePadEditTextLayout的回调接口
 */
public interface INotePadEditTextLayoutListener {

    boolean isSoftKeyBoardShow();

    int getChildViewIndex(View view);

    View getFoucusView();

    int getTextTotal();

    String getNotesText();

    void needSaveNote();

    void showKeyBorad();

    default void onEditValueChange(RedoAndUndoHelper.CallbackType type, int start,int before,int add, int index){}

    default void updateNumberModeView(){}

    default void setPreviewMode(boolean show, int layoutIndex){}

}
