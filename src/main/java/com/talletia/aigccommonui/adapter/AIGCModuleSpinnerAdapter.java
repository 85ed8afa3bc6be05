/*
 * ArrayAdapter for a spinner that gives its drop-down rows rounded-corner backgrounds chosen by
 * row position, so the open list draws as one rounded panel. The constructors pass straight
 * through to ArrayAdapter. getDropDownView is the only change, and it sets the background again
 * each time a row is built or recycled, so a reused row never keeps the corners of its earlier
 * position.
 */
package com.talletia.aigccommonui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talletia.aigccommonui.R;

import java.util.List;

public class AIGCModuleSpinnerAdapter<T> extends ArrayAdapter<T> {
    public AIGCModuleSpinnerAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public AIGCModuleSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public AIGCModuleSpinnerAdapter(@NonNull Context context, int resource, @NonNull T[] objects) {
        super(context, resource, objects);
    }

    public AIGCModuleSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AIGCModuleSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, objects);
    }

    public AIGCModuleSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }


    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The superclass inflates or reuses the row and fills in its text; only the background is
        // changed here.
        View view = super.getDropDownView(position, convertView, parent);
        if (view != null && getCount() > 0) {
            // With one row it gets all four corners rounded; with three rows, position 0 gets the
            // top piece, 1 the middle piece and 2 the bottom piece; with two rows there is no
            // middle, only top then bottom.
            if (getCount() == 1) {
                // 只有一个条目，全部设置为item_bg_all
                view.setBackgroundResource(R.drawable.popupwindow_list_item_bg_all_corner);
            } else {
                // 多个条目，根据位置设置相应的背景资源
                if (position == 0) {
                    // 第一个条目的背景资源为item_bg_top
                    view.setBackgroundResource(R.drawable.popupwindow_list_item_bg_top_corner);
                } else if (position == getCount() - 1) {
                    // 最后一个条目的背景资源为item_bg_bottom
                    view.setBackgroundResource(R.drawable.popupwindow_list_item_bg_bottom_corner);
                } else {
                    // 中间条目的背景资源为item_bg
                    view.setBackgroundResource(R.drawable.popupwindow_list_item_bg);
                }
            }
        }
        // Returned even when the count is 0, in which case the background is left as the
        // superclass set it.
        return view;
    }

}
