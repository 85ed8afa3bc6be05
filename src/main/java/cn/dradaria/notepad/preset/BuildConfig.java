package cn.dradaria.notepad.preset;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.dradaria.notepad.preset";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zteChinaBlue";
  public static final int VERSION_CODE = 1790;
  public static final String VERSION_NAME = "14.07.55.0862.2405291443";
  public static final String FLAVOR_color = "blue";
  public static final String FLAVOR_brand = "zte";
  public static final String FLAVOR_region = "china";
}
