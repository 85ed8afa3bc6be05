/*
 * Abstract binding for the fragment_recycle_details layout, exposing its identified views and the
 * included loading toast binding as final fields. It declares no bindable variables, so it gives
 * typed access to seventeen views and one included binding. The inflate and bind factories resolve
 * R.layout.fragment_recycle_details through ViewDataBinding. FragmentRecycleDetailsBindingImpl
 * supplies the views through the protected constructor.
 */
package cn.dradaria.notepad.preset.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.view.ChildNoTouchLayout;

public abstract class FragmentRecycleDetailsBinding extends ViewDataBinding {
  @NonNull
  public final TextView labelName;

  /**
   * Included layout binding; the Impl registers it as a contained binding so it rebinds together
   * with this one.
   */
  @NonNull
  public final LoadingToastBinding loadingToast;

  @NonNull
  public final TextView noteModifyTime;

  @NonNull
  public final LinearLayout notepadEditorBodyLayout;

  @NonNull
  public final LinearLayout notepadEditorBottomBodyLayout;

  @NonNull
  public final LinearLayout notepadEditorContentbody;

  /**
   * Typed only as View, so callers get no widget-specific API without casting.
   */
  @NonNull
  public final View notepadEditorDataLoadingLayout;

  @NonNull
  public final LinearLayout notepadEditorRemind;

  @NonNull
  public final ImageView notepadEditorRemindClock;

  @NonNull
  public final TextView notepadEditorRemindDate;

  @NonNull
  public final TextView notepadEditorRemindTime;

  /**
   * In the Impl this view comes from binding slot 1 rather than from the id table.
   */
  @NonNull
  public final RelativeLayout notepadEditorRootView;

  @NonNull
  public final LinearLayout notepadEditorTopBodyLayout;

  @NonNull
  public final LinearLayout notepadPreviewEditorBottom;

  /**
   * recycleDeletedLayout and recycleRestoreLayout share a type; the Impl fills them from slots 11
   * and 10, which only the argument order tells apart.
   */
  @NonNull
  public final ChildNoTouchLayout recycleDeletedLayout;

  @NonNull
  public final ChildNoTouchLayout recycleRestoreLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView title;

  protected FragmentRecycleDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView labelName, LoadingToastBinding loadingToast,
      TextView noteModifyTime, LinearLayout notepadEditorBodyLayout,
      LinearLayout notepadEditorBottomBodyLayout, LinearLayout notepadEditorContentbody,
      View notepadEditorDataLoadingLayout, LinearLayout notepadEditorRemind,
      ImageView notepadEditorRemindClock, TextView notepadEditorRemindDate,
      TextView notepadEditorRemindTime, RelativeLayout notepadEditorRootView,
      LinearLayout notepadEditorTopBodyLayout, LinearLayout notepadPreviewEditorBottom,
      ChildNoTouchLayout recycleDeletedLayout, ChildNoTouchLayout recycleRestoreLayout,
      ScrollView scrollView, TextView title) {
    // Arguments arrive in alphabetical field order, not slot order; any mismatch between this list
    // and the Impl's casts would bind views to the wrong fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.labelName = labelName;
    this.loadingToast = loadingToast;
    this.noteModifyTime = noteModifyTime;
    this.notepadEditorBodyLayout = notepadEditorBodyLayout;
    this.notepadEditorBottomBodyLayout = notepadEditorBottomBodyLayout;
    this.notepadEditorContentbody = notepadEditorContentbody;
    this.notepadEditorDataLoadingLayout = notepadEditorDataLoadingLayout;
    this.notepadEditorRemind = notepadEditorRemind;
    this.notepadEditorRemindClock = notepadEditorRemindClock;
    this.notepadEditorRemindDate = notepadEditorRemindDate;
    this.notepadEditorRemindTime = notepadEditorRemindTime;
    this.notepadEditorRootView = notepadEditorRootView;
    this.notepadEditorTopBodyLayout = notepadEditorTopBodyLayout;
    this.notepadPreviewEditorBottom = notepadPreviewEditorBottom;
    this.recycleDeletedLayout = recycleDeletedLayout;
    this.recycleRestoreLayout = recycleRestoreLayout;
    this.scrollView = scrollView;
    this.title = title;
  }

  @NonNull
  public static FragmentRecycleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default DataBindingComponent from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRecycleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_recycle_details and returns the binding built for its root.
    return ViewDataBinding.<FragmentRecycleDetailsBinding>inflateInternal(inflater, R.layout.fragment_recycle_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRecycleDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRecycleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent and not attached; the caller adds the root view itself.
    return ViewDataBinding.<FragmentRecycleDetailsBinding>inflateInternal(inflater, R.layout.fragment_recycle_details, null, false, component);
  }

  public static FragmentRecycleDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRecycleDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // Fails unless the view is the root of this layout and tagged
    // layout/fragment_recycle_details_0, as checked by the data binder mapper.
    return (FragmentRecycleDetailsBinding)bind(component, view, R.layout.fragment_recycle_details);
  }
}
