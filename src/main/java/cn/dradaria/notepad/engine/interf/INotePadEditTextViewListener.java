/*
 * Callbacks an edit-text view uses to add or remove views in its container and to share key state
 * with it. The defaults do nothing or return false or 0, so a host that does not override them
 * reports no preview, no pending delete and no ignored enter key.
 */
package cn.dradaria.notepad.engine.interf;

import android.view.View;

/**
 * 接受editText更新视图的监听器接口
 */
public interface INotePadEditTextViewListener {

    void addEditTextView(int position, String str, int type, String filePath, boolean needShowFoucs, boolean needFloatWnd, boolean isMoveEdit);

    default boolean isInPreviewMode(){
        return false;
    }

    void removeChildView(View view);

    int getChildViewIndex(View view);

    default  void updateNumberModeView(){}
    default  void setKeyCodeDel(boolean delete){}
    default  boolean isKeyCodeDel(){ return  false;}
    default void setIgnoreEnterKey(int ignoreEnterKey){}
    default int getIgnoreEnterKey(){ return  0;}
    default void updateFocusPopupWindow(){}

    default void cancelRecording(){}



}
