/*
 * Plain mutable holder of one folder's values. setDir is the only setter with a side effect,
 * keeping the name in step with the directory.
 */
package cn.dradaria.notepad.utils;

/**
 * One image folder of the picker: its directory and name, the media bucket id, the cover image
 * and the number of images.
 */
public class FolderInfo {
    private String mDir;
    private String mName;
    private String mFirstImgPath;
    private String mBucketId;
    private int mCount;

    public String getDir() {
        return mDir;
    }

    /**
     * Also sets the name to the last path segment, e.g. "/sdcard/DCIM/Camera" gives "Camera".
     */
    public void setDir(String dir) {
        mDir = dir;
        // A path with no '/' keeps the whole string as the name, a trailing '/' gives an empty
        // name, and a null dir throws.
        mName = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getName() {
        return mName;
    }

    public String getFirstImgPath() {
        return mFirstImgPath;
    }

    public void setFirstImgPath(String firstImgPath) {
        mFirstImgPath = firstImgPath;
    }

    public String getBucketId() {
        return mBucketId;
    }

    public void setBucketId(String bucketId) {
        mBucketId = bucketId;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
