/*
 * Concrete binding for item_recycle_child. It locates the root and sixteen id-bearing views,
 * passes them to the parent constructor, and tracks rebind requests with a dirty-flag word. No
 * view receives data here: executeBindings only clears the flags, and setChild only stores the
 * reference. Every read and write of the flags is guarded by synchronizing on the binding.
 */
package cn.dradaria.notepad.preset.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.preset.R;

public class ItemRecycleChildBindingImpl extends ItemRecycleChildBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array built by mapBindings. Slot 0 is kept for the
        // root, so the values run from 1 to 16, and the array size of 17 must be one more than the
        // highest slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.notepad_item_content, 1);
        sViewsWithIds.put(R.id.notepad_title, 2);
        sViewsWithIds.put(R.id.notepad_content, 3);
        sViewsWithIds.put(R.id.notepad_attr_layout, 4);
        sViewsWithIds.put(R.id.notepad_lable_circular_icon, 5);
        sViewsWithIds.put(R.id.notepad_label, 6);
        sViewsWithIds.put(R.id.notepad_time, 7);
        sViewsWithIds.put(R.id.notepad_isCheckList, 8);
        sViewsWithIds.put(R.id.notepad_record, 9);
        sViewsWithIds.put(R.id.notepad_remind, 10);
        sViewsWithIds.put(R.id.notepad_top, 11);
        sViewsWithIds.put(R.id.notepad_img_layout, 12);
        sViewsWithIds.put(R.id.notepad_image_list, 13);
        sViewsWithIds.put(R.id.image_count, 14);
        sViewsWithIds.put(R.id.notepad_checkbox_layout, 15);
        sViewsWithIds.put(R.id.notepad_checkbox, 16);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemRecycleChildBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root hierarchy and returns 17 views indexed by the slots
        // registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ItemRecycleChildBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing 0 as the local field count means no observable fields are watched. Each cast
        // takes the slot registered for that id, in the order the parent constructor declares its
        // parameters: for example, bindings[14] is image_count and bindings[16] is
        // notepad_checkbox.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.CheckBox) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[11]
            );
        // Slot 0 is the root LinearLayout. Clearing its tag removes the marker mapBindings used to
        // find it, and setRootTag then records this binding on the root so bind can find it later.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so hasPendingBindings reports true until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidation bit, and nothing here sets any other bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True whenever any bit is set, including right after invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted, and its object is cast to ChildItemInfo, so an object of
        // another type throws ClassCastException. Any other id leaves state untouched and returns
        // false.
        if (1 == variableId) {
            setChild((cn.dradaria.notepad.cloud.recyclebin.ChildItemInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChild(@Nullable cn.dradaria.notepad.cloud.recyclebin.ChildItemInfo Child) {
        // Only the reference changes: no dirty bit is set and no rebind is requested.
        this.mChild = Child;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass; no view is written.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
