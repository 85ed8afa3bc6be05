/*
 * The group-row counterpart of BindingChildViewHolder, returning the view's data binding without
 * adding a touch listener.
 */
package cn.dradaria.notepad.expandable;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public class BindingGroupViewHolder extends ExpandableRecyclerView.AbstractGroupViewHolder {
    public BindingGroupViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends ViewDataBinding>T getBinding(){
        return DataBindingUtil.getBinding(itemView);
    }
}
