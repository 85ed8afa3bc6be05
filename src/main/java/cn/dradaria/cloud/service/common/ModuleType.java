/*
 * Module kinds, with the int codes that appear in parcels.
 */
package cn.dradaria.cloud.service.common;

/**
 * 模块类型
 */

public enum ModuleType {
	UNKNOWN(0),
	SURFACE(1),
	SYNC(2)
	;
	
	private final int mValue;
	
	ModuleType(int value){
		mValue = value;
	}
	
	public int intValue(){
		return mValue;
	}
	
	/**
	 * An unmapped code gives UNKNOWN, so 5 becomes UNKNOWN.
	 */
	public static ModuleType valueOf(int value){
		for(ModuleType type:values()){
			if (type != null && type.mValue == value)
				return type;
		}
		return UNKNOWN;
	}
}
