/*
 * Concrete binding for fragment_recycle that maps the inflated view tree into fields and runs its
 * one binding expression, the visibility of tvRecycleDescribe. The constructor collects the views
 * into a nine-slot array, hands them to the abstract parent and registers the included loading
 * toast. It then calls invalidateAll so the first executeBindings pass applies everything.
 * mDirtyFlags is read and written only inside synchronized(this) blocks.
 */
package cn.dradaria.notepad.preset.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.preset.BR;
import cn.dradaria.notepad.preset.R;

public class FragmentRecycleBindingImpl extends FragmentRecycleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nine slots: 0 is the FrameLayout root, 1 is tvRecycleDescribe, 2 is the included
        // loading_toast, and 3 to 8 are the views listed by id below.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new String[] {"loading_toast"},
            new int[] {2},
            new int[] {R.layout.loading_toast});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ly_recycle_fragment, 3);
        sViewsWithIds.put(R.id.rv_recycle, 4);
        sViewsWithIds.put(R.id.ly_recycle_empty, 5);
        sViewsWithIds.put(R.id.notepad_empty_image, 6);
        sViewsWithIds.put(R.id.notepad_empty_text_med, 7);
        sViewsWithIds.put(R.id.notepad_empty_text, 8);
    }
    // views
    private final android.widget.FrameLayout mboundView0;

    public FragmentRecycleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentRecycleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: observed field 0 is the included loadingToast, as
        // onFieldChange expects.
        super(bindingComponent, root, 1
            , (cn.dradaria.notepad.preset.databinding.LoadingToastBinding) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.airbnb.lottie.LottieAnimationView) bindings[6]
            , (com.talletia.mifavor.widget.TextViewZTE) bindings[8]
            , (com.talletia.mifavor.widget.TextViewZTE) bindings[7]
            , (cn.dradaria.notepad.expandable.ExpandableRecyclerView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        setContainedBinding(this.loadingToast);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Tags are cleared once the references are stored, so the binding markers do not remain on
        // the views.
        this.mboundView0.setTag(null);
        this.tvRecycleDescribe.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the flag that forces every expression to be evaluated again on the next
                // pass.
                mDirtyFlags = 0x4L;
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
        if (loadingToast.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            // Any other id returns false, which tells the caller this layout does not declare it.
            setViewModel((cn.dradaria.notepad.viewmodel.RecycleViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable cn.dradaria.notepad.viewmodel.RecycleViewModel ViewModel) {
        // Only the field is assigned; no dirty bit is set and no expression reads the view model,
        // so no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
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
        // Only a whole-object change of the included binding marks flag 0x1; any specific field id
        // is ignored and returns false.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and reset inside the lock, so changes that arrive during this pass
            // are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isZteBrand = false;

        if ((dirtyFlags & 0x4L) != 0) {
            // Both arguments are the same constant, so this is always true; for example, after
            // invalidateAll dirtyFlags goes from 0x4 to 0x14 and the view is made VISIBLE.
            isZteBrand = TextUtils.equals("zte", "zte");
            if(isZteBrand) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.tvRecycleDescribe.setVisibility(isZteBrand ? View.VISIBLE : View.GONE);
        }
        // The included toast binding runs last, after this layout's own views.
        executeBindingsOn(loadingToast);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loadingToast
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): TextUtils.equals("zte", "zte") ? View.VISIBLE : View.GONE
        flag 4 (0x10L): TextUtils.equals("zte", "zte") ? View.VISIBLE : View.GONE
    flag mapping end*/
}
