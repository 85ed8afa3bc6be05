/*
 * Holds the settings shared by every module, read once in the constructor from the metadata of a
 * ModuleConfig: visibility, token, permissions, group, attach flag and trend type. Name and
 * description start null and are filled from package resources by setNameDescripiton or
 * refreshLocalConfig; refreshLocalConfig then calls the onRefreshInfo hook, which subclasses use
 * for account-bound state. The parcel form is the config alone, so every field here is rebuilt
 * from it when a module is read back.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * 各个云功能的实体类
 */

public abstract class ModuleInfo {
	
	public final static String MODULE_TOKEN = "nubia.cloud.module.Token";
	public final static String MODULE_TYPE = "nubia.cloud.module.Type";
	private final static String MODULE_GROUP = "nubia.cloud.module.GroupType";
	public final static String MODULE_VISIBLE = "nubia.cloud.module.Visible";
	public final static String MODULE_PERMISION = "nubia.cloud.module.Permission";
	private final static String MODULE_CONDITION="nubia.cloud.module.AttachNoCondition";
	private final static String MODULE_TRENT="nubia.cloud.module.TrendType";
	private static final String MODULE_RECYCLEBIN_ACTION = "nubia.cloud.module.RecyclebinAction";
	
	private final static String galleryPkg="cn.dradaria.gallery3d";
	private final static String myFilePkg="cn.dradaria.myfile";
	
	public final static String DATA="data";
	public final static String ATTACHMENT="attachment";	
	
	final ModuleType mType;
	String mName;
	String mDescription;
	final String mToken;
	final boolean mIsVisible;
	final Set<ModulePermission> mPermission;
	/**
	 * Not final because SyncModule.init overwrites it after this constructor has run.
	 */
	ModuleGroupType mGroupType;
	boolean mAttachNoCondition;
	String mTrentType;
	final ModuleConfig mModuleConfig;
	
	public ModuleInfo(ModuleType moduleType,ModuleConfig moduleConfig){
		mModuleConfig=moduleConfig;
		mIsVisible = mModuleConfig.getBoolean(MODULE_VISIBLE,true);
		// Without a token in the metadata, the class name and action are joined, so class "a.B"
		// with action "act" gives "a.Bact".
		mToken = mModuleConfig.getString(MODULE_TOKEN,mModuleConfig.moduleClsName+mModuleConfig.moduleAction);
		mAttachNoCondition=mModuleConfig.getBoolean(MODULE_CONDITION, false);
		mTrentType=mModuleConfig.getString(MODULE_TRENT, DATA);
		mPermission = new HashSet<ModulePermission>();
		initPermission(mModuleConfig.getString(MODULE_PERMISION, null));
		LogUtil.d_tag("module", " mModuleConfig.modulePkgName is "
				+ mModuleConfig.modulePkgName);
		
		mType = moduleType;
		// Surface modules keep their declared group only when it is BACKUPS or the token is
		// "module_recyclebin"; otherwise they fall to UNKNOWN, so a declared "sync" group becomes
		// UNKNOWN.
		if (mType == ModuleType.SURFACE) {
			mGroupType=ModuleGroupType.groupValueOf(mModuleConfig.getString(MODULE_GROUP, ModuleGroupType.UNKNOWN.intValue()));
			if(!(mGroupType==ModuleGroupType.BACKUPS)&&!mToken.equals("module_recyclebin")){
				mGroupType=ModuleGroupType.groupValueOf(ModuleGroupType.UNKNOWN.intValue());
			}
		} else {
			// Sync modules keep the declared group here, but SyncModule.init replaces it with
			// CLOUDSERVICE afterwards.
			mGroupType=ModuleGroupType.groupValueOf(mModuleConfig.getString(MODULE_GROUP, ModuleGroupType.UNKNOWN.intValue()));
		}
				
	}
	
	private void initPermission(String value) {
		if (!TextUtils.isEmpty(value)) {
			ModulePermission[] permissions = ModulePermission.values();
			for (ModulePermission p : permissions) {
				// The match is on a substring of the enum name, so a value like "VIP,password"
				// adds both; an empty or missing value leaves the set empty.
				if (value.contains(p.name())) {
					mPermission.add(p);
				}
			}
		}
	}
		
	public void setNameDescripiton(Context aContext) {
		// Any failure while loading resources is logged and swallowed, leaving name and
		// description as they were.
		try {
			PackageManager pm = aContext.getPackageManager();
			mName = mModuleConfig.loadLabel(pm);
			mDescription = mModuleConfig.loadDescription(pm);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("nubiaCloud", "exception: setNameDescription");
		}
	}
	
	/**
	 * Unlike setNameDescripiton, this lets exceptions propagate. The name is loaded before the
	 * hook so subclasses can use getName inside it.
	 */
	public final void refreshLocalConfig(Context context,String accountName) {
		PackageManager pm = context.getPackageManager();
		mName = mModuleConfig.loadLabel(pm);
		mDescription = mModuleConfig.loadDescription(pm);
		onRefreshInfo(context, accountName);
	}
	
	/**
	 * Does nothing here; SyncModule uses it to bind its preferences to the account.
	 */
	void onRefreshInfo(Context context,String accountName){
		
	}
	
	public Set<ModulePermission> getPermission() {
		return mPermission;
	}
	
	public ModuleType getModuleType() {
		return mType;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public ModuleGroupType getGroupType(){
		return mGroupType;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public boolean isVisible() {
		return mIsVisible;
	}
	
	/**
	 * 获取模块包标记名
	 * @return
	 */
	public String getModulePackageName(){
		return mModuleConfig.modulePkgName;
	}
	
	/**
	 * 获取模块包类标记名
	 * @return
	 */
	public String getModuleClassName(){
		return mModuleConfig.moduleClsName;
	}
	
	/**
	 * 加载模块图标
	 * @param manager
	 * @return
	 */
	public Drawable loadIcon(PackageManager manager) {
		return mModuleConfig.loadIcon(manager);
	}
	
	/**
	 * Writes only the config; subclasses add their own fields before or after it.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		mModuleConfig.writeToParcel(dest, flags);
	}
	
	public boolean isAttachNoCondition(){
		return mAttachNoCondition;
	}
	
	public String getTrentType(){
		return mTrentType;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(mName).append(" [");
		builder.append("moduleType:").append(mType);
		builder.append(",mToken:").append(mToken);
		builder.append(",mDescription:").append(mDescription);
		// Every constructor path sets mGroupType, and groupValueOf never returns null, so this
		// does not hit null.
		builder.append(",mGroupType:").append(mGroupType.intValue());
		builder.append(",mAttachNoCondition:").append(mAttachNoCondition);
		builder.append(",mTrentType:").append(mTrentType);
		return builder.toString();
	}
	
}
