/*
 * Shows a row of color swatches, one per integer color in the list, and marks the swatch at
 * defPosition with a check image. Tapping a swatch other than the checked one reports its color to
 * the listener, moves defPosition to the tapped item and rebinds both the old and the new item, so
 * only one check shows at a time. Tapping the swatch that is already checked does nothing.
 */
package cn.dradaria.notepad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Util;

import java.util.List;

public class LableSelectColorAdapter extends RecyclerView.Adapter<LableSelectColorAdapter.LableSelectColorViewHolder> {
    public interface OnSelectItemClickListener {
        void selectItemClick(int color);
    }

    private final List<Integer> lableColorList;
    /**
     * Index of the checked swatch; binding reads it and the click handler changes it, and
     * getDefPosition lets the caller read the final choice. A value outside the list range leaves
     * every swatch unchecked.
     */
    private int defPosition;
    private OnSelectItemClickListener onSelectItemClickListener;

    public LableSelectColorAdapter(List<Integer> lableColorList, int defPosition) {
        this.lableColorList = lableColorList;
        this.defPosition = defPosition;
    }


    @Override
    public LableSelectColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_color_select_item, parent, false);
        return new LableSelectColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LableSelectColorViewHolder holder, int position) {
        holder.iconView.setBackground(Util.getGradientDrawableByColor(lableColorList.get(position)));
        // Both branches set visibility because holders are recycled, and a reused view may still
        // show the check from an earlier item.
        if (position == defPosition) {
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnSelectItemClickListener onSelectItemClickListener) {
        this.onSelectItemClickListener = onSelectItemClickListener;
    }


    @Override
    public int getItemCount() {
        return lableColorList.size();
    }

    public class LableSelectColorViewHolder extends RecyclerView.ViewHolder {
        View iconView;
        ImageView checkImage;

        public LableSelectColorViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.notepad_create_lable_circular_icon);
            checkImage = (ImageView) itemView.findViewById(R.id.im_check);
            itemView.setOnClickListener((v) -> {
                // The listener is called before defPosition changes. Example: defPosition 2, tap
                // item 5, the listener gets the color at index 5, defPosition becomes 5, then
                // items 2 and 5 are rebound.
                if (getBindingAdapterPosition() != defPosition) {
                    if (onSelectItemClickListener != null) {
                        onSelectItemClickListener.selectItemClick(lableColorList.get(getBindingAdapterPosition()));
                    }
                    int oldPosition = defPosition;
                    defPosition = getBindingAdapterPosition();
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(defPosition);
                }
            });
        }
    }

    public int getDefPosition() {
        return defPosition;
    }
}
