package cn.dradaria.cloud.service.common;

import android.content.Context;

/**
 * 注入器
 * 
 */

public interface ModuleCtrlHandler<ModuleCtrl> {

	/**
	 * 注入模块控制器。
	 * @param context
	 * @param module 模块
	 * @return 该类的一个对象，表示模块控制器
	 */
	ModuleCtrl handlerModuleCtrl(Context context, Module module);
	
}
