/*
 * Rebuilds a Module of the right subclass from a parcel by reading the type int that
 * Module.writeToParcel puts first.
 */
package cn.dradaria.cloud.service.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建组件
 * 
 */

public class ModuleCreator implements Parcelable.Creator<Module> {

	@Override
	public Module createFromParcel(Parcel source) {
		ModuleType moduleType = ModuleType.valueOf(source.readInt());
		switch (moduleType) {
		case SYNC:
			return SyncModule.CREATOR.createFromParcel(source);
		case SURFACE:
			return SurfaceModule.CREATOR.createFromParcel(source);
		default:
			break;
		}
		// UNKNOWN, including any unmapped int, ends here.
		throw new IllegalStateException("bad module type:"+moduleType);
	}

	@Override
	public Module[] newArray(int size) {
		throw new UnsupportedOperationException();
	}

}
