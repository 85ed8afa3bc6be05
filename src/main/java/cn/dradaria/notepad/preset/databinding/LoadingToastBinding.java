/*
 * Typed holder for the loading_toast layout, with four view fields and no bindable variable, so it
 * only gives access to views. The inflate and bind overloads pass the layout id to ViewDataBinding
 * and return the implementing subclass. The shorter overloads supply DataBindingUtil's default
 * component.
 */
package cn.dradaria.notepad.preset.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.preset.R;

public abstract class LoadingToastBinding extends ViewDataBinding {
  @NonNull
  public final View loading;

  @NonNull
  public final LinearLayout lyRecycleLoading;

  @NonNull
  public final TextView message;

  @NonNull
  public final View space;

  /**
   * loading and space are held as plain View, so callers who need a specific widget type must cast
   * them. The subclass passes the layout root as lyRecycleLoading.
   */
  protected LoadingToastBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View loading, LinearLayout lyRecycleLoading, TextView message, View space) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loading = loading;
    this.lyRecycleLoading = lyRecycleLoading;
    this.message = message;
    this.space = space;
  }

  @NonNull
  public static LoadingToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LoadingToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LoadingToastBinding>inflateInternal(inflater, R.layout.loading_toast, root, attachToRoot, component);
  }

  @NonNull
  public static LoadingToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LoadingToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the result is not attached anywhere.
    return ViewDataBinding.<LoadingToastBinding>inflateInternal(inflater, R.layout.loading_toast, null, false, component);
  }

  public static LoadingToastBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoadingToastBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding, so only a view inflated from loading_toast yields this
    // type.
    return (LoadingToastBinding)bind(component, view, R.layout.loading_toast);
  }
}
