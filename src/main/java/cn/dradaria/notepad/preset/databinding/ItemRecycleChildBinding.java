/*
 * Typed holder for the views of the item_recycle_child layout, plus one bindable ChildItemInfo
 * value. The static inflate and bind methods pass the layout id to ViewDataBinding, which returns
 * an instance of the implementing subclass; that subclass hands each view to this constructor.
 * Callers then read the public view fields and set the item through setChild. The shortest
 * overloads fill in DataBindingUtil's default component before delegating.
 */
package cn.dradaria.notepad.preset.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.cloud.recyclebin.ChildItemInfo;
import cn.dradaria.notepad.preset.R;

public abstract class ItemRecycleChildBinding extends ViewDataBinding {
  @NonNull
  public final TextView imageCount;

  @NonNull
  public final LinearLayout notepadAttrLayout;

  @NonNull
  public final CheckBox notepadCheckbox;

  @NonNull
  public final LinearLayout notepadCheckboxLayout;

  @NonNull
  public final TextView notepadContent;

  @NonNull
  public final ImageView notepadImageList;

  @NonNull
  public final FrameLayout notepadImgLayout;

  @NonNull
  public final ImageView notepadIsCheckList;

  @NonNull
  public final LinearLayout notepadItemContent;

  @NonNull
  public final TextView notepadLabel;

  @NonNull
  public final View notepadLableCircularIcon;

  @NonNull
  public final ImageView notepadRecord;

  @NonNull
  public final ImageView notepadRemind;

  @NonNull
  public final TextView notepadTime;

  @NonNull
  public final TextView notepadTitle;

  @NonNull
  public final ImageView notepadTop;

  /**
   * Current item. Only the implementing subclass assigns it, through setChild, and getChild
   * returns it as is, so it stays null until set.
   */
  @Bindable
  protected ChildItemInfo mChild;

  /**
   * Each view argument is stored in the field of the same name. The subclass decides which mapped
   * view goes into which parameter, so any change to the parameter order must be matched there.
   * _localFieldCount tells the base class how many observable fields it tracks.
   */
  protected ItemRecycleChildBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView imageCount, LinearLayout notepadAttrLayout, CheckBox notepadCheckbox,
      LinearLayout notepadCheckboxLayout, TextView notepadContent, ImageView notepadImageList,
      FrameLayout notepadImgLayout, ImageView notepadIsCheckList, LinearLayout notepadItemContent,
      TextView notepadLabel, View notepadLableCircularIcon, ImageView notepadRecord,
      ImageView notepadRemind, TextView notepadTime, TextView notepadTitle,
      ImageView notepadTop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageCount = imageCount;
    this.notepadAttrLayout = notepadAttrLayout;
    this.notepadCheckbox = notepadCheckbox;
    this.notepadCheckboxLayout = notepadCheckboxLayout;
    this.notepadContent = notepadContent;
    this.notepadImageList = notepadImageList;
    this.notepadImgLayout = notepadImgLayout;
    this.notepadIsCheckList = notepadIsCheckList;
    this.notepadItemContent = notepadItemContent;
    this.notepadLabel = notepadLabel;
    this.notepadLableCircularIcon = notepadLableCircularIcon;
    this.notepadRecord = notepadRecord;
    this.notepadRemind = notepadRemind;
    this.notepadTime = notepadTime;
    this.notepadTitle = notepadTitle;
    this.notepadTop = notepadTop;
  }

  /**
   * Implemented by the subclass, which decides what happens beyond storing the value into mChild.
   */
  public abstract void setChild(@Nullable ChildItemInfo child);

  @Nullable
  public ChildItemInfo getChild() {
    return mChild;
  }

  /**
   * With attachToRoot true the inflated view is added to root. With a null root nothing is
   * attached and the view gets no layout params from a parent.
   */
  @NonNull
  public static ItemRecycleChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates item_recycle_child through the generic inflateInternal. The three-argument form calls
   * this with the default component.
   */
  @Deprecated
  @NonNull
  public static ItemRecycleChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemRecycleChildBinding>inflateInternal(inflater, R.layout.item_recycle_child, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must attach the root view itself.
   */
  @NonNull
  public static ItemRecycleChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemRecycleChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemRecycleChildBinding>inflateInternal(inflater, R.layout.item_recycle_child, null, false, component);
  }

  /**
   * Wraps a view that already holds the item_recycle_child hierarchy instead of inflating a new
   * one.
   */
  public static ItemRecycleChildBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRecycleChildBinding bind(@NonNull View view, @Nullable Object component) {
    // The binding is looked up by the item_recycle_child layout id, so the cast only holds for a
    // view inflated from that layout.
    return (ItemRecycleChildBinding)bind(component, view, R.layout.item_recycle_child);
  }
}
