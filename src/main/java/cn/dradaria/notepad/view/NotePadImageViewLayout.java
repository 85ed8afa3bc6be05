/*
 * Inflates the note editor's image row layout and keeps handles to its image view and cursor
 * EditText.
 */
package cn.dradaria.notepad.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.notepad.NotePadEditorActivity;
import cn.dradaria.notepad.preset.R;

public class NotePadImageViewLayout extends LinearLayout {
    public ImageView mImageView;
    public EditText mEditTextCursor;
    private Context mContext;
    public View mView;
    private NotePadEditorActivity mActivity;

    public NotePadImageViewLayout(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The layout is inflated with no parent, so the returned view is not inside this LinearLayout
     * and the caller must add it; the fields are null until this runs.
     */
    public View initView() {
        mView = inflate(mContext, R.layout.notepad_editor_imageview_layout, null);
        mImageView = (ImageView) mView.findViewById(R.id.notepad_editor_imageView_layout_imageView);
        mEditTextCursor = (EditText) mView.findViewById(R.id.notepad_editor_imageView_layout_cursor);
        return mView;
    }
}
