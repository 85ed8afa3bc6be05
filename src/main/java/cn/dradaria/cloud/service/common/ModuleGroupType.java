/*
 * Names the groups a module can be listed under, each with a lowercase key read from module
 * metadata and a string resource for display.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;

/**
 * 组件分组属性
 */

public enum ModuleGroupType {
	
	CLOUDSERVICE("sync", R.string.manage_common_cloud_sync),
	BACKUPS("backup", R.string.manage_common_backup),
	UNKNOWN("other", R.string.manage_common_other),
	;
	
	ModuleGroupType(String value, int res){
		mValue = value;
		mResId = res;
	}
	
	private final String mValue;
	private final int mResId;
	
	public String intValue(){
		return mValue;
	}
	
	public String getMessage(Context aContext){
		String value="";
		// Returns an empty string rather than failing when there is no context or no resources.
		if(aContext!=null&&mResId!=0&&aContext.getResources()!=null){
			value=aContext.getResources().getString(mResId);
		}
		return value;
	}
	
	/**
	 * The key match ignores case, so "Backup" gives BACKUPS; a null or unknown key gives UNKNOWN.
	 */
	public static ModuleGroupType groupValueOf(String value){
		for (ModuleGroupType t : ModuleGroupType.values()) {
			if (t.mValue.equalsIgnoreCase(value))
				return t;
		}
		return UNKNOWN;
	}
	
	}
