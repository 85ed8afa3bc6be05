/*
 * Backs the list in a move dialog: every element except the last is a label row, and the last
 * element is drawn as a create button whose text is that element's title. A label row shows a
 * circular icon and its title. The row whose getmId() equals disEnabledPosition is drawn at half
 * alpha and is reported as disabled by isEnabled. Views are reused through a ViewHolder kept in
 * the view's tag.
 */
package cn.dradaria.notepad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;

import java.util.ArrayList;

public class MoveListAdapter extends BaseAdapter {
    private final ArrayList<NotesLabelData> mList;
    private final Context mContext;
    /**
     * Holds a label id compared with getmId(), not a list index. The default -1 dims no row unless
     * some label has id -1.
     */
    private int disEnabledPosition = -1;

    public MoveListAdapter(Context context, ArrayList<NotesLabelData> list) {
        mList = list;
        mContext = context;
    }

    public int getCount() {
        return mList.size();
    }


    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.move_dialog_list_item, null);
            holder.mTitleTextView = convertView.findViewById(R.id.item_title);
            holder.iconView = convertView.findViewById(R.id.notepad_lable_circular_icon);
            holder.mCreateButton = convertView.findViewById(R.id.item_create);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mList == null || mList.size() == 0) {
            return convertView;
        }
        if (position >= mList.size()) {
            return convertView;
        }
        // The last index becomes the create button. With 4 elements, positions 0 to 2 are label
        // rows and position 3 is the button.
        if (position >= mList.size() - 1) {
            holder.iconView.setVisibility(View.GONE);
            holder.mTitleTextView.setVisibility(View.GONE);
            holder.mCreateButton.setVisibility(View.VISIBLE);
            holder.mCreateButton.setText(mList.get(position).getmTitle());
            // Background and alpha are reset in both branches because a recycled view may have
            // been a dimmed label row.
            convertView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_default_light_white));
            convertView.setAlpha(1);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.mTitleTextView.setVisibility(View.VISIBLE);
            holder.mCreateButton.setVisibility(View.GONE);
            holder.mTitleTextView.setText(mList.get(position).getmTitle());
            // The icon is built from the label's title and mode, with a fixed opaque gray passed
            // as the extra color.
            holder.iconView.setBackground(Util.getGradientDrawableByColor(mList.get(position).getmTitle(),
                    mList.get(position).getMode(), Color.parseColor("#FFABABAB")));
            convertView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_default_light_transparent));
            if (mList.get(position).getmId() == disEnabledPosition) {
                convertView.setAlpha(0.5f);
            } else {
                convertView.setAlpha(1);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView mTitleTextView;
        View iconView;
        Button mCreateButton;
    }


    public void setDisEnabledPosition(int disEnabledPosition) {
        this.disEnabledPosition = disEnabledPosition;
    }

    /**
     * A ListView does not deliver clicks to a disabled item, so this keeps the dimmed row from
     * being picked. The short-circuit means mList.get runs only for label rows.
     */
    @Override
    public boolean isEnabled(int position) {
        // Label rows are checked by getmId(); the last row, the create button, is always enabled.
        return position >= mList.size() - 1 || mList.get(position).getmId() != disEnabledPosition;
    }
}
