package com.talletia.aigccommonui.zteAIModel;

/**
 * Common text-model API. Instances come from ZTEAIModelFactory.
 */
public interface IAIGCApi {
    interface IAIGCResponseCallback {

        /**
         * 成功后回调
         *
         * @param result 结果返回
         * @param isEnd  true: 数据传输结束; false: 数据传输未结束
         * @return true: 终止数据传输; false: 数据继续传输
         */
        boolean onSuccess(String result, boolean isEnd);

        /**
         * 失败回调
         *
         * @param errorMessage 异常信息
         */
        void onFailure(String errorMessage);
    }

    /**
     * Streams results through callback. The returned string comes from the model service.
     */
    String chatCreate(String text, IAIGCResponseCallback callback, boolean isNeedContext);

    String chatCreate(String text);

    int queryRemainToken();
}
