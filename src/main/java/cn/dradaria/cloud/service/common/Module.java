/*
 * Wraps a module's configuration with an explicit intent aimed at its declared package, class and
 * action, and routes start requests to the subclass hook onStart. Parceling writes the module type
 * first and then the configuration, so a parcel must be read back through CREATOR, which
 * dispatches on that type. Two modules are the same module when they have the same type and the
 * same configured class name.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 各个独立的云功能模块抽象
 */

public class Module extends ModuleInfo implements android.os.Parcelable {

	/**
	 * Reads the leading type int and hands the rest of the parcel to the matching subclass
	 * creator.
	 */
	public static final Parcelable.Creator<Module> CREATOR = new ModuleCreator();
	/**
	 * One Intent per module, returned as-is by getIntent, so any change a caller makes to it stays
	 * on it.
	 */
	private final Intent mModuleIntent = new Intent();
	
	public Module(ModuleType moduleType, ModuleConfig moduleConfig) {
		super(moduleType, moduleConfig);
		init();
	}

	public Module(ModuleType moduleType, Parcel in) {
		this(moduleType, ModuleConfig.CREATOR.createFromParcel(in));
	}

	/**
	 * 初始化
	 */
	void init(){
		// Called from the constructor after ModuleInfo has read the config; a subclass override
		// runs here before that subclass's own constructor body.
		mModuleIntent.setClassName(mModuleConfig.modulePkgName, mModuleConfig.moduleClsName);
		mModuleIntent.setAction(mModuleConfig.moduleAction);
	}
	
	public Intent getIntent(){
		return mModuleIntent;
	}
	
	/**
	 * 启动入口
	 * @param aContext
	 * @param bundle bundle，用于传递信息。Sync模块会用到。
	 * @return 子类 onStart 的返回值
	 */
	public boolean start(Context aContext,Bundle bundle){
		return onStart(aContext,bundle);
	}
	
	protected boolean onStart(Context aContext,Bundle bundle){
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes only the class name, which stays consistent with equals because equal modules
		// share that name.
		return mModuleConfig.moduleClsName.hashCode();
	}
	
	@Override
	public boolean equals(Object another) {
		if (this == another){
			return true;
		}
		
		if(another == null || !(another instanceof Module)){
			return false;
		}
		
		Module anotherModule = (Module) another;
		String clsName1 = mModuleConfig.moduleClsName;
		String clsName2 = anotherModule.mModuleConfig.moduleClsName;
		
		return  (getModuleType() == anotherModule.getModuleType())&&
				clsName1.equals(clsName2);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type must come before the config so ModuleCreator can pick the subclass before
		// reading the rest.
		dest.writeInt(getModuleType().intValue());
		super.writeToParcel(dest, flags);
	}
	
	public final <ModuleCtrl> ModuleCtrl createModuleCtrl(Context context,
			ModuleCtrlHandler<ModuleCtrl> handler) {
		// The handler builds a controller of the caller's chosen type for this module.
		return handler.handlerModuleCtrl(context, this);
	}

	public String getModuleCachePath(Context context){
		File cacheDir = context.getExternalCacheDir();
		// The external cache can be absent, for example when external storage is unavailable; then
		// a folder named after the app's package under external storage is used instead. The
		// result is <dir>/<modulePkgName>/<token>.
		if (cacheDir == null) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		}
		return cacheDir.getAbsolutePath()+File.separator+mModuleConfig.modulePkgName
				+File.separator + getToken();
	}
	
	
}
