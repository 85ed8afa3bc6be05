/*
 * Mutable holder for one note's fields as used in backup. Each setter stores its argument as given
 * and each getter returns the stored value, with no validation, no copying and no defaults beyond
 * Java's zero and null.
 */
package cn.dradaria.notepad.utils;

public class BackupDataEntry {
    private int id;
    private int mode;
    private String title;
    private String contentsData;
    /**
     * Both dates and remindTime are longs passed through unchanged; their unit is set by whoever
     * fills the entry.
     */
    private long createdDate;
    private long modifiedDate;
    private int classify;
    private String resource;
    private long remindTime;
    /**
     * isTop and isRemind are stored as int, not boolean, and isTop() returns that int, so callers
     * compare numeric values rather than test a flag.
     */
    private int isTop;
    private int isRemind;
    /**
     * The accessors for mLabel and mSecondTitle keep the field's m prefix, as getmLabel and
     * setmSecondTitle.
     */
    private String mLabel;
    private String mSecondTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentsData() {
        return contentsData;
    }

    public void setContentsData(String data) {
        this.contentsData = data;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int isTop() {
        return isTop;
    }

    public void setTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    public String getmLabel() {
        return mLabel;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public String getmSecondTitle() {
        return mSecondTitle;
    }

    public void setmSecondTitle(String mSecondTitle) {
        this.mSecondTitle = mSecondTitle;
    }
}
