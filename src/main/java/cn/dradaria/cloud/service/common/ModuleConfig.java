/*
 * Describes one module as a ComponentInfo. The inherited fields come from the component whose
 * label and description resources back the module, while the module's own package, class, action,
 * resource ids and metadata are copied from its declared component. The create methods resolve
 * that resource component through PackageManager, and ModuleInfo later reads its settings from the
 * copied metadata. Parceling writes the ComponentInfo fields, the metadata, two resource ids and
 * three strings, and the Parcel constructor reads them back in the same order.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.cloud.utils.ResolveInfoUtil;

/**
 * 组件配置
 * 
 */

public class ModuleConfig extends ComponentInfo implements Parcelable {

	public static final Parcelable.Creator<ModuleConfig> CREATOR = new Creator<ModuleConfig>() {
		@Override
		public ModuleConfig createFromParcel(Parcel source) {
			return new ModuleConfig(source);
		}
		
		@Override
		public ModuleConfig[] newArray(int size) {
			return new ModuleConfig[size];
		}
	};
	
	public final static String MODULE_RES_PKG_NAME = "nubia.cloud.module.ResPkgName";
	public final static String MODULE_RES_CLS_NAME = "nubia.cloud.module.ResClsName";
	
	/**
	 * The module's own copy of the declared metadata; add writes here, but ModuleInfo reads its
	 * values only once, when a module is built.
	 */
	private final Bundle mMetaData = new Bundle();
	private final int mLabelRes;
	private final int mDescriptionRes;
	public final String modulePkgName;
	public final String moduleClsName;
	public final String moduleAction;

	/**
	 * ci supplies the inherited fields; cd supplies the module's identity, its resource ids and
	 * its metadata.
	 */
	private ModuleConfig(ComponentInfo ci, ComponentInfo cd, String action) {
		super(ci);
		mLabelRes = cd.labelRes;
		mDescriptionRes = cd.descriptionRes;
		modulePkgName = cd.packageName;
		moduleClsName = cd.name;
		// A declared component without meta-data leaves the bundle empty, so every getter returns
		// its default.
		if (cd.metaData != null)
			mMetaData.putAll(cd.metaData);
		moduleAction = action;
	}

	public ModuleConfig(Parcel in) {
		// Must mirror writeToParcel field by field; changing one order without the other misreads
		// every later value.
		super(in);
		mMetaData.readFromParcel(in);
		mLabelRes = in.readInt();
		mDescriptionRes = in.readInt();
		modulePkgName = in.readString();
		moduleClsName = in.readString();
		moduleAction = in.readString();
	}

	/**
	 * 创建组件配置
	 * @param context
	 * @param pkgName 源包名
	 * @param clsName 源类全名
	 * @param cd 目标声明的组件信息
	 * @param action 
	 * @return 组件配置
	 */
	public static ModuleConfig create(Context context, String pkgName,String clsName, ComponentInfo cd, String action) {
		Intent intent = new Intent();
		intent.setClassName(pkgName, clsName);
		PackageManager pm = context.getPackageManager();
		// Resolves the given class as an activity; if nothing matches, null is returned instead of
		// a config.
		ResolveInfo ri = pm.resolveActivity(intent, 0);
		if (ri != null) {
			ComponentInfo ci = ResolveInfoUtil.getComponentInfo(ri);
			return new ModuleConfig(ci, cd, action);
		}
		return null;
	}

	/**
	 * 创建组件配置（有真实资源）
	 * 
	 * @param context
	 * @param cd
	 * @param action
	 * @return 组件配置
	 */
	public static ModuleConfig create(Context context, ComponentInfo cd, String action) {
		// Metadata may name another activity whose label and description back this module; both
		// names must be non-empty and the activity must resolve.
		if (cd.metaData != null) {
			String pkgName = cd.metaData.getString(MODULE_RES_PKG_NAME, null);
			String clsName = cd.metaData.getString(MODULE_RES_CLS_NAME, null);
			if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(clsName)) {
				Intent intent = new Intent();
				intent.setClassName(pkgName, clsName);
				PackageManager pm = context.getPackageManager();
				ResolveInfo ri = pm.resolveActivity(intent, 0);
				if (ri != null) {
					ComponentInfo ci = ResolveInfoUtil.getComponentInfo(ri);
					return new ModuleConfig(ci, cd, action);
				}
			}
		}
		// Otherwise the declared component is its own resource source.
		return new ModuleConfig(cd, cd, action);
	}
	
	public void add(String key, String value){
		mMetaData.putString(key, value);
	}
	
	public String get(String key){
		return mMetaData.getString(key);
	}
	
	public boolean getBoolean(String key, boolean defValue){
		return mMetaData.getBoolean(key, defValue);
	}
	
	public String getString(String key, String defValue){
		return mMetaData.getString(key, defValue);
	}
	
	public int getInt(String key, int defValue){
		return mMetaData.getInt(key, defValue);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		mMetaData.writeToParcel(parcel, flags);
		parcel.writeInt(mLabelRes);
		parcel.writeInt(mDescriptionRes);
		parcel.writeString(modulePkgName);
		parcel.writeString(moduleClsName);
		parcel.writeString(moduleAction);
	}

	/**
	 * 加载模块标签
	 * @param manager
	 * @return 模块标签
	 */
	@Override
	public String loadLabel(PackageManager manager) {
		CharSequence label = null;
		// A resource id of 0 means none. The module's own label is tried first, from its own
		// package, then the inherited label from the resource component's package. The result is
		// null if neither exists or the lookup yields nothing.
		if (mLabelRes > 0) {
			label = manager.getText(modulePkgName, mLabelRes, null);
		} else if (labelRes > 0) {
			label = manager.getText(packageName, labelRes, null);
		}
		return label != null ? label.toString().trim() : null;
	}

	/**
	 * 加载模块描述
	 * @param manager
	 * @return 模块描述
	 */
	public String loadDescription(PackageManager manager) {
		CharSequence label = null;
		// Same fallback as loadLabel, applied to the description resources.
		if (mDescriptionRes > 0) {
			label = manager.getText(modulePkgName, mDescriptionRes, null);
		} else if (descriptionRes > 0) {
			label = manager.getText(packageName, descriptionRes, null);
		}
		return label != null ? label.toString().trim() : null;
	}

}
