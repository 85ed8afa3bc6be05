/*
 * Drives the label edit list, where each row shows a colored icon, a title and a count, with
 * multi-select support. In multi-select mode each row hides its count and animates in a checkbox;
 * leaving the mode animates the checkbox out and brings the count back. Selection is a set of
 * adapter positions, not label ids, changed by toggleSelection, select, selectRange and selectAll.
 * Clicks and long clicks are passed to ItemClickListener. setLongClickItem starts a staggered
 * animation that spreads outward from the long-clicked row. setMultiOptMode only sets a flag, so
 * the visual switch happens on the next bind.
 */
package cn.dradaria.notepad.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.NotesLabelData;
import cn.dradaria.notepad.utils.Util;

import com.talletia.mifavor.utils.ClickScaleAnimHelperListener;

import java.util.ArrayList;
import java.util.HashSet;

public class NotePadLabelEditListAdapter extends RecyclerView.Adapter<NotePadLabelEditListAdapter.ViewHolder> {
    private final ArrayList<NotesLabelData> mNoteList;
    /**
     * Holds positions. If rows are inserted or removed, the stored numbers then point at different
     * labels.
     */
    private final HashSet<Integer> mSelected;
    private final Context mContext;
    private ItemClickListener mClickListener;
    private boolean isMultiOptMode;
    /**
     * -1 means no long-click animation. While it is 0 or more, every bind replays the staggered
     * animation.
     */
    private int mLongClickItem = -1;

    public NotePadLabelEditListAdapter(Context context, ArrayList<NotesLabelData> noteList) {
        mContext = context;
        mNoteList = noteList;
        mSelected = new HashSet<>();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.notepad_label_edit_item, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.lableIcon.setBackground(Util.getGradientDrawableByColor(mNoteList.get(position).getmTitle(),
                mNoteList.get(position).getMode(), Color.parseColor("#FFABABAB")));
        holder.mLabelTitle.setText(mNoteList.get(position).getmTitle());
        holder.mLabelNumber.setText(String.valueOf(mNoteList.get(position).getmCount()));
        // The row's position and checkbox are stored as tags on itemView.
        holder.itemView.setTag(R.id.tag_position, position);
        holder.itemView.setTag(R.id.tag_check_box, holder.mCheckBox);
        // The checked state is set from the set on every bind, so a recycled holder does not carry
        // a stale check.
        holder.mCheckBox.setChecked(mSelected.contains(position));
        if (isMultiOptMode) {
            holder.mLabelNumber.setVisibility(View.GONE);
            // Checking the current visibility makes the show animation run only on the change from
            // hidden to shown, not on every rebind in the mode.
            if (holder.mCheckBox.getVisibility() == View.GONE) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                Animation showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                holder.mCheckBox.startAnimation(showAnimation);
            }
        } else {
            if (holder.mCheckBox.getVisibility() == View.VISIBLE) {
                Animation hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_hide_animation);
                holder.mCheckBox.startAnimation(hideAnimation);
                // The checkbox is hidden as its hide animation starts. The count comes back only
                // in onAnimationEnd, so the two do not overlap.
                holder.mCheckBox.setVisibility(View.GONE);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        holder.mLabelNumber.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                holder.mLabelNumber.setVisibility(View.VISIBLE);
            }
        }
        if (mLongClickItem >= 0) {
            // delay grows with distance from the long-clicked item
            long longClickDelay = (long) (Math.abs(position - mLongClickItem) * 68L / 3.9);
            AnimatorSet longClickAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                    R.anim.list_item_long_click_animation);
            longClickAnimatorSet.setStartDelay(longClickDelay);
            longClickAnimatorSet.setTarget(holder.itemView);
            longClickAnimatorSet.start();

            Animation showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
            // The checkbox appears 100 ms after its row's animation starts, for example 152 ms at
            // a distance of 3.
            showAnimation.setStartOffset(longClickDelay + 100L);
            holder.mCheckBox.startAnimation(showAnimation);
        }
    }


    /**
     * Only a value of 0 or more triggers a full rebind. A negative value stops the replays without
     * refreshing the rows.
     */
    public void setLongClickItem(int position) {
        mLongClickItem = position;
        if (mLongClickItem >= 0) {
            notifyDataSetChanged();
        }
    }

    public int getItemCount() {
        return mNoteList == null ? 0 : mNoteList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mLabelTitle;
        private final TextView mLabelNumber;
        private final CheckBox mCheckBox;
        private final View lableIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            mLabelTitle = (TextView) itemView.findViewById(R.id.notepad_label_title);
            mLabelNumber = (TextView) itemView.findViewById(R.id.notepad_label_number);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.notepad_label_checkbox);
            lableIcon = itemView.findViewById(R.id.notepad_lable_circular_icon);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(new ClickScaleAnimHelperListener(itemView, true));
        }

        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getBindingAdapterPosition());
            }
        }

        /**
         * Returning true consumes the long press, so no click follows it even when no listener is
         * set.
         */
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                return mClickListener.onItemLongClick(view, getBindingAdapterPosition());
            }
            return true;
        }
    }

    public void toggleSelection(int pos) {
        if (mSelected.contains(pos)) {
            // HashSet has no remove-by-index, so the int is boxed and removed as a value.
            mSelected.remove(pos);
        } else {
            mSelected.add(pos);
        }
        notifyItemChanged(pos);
    }

    public void select(int pos, boolean checked) {
        if (checked) {
            mSelected.add(pos);
        } else {
            mSelected.remove(pos);
        }
        notifyItemChanged(pos);
    }

    /**
     * Both ends are inclusive. start 2 and end 5 change positions 2, 3, 4 and 5, then notify 4
     * items from 2.
     */
    public void selectRange(int start, int end, boolean checked) {
        for (int selectpos = start; selectpos <= end; ++selectpos) {
            if (checked) {
                mSelected.add(selectpos);
            } else {
                mSelected.remove(selectpos);
            }
        }
        notifyItemRangeChanged(start, end - start + 1);
    }

    public void deselectAll() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike deselectAll, this does not notify, so checked boxes stay visible until the rows are
     * rebound.
     */
    public void clearSelected() {
        mSelected.clear();
    }

    public void selectAll() {
        for (int i = 0; i < mNoteList.size(); i++) {
            mSelected.add(i);
        }
        notifyDataSetChanged();
    }

    public int getCountSelected() {
        return mSelected.size();
    }

    /**
     * Returns the live set, not a copy, so callers see later changes, and their own changes alter
     * the adapter's selection.
     */
    public HashSet<Integer> getSelection() {
        return mSelected;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * No notify here, so rows switch between checkbox and count only when they are next bound.
     */
    public void setMultiOptMode(boolean multiOptMode) {
        isMultiOptMode = multiOptMode;
    }
}
