/*
 * A module for a sync service. Its sync type comes from the module metadata, and its sync-enabled
 * flag from per-token shared preferences tied to the account. Starting it sends a service intent
 * that carries the flag and the type. init forces the cloud-service group and builds an optional
 * recycle-bin intent. The parcel form appends the enabled flag after the Module data, and the
 * Parcel constructor reads it back in that position.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

/**
 * 同步服务
 * 
 */

public class SyncModule extends Module implements Parcelable {

	public static final Parcelable.Creator<SyncModule> CREATOR = new Creator<SyncModule>() {
		@Override
		public SyncModule createFromParcel(Parcel source) {
			return new SyncModule(source);
		}
		
		@Override
		public SyncModule[] newArray(int size) {
			return new SyncModule[size];
		}
	};
	
	public static final String ACTION = "nubia.cloud.sync.SyncManager";
	private static final String KEY_USER_NAME = "account_name";
	private static final String MODULE_RECYCLEBIN_ACTION = "nubia.cloud.module.RecyclebinAction";
	
	public static final String KEY_IS_SYNC_ENABLE = "key_is_sync_enable";
	public static final String KEY_SYNC_CONDITION = "key_sync_condition";
	public static final String KEY_SYNC_TYPE_VALUE = "key_sync_type_value";
		
	public static final int SYNC_CONFIG_CHANGE = 1;
		
	/**
	 * Starts true until onRefreshInfo or onStart sets it, or a parcel supplies it.
	 */
	private boolean mIsSyncEnable = true;
	private Intent mRecyclebinIntent;

	private final SyncType mSyncType;
	private final int mIntSyncType;

	public SyncModule(ModuleConfig moduleConfig) {
		super(ModuleType.SYNC,moduleConfig);
		moduleConfig.getInt(ModuleInfo.MODULE_TYPE,0);
		mIntSyncType=moduleConfig.getInt(ModuleInfo.MODULE_TYPE,0);
		// A type code with no SyncType, such as 7, gives UNKNOWN; the raw code is kept in
		// mIntSyncType.
		mSyncType = SyncType.valueOf(mIntSyncType);
		init();
	}

	public SyncModule(Parcel in) {
		super(ModuleType.SYNC, in);
		// Read after the config because writeToParcel writes it last.
		mIsSyncEnable = in.readInt() != 0;
		mModuleConfig.getInt(ModuleInfo.MODULE_TYPE,0);
		mIntSyncType=mModuleConfig.getInt(ModuleInfo.MODULE_TYPE,0);
		mSyncType = SyncType.valueOf(mIntSyncType);
		init();
	}
	
	@Override
	public String getToken() {
		return super.getToken();
	}

	@Override
	void init() {
		super.init();
		mGroupType=ModuleGroupType.CLOUDSERVICE;
		// The recycle-bin intent targets the module's own package with the action from metadata;
		// an absent or empty action leaves it null.
		String action = mModuleConfig.getString(MODULE_RECYCLEBIN_ACTION, null);
		if (!TextUtils.isEmpty(action)) {
			mRecyclebinIntent = new Intent(action);
			mRecyclebinIntent.setPackage(mModuleConfig.modulePkgName);
		}
	}
	
	public boolean hasRecyclebin() {
		return isVisible() && mRecyclebinIntent != null;
	}

	public Intent getRecyclebinIntent() {
		return mRecyclebinIntent;
	}

	@Override
	void onRefreshInfo(Context aContext,String accountName) {
		// Preferences are keyed by token. When the stored account differs from accountName (it is
		// "" on first run), all stored values are cleared before the new name is saved, so the
		// flag below falls back to false.
		SharedPreferencesCtrl ctrl = new SharedPreferencesCtrl(aContext, getToken());
		String userName=ctrl.getString(KEY_USER_NAME, "");
		if(!userName.equals(accountName)){
			ctrl.clear();
			ctrl.put(KEY_USER_NAME, accountName);
		}
		mIsSyncEnable = ctrl.getBoolean(KEY_IS_SYNC_ENABLE, false);
		
		// Publishes the flag under the module's display name, which refreshLocalConfig loads
		// before calling this hook.
		CloudSettings.App.putBoolean(aContext.getContentResolver(), getName(), mIsSyncEnable);
		
	}
	
	public boolean iSyncEnable() {
		// An invisible module always counts as enabled.
		if(mIsSyncEnable||!isVisible()){
			return true;
		}else{
			return false;
		}
	}
	
	public SyncType getSyncType() {
		// Enum constants are shared, so setting the use value on UNKNOWN changes intValue for
		// every holder of UNKNOWN, to the raw code of whichever module called last.
		if(mSyncType==SyncType.UNKNOWN){
			mSyncType.setUseValue(mIntSyncType);
		}
		return mSyncType;
	}
	
	public int getIntSyncType(){
		return mIntSyncType;
	}
	
	@Override
	public boolean onStart(Context aContext,Bundle bundle) {
		// bundle must be non-null; its flag replaces the stored one.
		mIsSyncEnable = bundle.getBoolean(KEY_IS_SYNC_ENABLE,false);
		bundle.putInt(KEY_SYNC_CONDITION,SYNC_CONFIG_CHANGE);
		// For UNKNOWN this sends the module's own raw type value.
		bundle.putInt(KEY_SYNC_TYPE_VALUE, mSyncType == SyncType.UNKNOWN ? mIntSyncType : mSyncType.intValue());
		Intent intent = new Intent(ACTION);
		intent.setPackage("com.talletia.cloud");
		intent.putExtras(bundle);
		try {
			// A start failure is logged, and the method returns false either way.
			aContext.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Equality and hash use only the sync type, so two modules with the same type count as
		// equal regardless of class name.
		return mSyncType.ordinal();
	}
	
	@Override
	public boolean equals(Object another) {
		if (this == another){
			return true;
		}
		
		if(another == null || !(another instanceof SyncModule)){
			return false;
		}
		SyncModule anotherSyncModule = (SyncModule) another;
		
		return mSyncType==anotherSyncModule.getSyncType();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mIsSyncEnable?1:0);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString()).append(" ");
		builder.append("syncType:").append(mSyncType);
		return builder.toString();
	}

}
