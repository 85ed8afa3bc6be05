/*
 * Resolves layout resource ids and view tags to this module's generated binding classes, and turns
 * bindable ids back into names. A layout id is first narrowed to a small local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then checks the root view's tag against the expected
 * string before it builds the binding. getLayoutId works the other way, from tag string to layout
 * id, through InnerLayoutIdLookup. The two nested lookup classes fill their tables in static
 * initializers when first used.
 */
package cn.dradaria.notepad.preset;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.dradaria.notepad.preset.databinding.FragmentRecycleBindingImpl;
import cn.dradaria.notepad.preset.databinding.FragmentRecycleDetailsBindingImpl;
import cn.dradaria.notepad.preset.databinding.ItemRecycleChildBindingImpl;
import cn.dradaria.notepad.preset.databinding.ItemRecycleGroupBindingImpl;
import cn.dradaria.notepad.preset.databinding.LoadingToastBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTRECYCLE = 1;

  private static final int LAYOUT_FRAGMENTRECYCLEDETAILS = 2;

  private static final int LAYOUT_ITEMRECYCLECHILD = 3;

  private static final int LAYOUT_ITEMRECYCLEGROUP = 4;

  private static final int LAYOUT_LOADINGTOAST = 5;

  /**
   * Keys are R.layout ids and values are the LAYOUT_ constants 1 to 5; an absent key reads back as
   * 0, which getDataBinder treats as no match.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.dradaria.notepad.preset.R.layout.fragment_recycle, LAYOUT_FRAGMENTRECYCLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.dradaria.notepad.preset.R.layout.fragment_recycle_details, LAYOUT_FRAGMENTRECYCLEDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.dradaria.notepad.preset.R.layout.item_recycle_child, LAYOUT_ITEMRECYCLECHILD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.dradaria.notepad.preset.R.layout.item_recycle_group, LAYOUT_ITEMRECYCLEGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.dradaria.notepad.preset.R.layout.loading_toast, LAYOUT_LOADINGTOAST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag names its layout variant; without a tag the view cannot be matched, so
      // a missing tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTRECYCLE: {
          // Only the _0 variant tag is accepted; for example, a fragment_recycle layout id with
          // tag layout/loading_toast_0 throws instead of building the wrong class.
          if ("layout/fragment_recycle_0".equals(tag)) {
            return new FragmentRecycleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recycle is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRECYCLEDETAILS: {
          if ("layout/fragment_recycle_details_0".equals(tag)) {
            return new FragmentRecycleDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recycle_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECYCLECHILD: {
          if ("layout/item_recycle_child_0".equals(tag)) {
            return new ItemRecycleChildBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recycle_child is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECYCLEGROUP: {
          if ("layout/item_recycle_group_0".equals(tag)) {
            return new ItemRecycleGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recycle_group is invalid. Received: " + tag);
        }
        case  LAYOUT_LOADINGTOAST: {
          if ("layout/loading_toast_0".equals(tag)) {
            return new LoadingToastBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for loading_toast is invalid. Received: " + tag);
        }
      }
    }
    // A null result means the id is not one of this module's five layouts.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // On the multi-root path an empty array has no first view whose tag could be read, hence the
    // early null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; no case here builds a binding, so a tagged array
      // still ends in null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Example: layout/item_recycle_group_0 gives R.layout.item_recycle_group; an unknown or null
    // tag gives 0, the same no-match value the SparseIntArray lookups use.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for ids outside 0 to 3, as SparseArray.get does for absent keys.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The data binding library's base adapters mapper is listed as a dependency, so its bindings
    // are resolved alongside these.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "child");
      sKeys.put(2, "group");
      sKeys.put(3, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/fragment_recycle_0", cn.dradaria.notepad.preset.R.layout.fragment_recycle);
      sKeys.put("layout/fragment_recycle_details_0", cn.dradaria.notepad.preset.R.layout.fragment_recycle_details);
      sKeys.put("layout/item_recycle_child_0", cn.dradaria.notepad.preset.R.layout.item_recycle_child);
      sKeys.put("layout/item_recycle_group_0", cn.dradaria.notepad.preset.R.layout.item_recycle_group);
      sKeys.put("layout/loading_toast_0", cn.dradaria.notepad.preset.R.layout.loading_toast);
    }
  }
}
