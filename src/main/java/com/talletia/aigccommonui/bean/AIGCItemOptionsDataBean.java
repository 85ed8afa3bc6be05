/*
 * Data holder for one sub-option of an item: an int id, a display name, and a context string that
 * the two-argument constructor fills with the same text as the name. toString returns the name, so
 * lists that render by toString show it.
 */
package com.talletia.aigccommonui.bean;

public class AIGCItemOptionsDataBean {
    private int id;
    private String optionsName;
    private String optionsContextInfo;

    public AIGCItemOptionsDataBean() {
    }

    public AIGCItemOptionsDataBean(int id, String optionsName) {
        this.id = id;
        this.optionsName = optionsName;
        // The context defaults to the name, so it is null only when the name passed in is null.
        this.optionsContextInfo = optionsName;

    }

    public AIGCItemOptionsDataBean(int id, String optionsName, String optionsContextInfo) {
        this.id = id;
        this.optionsName = optionsName;
        this.optionsContextInfo = optionsContextInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOptionsName() {
        return optionsName;
    }

    public void setOptionsName(String optionsName) {
        this.optionsName = optionsName;
    }

    public String getOptionsContextInfo() {
        return optionsContextInfo;
    }

    public void setOptionsContextInfo(String optionsContextInfo) {
        this.optionsContextInfo = optionsContextInfo;
    }

    @Override
    public String toString() {
        return optionsName;
    }
}
