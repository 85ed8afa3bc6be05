/*
 * Holds one grid group: its id and display name are fixed at construction, and its item list is
 * set afterwards.
 */
package com.talletia.aigccommonui.bean;

import java.util.List;

/**
 * A group of grid items (AI creation or AI edit) with its display name.
 */
public class AIGCGroupDataBean {
    private long id;
    private String businessName;
    private List<AIGCItemDataBean> itemDataList;

    public AIGCGroupDataBean(long id, String businessName) {
        this.id = id;
        this.businessName = businessName;
    }

    public String getBusinessName() {
        return businessName;
    }

    /**
     * Null until setItemDataList is called; the list is stored as passed, not copied.
     */
    public List<AIGCItemDataBean> getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(List<AIGCItemDataBean> itemDataList) {
        this.itemDataList = itemDataList;
    }
}
