/*
 * A module that opens its configured activity when started, optionally passing a bundle as extras.
 */
package cn.dradaria.cloud.service.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 表面功能
 */

public class SurfaceModule extends Module implements Parcelable {

	public static final Parcelable.Creator<SurfaceModule> CREATOR = new Creator<SurfaceModule>() {
		@Override
		public SurfaceModule createFromParcel(Parcel source) {
			return new SurfaceModule(source);
		}
		
		@Override
		public SurfaceModule[] newArray(int size) {
			return new SurfaceModule[size];
		}
	};
	
	public SurfaceModule(ModuleConfig moduleConfig) {
		super(ModuleType.SURFACE,moduleConfig);
	}

	/**
	 * Expects the type int to be consumed already, as ModuleCreator does.
	 */
	public SurfaceModule(Parcel in) {
		super(ModuleType.SURFACE, in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public boolean onStart(Context aContext,Bundle bundle) {
		try {
			Intent intent = getIntent();
			if (bundle != null) {
				// Extras go onto the module's shared intent, so they remain there for later
				// starts.
				intent.putExtras(bundle);
			}
			aContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returns false whether or not the activity started; a missing activity is only logged.
		return false;
	}
}
