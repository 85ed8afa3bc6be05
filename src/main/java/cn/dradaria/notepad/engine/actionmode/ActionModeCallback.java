/*
 * Adapts ActionMode.Callback to IActionModeStateListener. When a mode is created it clears the
 * menu and installs a custom title view holding a select-all toggle and a selected-count label. It
 * then lets the listener fill the menu. Item clicks, prepare and destroy are forwarded to the
 * listener unchanged. The setters that update the custom view need onCreateActionMode to have run
 * first, because the views are only created there.
 */
package cn.dradaria.notepad.engine.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.commonui.androidx.appcompat.view.ActionMode;
import cn.dradaria.notepad.preset.R;

/**
 * action模式的回调
 */
public class ActionModeCallback implements ActionMode.Callback {


    private View mCustomModeView;//自定义视图
    private TextView mSelectedAllText;//全选或取消
    private TextView mSelectedNumText;//选中条目数
    private String mSumDefault;
    private Context mContext;
    private IActionModeStateListener mListener;


    public ActionModeCallback(Context context, IActionModeStateListener listener) {
        this.mContext = context;
        this.mListener = listener;
        mSumDefault =context.getString(R.string.notepad_choose_multi_note);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Cleared before the listener adds items, so a recreated mode does not keep entries left
        // over from an earlier menu.
        menu.clear();
        setCustomView(mode);
        if (mListener != null) {
            mListener.onCreateActionMode(menu);
        }
        return true;
    }


    /**
     *  设置自定义弹出动作栏视图
     */
    private void  setCustomView(ActionMode mode){
        // A fresh view is inflated for every mode, so both TextView fields always point at the
        // latest mode's title view.
        mCustomModeView= View.inflate(mContext, R.layout.notepad_list_select, null);

        mSelectedAllText = (TextView) mCustomModeView.findViewById(R.id.all_choose);
        // A tap only asks the listener to toggle; the listener decides the new selection and must
        // update the label through the two setters below.
        mSelectedAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAllOrNone();
            }
        });
       mSelectedNumText = (TextView) mCustomModeView.findViewById(R.id.select_mun);
        mode.setCustomView(mCustomModeView);
    }

    /**
     *  设置选中文本的数量
     * @param count
     */
    public void setSelectedNumText(int count){
        // The count fills the format argument of the same string resource; for example, a count of
        // 3 produces that text with 3 substituted. Calling this before onCreateActionMode throws
        // NullPointerException.
        mSelectedNumText.setText(mContext.getString(R.string.notepad_choose_multi_note,count));
    }

    /**
     * 取消选中所有
     */
    public void setSelectedAllText() {
        mSelectedAllText.setText(R.string.select_no);
    }

    /**
     * 选中所有
     */
    public void setSelectedNotAllText() {
        mSelectedAllText.setText(R.string.select_all);
    }

    private void selectAllOrNone() {
        if(mListener != null) {
            mListener.selectAllOrNone();
        }
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mListener != null) {
            mListener.onActionItemClicked(item);
        }
        // Reports the click as handled even when no listener is set.
        return true;
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {

        if (mListener != null) {
            mListener.onDestroyActionMode();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (mListener != null) {
            mListener.onPrepareActionMode();
        }
        // Returning false tells ActionMode the menu was not changed, whatever the listener did.
        return false;
    }


}
