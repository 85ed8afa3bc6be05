/*
 * Callback receiving a session's numeric id and its result text.
 */
package com.talletia.aigccommonui;

/**
 * 会话执行结果回调接口
 */
public interface IAIGCSessionResultListener {

    void sessionResult(long sessionId, String resultText);
}
