/*
 * Permission flags a module can declare, matched by name in module metadata.
 */
package cn.dradaria.cloud.service.common;

/**
 * 权限
 * 
 */

public enum ModulePermission {
	zteRomOnly,
	password,
	/**
	 * vip独有
	 */
	VIP
	;
	
}
