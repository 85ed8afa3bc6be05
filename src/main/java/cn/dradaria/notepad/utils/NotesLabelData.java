/*
 * A Parcelable value object for a note label holding an id, a count, a title and a mode, with
 * bean-style accessors so it can be passed between Android components in an Intent or Bundle.
 * writeToParcel and the private Parcel constructor are the two halves of its marshalling.
 */
package cn.dradaria.notepad.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class NotesLabelData implements Parcelable{
	
	private int mCount;

	private int mId;

	private String mTitle;

	private int mode;

	
	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getmCount() {
		return mCount;
	}

	public void setmCount(int mCount) {
		this.mCount = mCount;
	}
	

	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Field order here (id, count, title, mode) must match the reads in the Parcel constructor
	 * exactly, because a Parcel carries no field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeInt(mCount);
		dest.writeString(mTitle);
		dest.writeInt(mode);
	}
	
	public static final Parcelable.Creator<NotesLabelData> CREATOR = new Parcelable.Creator<NotesLabelData>() {
		public NotesLabelData createFromParcel(Parcel in) {
			return new NotesLabelData(in);
		}

		public NotesLabelData[] newArray(int size) {
			return new NotesLabelData[size];
		}
	};
	private NotesLabelData(Parcel in) {
		mId = in.readInt();
		mCount = in.readInt();
		mTitle = in.readString();
		mode = in.readInt();
	}
	
	public NotesLabelData() {
		super();
	}

	@Override
	public int describeContents() {
        return 0;
    }

	@Override
	public String toString() {
		return "NotesLabelData{" +
				"mCount=" + mCount +
				", mId=" + mId +
				", mTitle='" + mTitle + '\'' +
				", mode=" + mode +
				'}';
	}
}
