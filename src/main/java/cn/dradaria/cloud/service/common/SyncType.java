/*
 * Sync categories with their int codes; codes 7 and 10 have no constant.
 */
package cn.dradaria.cloud.service.common;

/**
 * 同步类型
 * 
 */

public enum SyncType {
	
	UNKNOWN(0),
	CONTACTS(1),
	CALL_LOG(2),
	CALENDAR(3),
	NOTEPAD(4),
	FILE(5),
	SECURITY(6),
	SMS(8),
	NEOSTORE(9),
	BROWSER(11)
	;
	
	private final int mValue;
	/**
	 * Mutable per constant; it starts equal to the fixed code and is what intValue returns.
	 */
	private int mUseValue;
	
	SyncType(int value){
		mValue = value;
		mUseValue=mValue;
	}
	
	public int intValue(){
		return mUseValue;
	}
	
	public void setUseValue(int useValue){
		mUseValue=useValue;
	}
	
	/**
	 * Matches the fixed code, not the use value; an unmatched code gives UNKNOWN.
	 */
	public static SyncType valueOf(int value){
		for(SyncType type:values()){
			if (type != null && type.mValue == value)
				return type;
		}
		return UNKNOWN;
	}
	
	/**
	 * The name match ignores case, so "sms" gives SMS.
	 */
	public static SyncType getType(String name){
		for(SyncType type : values()){
			if(type != null && type.name().equalsIgnoreCase(name))
				return type;
		}
		return UNKNOWN;
	}
}
