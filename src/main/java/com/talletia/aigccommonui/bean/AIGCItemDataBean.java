/*
 * Mutable data holder for one selectable module: its display name, icon and command resource ids,
 * a tip value, and an optional list of sub-options along with the chosen option's index and text.
 * The adapters read the name and icon. AIGCMsgData writes a whole bean to JSON with Gson for
 * message type 7 and reads it back, so the field names are the stored JSON keys and renaming one
 * would stop older rows from loading that field. toString returns only the module name, so any
 * list that renders items by toString shows the name.
 */
package com.talletia.aigccommonui.bean;

import java.util.List;

public class AIGCItemDataBean {
    private long id; // 主键
    private String moduleName; // 模块名称
    private int iconRes; // 图标资源 ID
    /**
     * Held as an int, not as text.
     */
    private int tipString; // 提示
    private boolean isMoreOptions; // 是否具有更多操作选项
    private List<AIGCItemOptionsDataBean> itemOptionsDataBeanList;
    private String selectText; // 选择框 需要显示的内容
    /**
     * Starts at -1 until setMoreSelectPosition is called; the two shorter constructors leave it at
     * -1.
     */
    private int moreSelectPosition = -1;
    private int cmdRes;//cmd在res字符串中的id

    public AIGCItemDataBean() {
    }

    public AIGCItemDataBean(long id, String moduleName, int iconRes, int cmdRes) {
        this.id = id;
        this.moduleName = moduleName;
        this.iconRes = iconRes;
        this.cmdRes = cmdRes;
    }

    public AIGCItemDataBean(long id, String moduleName, int iconRes, int cmdRes, int tipString, boolean isMoreOptions, List<AIGCItemOptionsDataBean> itemOptionsDataBeanList) {
        this.id = id;
        this.moduleName = moduleName;
        this.iconRes = iconRes;
        this.cmdRes = cmdRes;
        this.tipString = tipString;
        this.isMoreOptions = isMoreOptions;
        this.itemOptionsDataBeanList = itemOptionsDataBeanList;
    }

    /**
     * Copies seven fields only: selectText comes out null and moreSelectPosition -1. The option
     * list is shared, not copied, so adding to it in one bean shows in the other.
     */
    public AIGCItemDataBean(AIGCItemDataBean aigcItemDataBean) {
        this.id = aigcItemDataBean.id;
        this.moduleName = aigcItemDataBean.moduleName;
        this.iconRes = aigcItemDataBean.iconRes;
        this.cmdRes = aigcItemDataBean.cmdRes;
        this.tipString = aigcItemDataBean.tipString;
        this.isMoreOptions = aigcItemDataBean.isMoreOptions;
        this.itemOptionsDataBeanList = aigcItemDataBean.itemOptionsDataBeanList;

    }

    public int getTipString() {
        return tipString;
    }

    public void setTipString(int tipString) {
        this.tipString = tipString;
    }

    public int getCmdRes() {
        return cmdRes;
    }

    public void setCmdRes(int cmdRes) {
        this.cmdRes = cmdRes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isMoreOptions() {
        return isMoreOptions;
    }

    public void setMoreOptions(boolean moreOptions) {
        isMoreOptions = moreOptions;
    }


    public String getSelectText() {
        return selectText;
    }

    public void setSelectText(String selectText) {
        this.selectText = selectText;
    }


    public List<AIGCItemOptionsDataBean> getItemOptionsDataBeanList() {
        return itemOptionsDataBeanList;
    }

    public void setItemOptionsDataBeanList(List<AIGCItemOptionsDataBean> itemOptionsDataBeanList) {
        this.itemOptionsDataBeanList = itemOptionsDataBeanList;
    }


    public int getMoreSelectPosition() {
        return moreSelectPosition;
    }

    public void setMoreSelectPosition(int moreSelectPosition) {
        this.moreSelectPosition = moreSelectPosition;
    }


    @Override
    public String toString() {
        // Returns null when moduleName was never set, as with the no-argument constructor.
        return moduleName;
    }
}
