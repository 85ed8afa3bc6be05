/*
 * Concrete binding for fragment_recycle_details that maps the inflated tree into typed fields;
 * otherwise it only forwards work to the included loading toast binding. The constructor fills a
 * nineteen-slot array through mapBindings and passes the slots to the parent in field order. It
 * then registers the toast as a contained binding and invalidates, which schedules a first pass.
 * This layout has no expressions of its own, so executeBindings just clears the flags and runs the
 * toast's bindings. Lifecycle and pending-state checks are forwarded to the toast the same way.
 */
package cn.dradaria.notepad.preset.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.preset.BR;
import cn.dradaria.notepad.preset.R;

public class FragmentRecycleDetailsBindingImpl extends FragmentRecycleDetailsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nineteen slots: 0 is the FrameLayout root, 1 is notepadEditorRootView, 3 is the included
        // loading_toast, and 2 and 4 to 18 are the views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(0, 
            new String[] {"loading_toast"},
            new int[] {3},
            new int[] {R.layout.loading_toast});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.notepad_editor_data_loading_layout, 2);
        sViewsWithIds.put(R.id.notepad_editor_top_body_layout, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.label_name, 6);
        sViewsWithIds.put(R.id.note_modify_time, 7);
        sViewsWithIds.put(R.id.notepad_editor_bottom_body_layout, 8);
        sViewsWithIds.put(R.id.notepad_preview_editor_bottom, 9);
        sViewsWithIds.put(R.id.recycle_restore_layout, 10);
        sViewsWithIds.put(R.id.recycle_deleted_layout, 11);
        sViewsWithIds.put(R.id.notepad_editor_contentbody, 12);
        sViewsWithIds.put(R.id.scroll_view, 13);
        sViewsWithIds.put(R.id.notepad_editor_remind, 14);
        sViewsWithIds.put(R.id.notepad_editor_remind_clock, 15);
        sViewsWithIds.put(R.id.notepad_editor_remind_date, 16);
        sViewsWithIds.put(R.id.notepad_editor_remind_time, 17);
        sViewsWithIds.put(R.id.notepad_editor_body_layout, 18);
    }
    // views
    private final android.widget.FrameLayout mboundView0;

    public FragmentRecycleDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentRecycleDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observed field 0 for the included loadingToast.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[6]
            , (cn.dradaria.notepad.preset.databinding.LoadingToastBinding) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[12]
            , (android.view.View) bindings[2]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[9]
            , (cn.dradaria.notepad.view.ChildNoTouchLayout) bindings[11]
            , (cn.dradaria.notepad.view.ChildNoTouchLayout) bindings[10]
            , (android.widget.ScrollView) bindings[13]
            , (android.widget.TextView) bindings[5]
            );
        setContainedBinding(this.loadingToast);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 1 is absent from the id table; its tag is cleared here, as is the root's, once both
        // references are stored.
        this.notepadEditorRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the force-all flag; nothing in this layout reads it, but a non-zero value
                // keeps hasPendingBindings true until the next executeBindings.
                mDirtyFlags = 0x2L;
        }
        loadingToast.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included toast also counts, so a caller waiting on this binding
        // waits for both.
        if (loadingToast.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Stores nothing and returns true for every variable id.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The toast gets the same lifecycle owner, so any lifecycle-aware observation in it
        // follows the same owner.
        loadingToast.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoadingToast((cn.dradaria.notepad.preset.databinding.LoadingToastBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoadingToast(cn.dradaria.notepad.preset.databinding.LoadingToastBinding LoadingToast, int fieldId) {
        // Only a whole-object change marks 0x1; other field ids return false and leave the flags
        // unchanged.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared without being read, since no expression depends on them.
            mDirtyFlags = 0;
        }
        executeBindingsOn(loadingToast);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loadingToast
        flag 1 (0x2L): null
    flag mapping end*/
}
