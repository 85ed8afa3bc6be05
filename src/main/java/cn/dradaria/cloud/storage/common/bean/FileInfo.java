/*
 * Plain holder with public fields and no parcel support, unlike the Bundle-backed beans; localPath
 * stays null until something sets it.
 */
package cn.dradaria.cloud.storage.common.bean;

/**
 * A file or folder on the cloud drive as the storage service lists it.
 */
public class FileInfo {
    public long id;
    public String cloudPath;
    public long parent;
    public String displayName;
    public long dateAdded;
    public long size;
    public boolean isDir;
    /**
     * Path of the downloaded copy on this device, or null.
     */
    public String localPath;
}
