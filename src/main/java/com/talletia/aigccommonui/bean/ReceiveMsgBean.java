/*
 * Public-field holder for a received reply and its display state. AIGCMsgData stores it as Gson
 * JSON for type 4 messages, and on load drops any row whose msg is empty and resets isExecut to
 * false.
 */
package com.talletia.aigccommonui.bean;

import android.text.style.ReplacementSpan;
import android.widget.TextView;

public class ReceiveMsgBean {
    /**
     * Both start as empty strings, so they are not null when never set; an empty msg makes
     * toMsgData reject the stored row.
     */
    public String msg = "";
    public String triggerCmd = "";
    public String moduleName;
    public long funcId;
    public boolean isExecut;
    /**
     * Transient, so Gson neither writes nor reads these two; they are null on any bean loaded from
     * the database.
     */
    public transient TextView contenView;//内容View
    public transient ReplacementSpan replacementSpan;
    public int lineCount;//执行动画的行数
    public int thumbStatus;//赞状态
    public String funcName;//功能名
    public String funcNameAlias;//功能别名
    public int tokens;//消耗token

    @Override
    public String toString() {
        return "ReceiveMsgBean{" +
                "msg='" + msg + '\'' +
                ", triggerCmd='" + triggerCmd + '\'' +
                ", moduleName='" + moduleName + '\'' +
                ", funcId=" + funcId +
                ", isExecut=" + isExecut +
                ", contenView=" + contenView +
                ", replacementSpan=" + replacementSpan +
                ", lineCount=" + lineCount +
                ", thumbStatus=" + thumbStatus +
                ", funcName='" + funcName + '\'' +
                ", funcNameAlias='" + funcNameAlias + '\'' +
                ", tokens=" + tokens +
                '}';
    }
}
