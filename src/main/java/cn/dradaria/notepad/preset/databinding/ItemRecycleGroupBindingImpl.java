/*
 * Concrete binding for item_recycle_group that copies two strings from the current RecycleNoteData
 * into its text views. Two dirty bits drive it: setGroup sets 0x1 and invalidateAll sets 0x2.
 * executeBindings takes a snapshot of the flags and clears them under a lock. It then writes the
 * texts when either bit is present, and sets the visibility only on full invalidation.
 */
package cn.dradaria.notepad.preset.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.dradaria.notepad.bean.RecycleNoteData;

public class ItemRecycleGroupBindingImpl extends ItemRecycleGroupBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, mapBindings finds the three views only through their binding tags: slot
        // 0 is the root, and slots 1 and 2 are the text views.
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemRecycleGroupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemRecycleGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Each view located by tag has that tag cleared once mapping is done.
        this.tvDeletedate.setTag(null);
        this.tvRemaining.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setGroup((RecycleNoteData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGroup(@Nullable RecycleNoteData Group) {
        this.mGroup = Group;
        synchronized(this) {
            // Setting bit 0x1 before the rebind request makes the next pass rewrite both texts.
            // notifyPropertyChanged(2) informs any listeners registered for that property id.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and reset happen inside the lock, so a setGroup arriving after this
            // point leaves its bit for the next pass rather than having it cleared here.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RecycleNoteData group = mGroup;
        String groupRemainingDates = null;
        String groupDeleteDateName = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null group leaves both strings null, so both text views are given null text
                // instead of keeping older text.
                if (group != null) {
                    groupRemainingDates = group.getRemainingDates();
                    groupDeleteDateName = group.getDeleteDateName();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // The two string literals compared are identical, so the result is always true and 0x8
            // is added. No later check reads 0x4 or 0x8.
            dirtyFlags |= TextUtils.equals("zte", "zte") ? 0x8L : 0x4L;
        }
        // Runs for either bit. For example, setGroup alone gives flags 0x1, so the texts update
        // but the visibility line below is skipped.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tvDeletedate, groupDeleteDateName);
            TextViewBindingAdapter.setText(this.tvRemaining, groupRemainingDates);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // This is the same constant comparison, so the remaining view is always made VISIBLE,
            // on the construction pass and after each invalidateAll.
            this.tvRemaining.setVisibility(TextUtils.equals("zte", "zte") ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * All bits are set until the constructor's invalidateAll narrows the flags to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
