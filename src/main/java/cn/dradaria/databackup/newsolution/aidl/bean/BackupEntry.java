package cn.dradaria.databackup.newsolution.aidl.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One backup item that the app offers to the backup app: id, item count, description, package
 * and icon.
 */
public class BackupEntry implements Parcelable {
    private String mId;
    private int mItemCount;
    private String mDesc;
    private String mPackageName;
    private int mIconResId;

    public BackupEntry() {
    }

    protected BackupEntry(Parcel in) {
        mId = in.readString();
        mItemCount = in.readInt();
        mDesc = in.readString();
        mPackageName = in.readString();
        mIconResId = in.readInt();
    }

    public static final Creator<BackupEntry> CREATOR = new Creator<BackupEntry>() {
        @Override
        public BackupEntry createFromParcel(Parcel in) {
            return new BackupEntry(in);
        }

        @Override
        public BackupEntry[] newArray(int size) {
            return new BackupEntry[size];
        }
    };

    public void setId(String id) {
        mId = id;
    }

    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mItemCount);
        dest.writeString(mDesc);
        dest.writeString(mPackageName);
        dest.writeInt(mIconResId);
    }
}
