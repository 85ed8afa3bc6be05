/*
 * Typed holder for the item_recycle_group layout. It has two text views, which the implementing
 * subclass fills from the group's delete-date name and remaining-dates strings, plus one bindable
 * RecycleNoteData. The static inflate and bind overloads pass the layout id to ViewDataBinding,
 * which returns the implementing subclass. The shorter overloads supply DataBindingUtil's default
 * component.
 */
package cn.dradaria.notepad.preset.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.bean.RecycleNoteData;
import cn.dradaria.notepad.preset.R;

public abstract class ItemRecycleGroupBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvDeletedate;

  @NonNull
  public final TextView tvRemaining;

  /**
   * Null until setGroup runs. The subclass reads it when it refreshes the two text views.
   */
  @Bindable
  protected RecycleNoteData mGroup;

  /**
   * The subclass supplies the views in this order: the delete-date view first, then the remaining
   * view.
   */
  protected ItemRecycleGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvDeletedate, TextView tvRemaining) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDeletedate = tvDeletedate;
    this.tvRemaining = tvRemaining;
  }

  /**
   * Besides storing the value, the implementation marks the binding dirty and schedules a refresh.
   */
  public abstract void setGroup(@Nullable RecycleNoteData group);

  @Nullable
  public RecycleNoteData getGroup() {
    return mGroup;
  }

  @NonNull
  public static ItemRecycleGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemRecycleGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemRecycleGroupBinding>inflateInternal(inflater, R.layout.item_recycle_group, root, attachToRoot, component);
  }

  @NonNull
  public static ItemRecycleGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemRecycleGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller adds the root view itself.
    return ViewDataBinding.<ItemRecycleGroupBinding>inflateInternal(inflater, R.layout.item_recycle_group, null, false, component);
  }

  public static ItemRecycleGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRecycleGroupBinding bind(@NonNull View view, @Nullable Object component) {
    // The binding is looked up by layout id, so the cast only holds for a view inflated from
    // item_recycle_group.
    return (ItemRecycleGroupBinding)bind(component, view, R.layout.item_recycle_group);
  }
}
