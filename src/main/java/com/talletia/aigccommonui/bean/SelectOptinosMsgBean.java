/*
 * Holds an input text together with an item bean.
 */
package com.talletia.aigccommonui.bean;

public class SelectOptinosMsgBean {
    public String inputContext;
    public AIGCItemDataBean itemData;
}
