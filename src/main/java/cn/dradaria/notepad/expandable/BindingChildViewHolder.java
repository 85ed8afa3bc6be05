/*
 * View holder for expandable child rows that returns the data binding attached to its item view
 * and installs a ClickScaleAnimHelperListener as the touch listener.
 */
package cn.dradaria.notepad.expandable;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talletia.mifavor.utils.ClickScaleAnimHelperListener;

public class BindingChildViewHolder extends ExpandableRecyclerView.AbstractChildViewHolder {
    public BindingChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnTouchListener(new ClickScaleAnimHelperListener(itemView, true));
    }
    /**
     * T is chosen by the caller, so a wrong type fails with ClassCastException where it is used;
     * the result is null if the view has no binding.
     */
    public <T extends ViewDataBinding>T getBinding(){
        return DataBindingUtil.getBinding(itemView);
    }
}
