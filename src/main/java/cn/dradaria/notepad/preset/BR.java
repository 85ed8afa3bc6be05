/*
 * Integer ids for the bindable names, which DataBinderMapperImpl maps back to strings.
 */
package cn.dradaria.notepad.preset;

public class BR {
  public static final int _all = 0;

  public static final int child = 1;

  public static final int group = 2;

  public static final int viewModel = 3;
}
