/*
 * Abstract binding for the fragment_recycle layout, holding final references to the layout's
 * identified views, the included loading toast binding and the bindable RecycleViewModel. Every
 * static inflate and bind factory funnels into ViewDataBinding with R.layout.fragment_recycle,
 * which picks FragmentRecycleBindingImpl through the data binder mapper. That subclass fills the
 * fields through the protected constructor.
 */
package cn.dradaria.notepad.preset.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.expandable.ExpandableRecyclerView;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.viewmodel.RecycleViewModel;

import com.airbnb.lottie.LottieAnimationView;
import com.talletia.mifavor.widget.TextViewZTE;

public abstract class FragmentRecycleBinding extends ViewDataBinding {
  /**
   * Binding of the included loading_toast layout rather than a plain view; its rebinding and
   * lifecycle follow this binding's.
   */
  @NonNull
  public final LoadingToastBinding loadingToast;

  @NonNull
  public final LinearLayout lyRecycleEmpty;

  @NonNull
  public final ConstraintLayout lyRecycleFragment;

  @NonNull
  public final LottieAnimationView notepadEmptyImage;

  @NonNull
  public final TextViewZTE notepadEmptyText;

  @NonNull
  public final TextViewZTE notepadEmptyTextMed;

  @NonNull
  public final ExpandableRecyclerView rvRecycle;

  @NonNull
  public final TextView tvRecycleDescribe;

  /**
   * Read by getViewModel; only the subclass's setViewModel writes it.
   */
  @Bindable
  protected RecycleViewModel mViewModel;

  protected FragmentRecycleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingToastBinding loadingToast, LinearLayout lyRecycleEmpty,
      ConstraintLayout lyRecycleFragment, LottieAnimationView notepadEmptyImage,
      TextViewZTE notepadEmptyText, TextViewZTE notepadEmptyTextMed,
      ExpandableRecyclerView rvRecycle, TextView tvRecycleDescribe) {
    // _localFieldCount sizes the table of observed fields that the base class tracks; the Impl
    // passes 1, for the included loadingToast.
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingToast = loadingToast;
    this.lyRecycleEmpty = lyRecycleEmpty;
    this.lyRecycleFragment = lyRecycleFragment;
    this.notepadEmptyImage = notepadEmptyImage;
    this.notepadEmptyText = notepadEmptyText;
    this.notepadEmptyTextMed = notepadEmptyTextMed;
    this.rvRecycle = rvRecycle;
    this.tvRecycleDescribe = tvRecycleDescribe;
  }

  public abstract void setViewModel(@Nullable RecycleViewModel viewModel);

  @Nullable
  public RecycleViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentRecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the DataBindingComponent currently set as the default in DataBindingUtil, which may be
    // null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRecycleBinding>inflateInternal(inflater, R.layout.fragment_recycle, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, layout params from a container are not applied to the inflated
    // root.
    return ViewDataBinding.<FragmentRecycleBinding>inflateInternal(inflater, R.layout.fragment_recycle, null, false, component);
  }

  public static FragmentRecycleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRecycleBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_recycle layout carrying the tag
    // layout/fragment_recycle_0, otherwise the mapper throws.
    return (FragmentRecycleBinding)bind(component, view, R.layout.fragment_recycle);
  }
}
