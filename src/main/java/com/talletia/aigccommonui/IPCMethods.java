/*
 * Names the calls and Bundle keys shared with another component. Each nested class gives one
 * call's METHOD string, keys prefixed P_KEY_ and R_KEY_, and fixed VAL_ values. Both sides must
 * use these literals exactly as written, since Bundle keys match only on the exact string. The
 * only logic is in AIModelConst, which checks whether a model name is one of the three text
 * models.
 */
package com.talletia.aigccommonui;

/**
 * IPC接口定义
 */
public class IPCMethods {

    /**
     * Several key literals here repeat those in other classes ("ai_func_tokens", "aigc_model",
     * "no_login_guide", "no_recharge_guide", "user_id"). A value stored under one class's key can
     * therefore be read under the other's.
     */
    public static class ProcessPayment {
        public static final String METHOD = "processPayment";

        // [android.os.Bundle]-功能名称
        public static final String P_KEY_APP_FUNC_NAME = "app_func_name";

        public static final String P_KEY_APP_NAME_ALIAS = "app_name_alias";

        public static final String P_KEY_APP_FUNC_NAME_ALIAS = "app_func_name_alias";

        public static final String P_KEY_APP_FUNC_SESSION = "app_func_session";

        // [android.os.Bundle]-功能Tokens数
        public static final String P_KEY_AI_FUNC_TOKENS = "ai_func_tokens";

        // [android.os.Bundle]-功能调用总数
        public static final String P_KEY_AI_FUNC_COUNT = "ai_func_count";

        // [android.os.Bundle]-调用的AIGC模型名
        public static final String P_KEY_AIGC_MODEL = "aigc_model";

        // [android.os.Bundle]-应用包名，如："cn.dradaria.notepad.preset"
        public static final String P_KEY_APP_PACKAGE = "app_package";

        // [android.os.Bundle]-应用名称
        public static final String P_KEY_APP_NAME = "app_name";

        // [android.os.Bundle]-扣费时间戳
        public static final String P_KEY_TIME = "time";

        // [android.os.Bundle]-未登录时的登录引导设置
        public static final String P_KEY_NO_LOGIN_GUIDE = "no_login_guide";

        // [android.os.Bundle]-余额不足时的充值引导设置
        public static final String P_KEY_NO_RECHARGE_GUIDE = "no_recharge_guide";

        // [android.os.Bundle]-是否先执行功能后扣费
        public static final String P_KEY_PAY_AFTER = "pay_after";

        /**
         * Same literal "user_id" as R_KEY_USER_ID below, so within one Bundle the two names
         * address a single entry and a later put replaces the earlier value.
         */
        public static final String P_KEY_USER_ID = "user_id";

        // 付费结果
        public static final String R_KEY_PAYMENT_RESULT = "payment_result";

        // 付费订单编号
        public static final String R_KEY_PAYMENT_ORDER_ID = "payment_order_id";

        /**
         * Same literal as ProcessRefund.P_KEY_PAYMENT_NUMBER, so a value read under this key can
         * be put back under the refund key unchanged.
         */
        public static final String R_KEY_PAYMENT_NUMBER = "payment_number";

        public static final String R_KEY_USER_ID = "user_id";
    }

    public static class ProcessRefund {
        public static final String METHOD = "processRefund";

        /**
         * These are the two fixed strings defined for use with P_KEY_REASON, and they are compared
         * as exact text.
         */
        public static final String VAL_REASON_NO_RESULT = "NO_RESULT";
        public static final String VAL_REASON_API_FAILED = "API_FAILED";

        public static final String P_KEY_USER_ID = "user_id";
        public static final String P_KEY_PAYMENT_NUMBER = "payment_number";
        public static final String P_KEY_REASON = "reason";

        /**
         * The only result key defined for the refund call.
         */
        public static final String R_KEY_REFUND_SUCCESS = "refund_success";
    }

    public static class GetUserInfo {
        /**
         * Its P_KEY_NO_LOGIN_GUIDE literal is the same as the one in ProcessPayment and
         * BillingStatus.
         */
        public static final String METHOD = "getUserInfo";

        public static final String P_KEY_NO_LOGIN_GUIDE = "no_login_guide";

        public static final String R_KEY_USER_LOGGED = "user_logged";
        public static final String R_KEY_USER_ID = "user_id";
        public static final String R_KEY_USER_NAME = "user_name";
        public static final String R_KEY_USER_TOKEN = "user_token";
    }

    public static class BillingStatus {
        public static final String METHOD = "billingStatus";

        public static final String P_KEY_USER_ID = "user_id";
        public static final String P_KEY_AIGC_MODEL = "aigc_model";
        public static final String P_KEY_AI_FUNC_TOKENS = "ai_func_tokens";
        public static final String P_KEY_AI_FUNC_COUNT = "ai_func_count";
        public static final String P_KEY_NO_LOGIN_GUIDE = "no_login_guide";
        public static final String P_KEY_NO_RECHARGE_GUIDE = "no_recharge_guide";


        public static final String R_KEY_USER_LOGGED = "user_logged";
        public static final String R_KEY_BILLING_STATUS = "billing_status";
        public static final String R_KEY_POINTS = "points";

    }

    /**
     * The method string is "AIFuncPrice", which does not follow the class name, so any lookup has
     * to use METHOD and not the class name.
     */
    public static class GetAIFuncPrice {
        public static final String METHOD = "AIFuncPrice";

        public static final String P_KEY_FUNC_LIST = "func_list";
    }

    public static class StartActivity {
        public static final String METHOD = "startActivity";

        public static final String P_KEY_ACTIVITY = "activity";
        public static final String VAL_USER_LOGIN = "user_login";
        public static final String VAL_USER_RECHARGE = "user_recharge";
    }

    /**
     * The result codes are not ordered by outcome: cancel is 0, success 1 and failed 2. Compare
     * against these constants, not against ranges.
     */
    public static class Callback {
        public static final int VAL_SUCCESS = 1;
        public static final int VAL_CANCEL = 0;
        public static final int VAL_FAILED = 2;
        public static final String R_KEY_USER_RECHARGE_RESULT = "recharge_result";
        /**
         * Login state values and keys are matched as exact strings, so their spelling must stay
         * identical on both sides.
         */
        public static final String VAL_KEY_LOGIN_IN = "longin_in";
        public static final String VAL_KEY_LOGIN_OUT = "longin_out";
        public static final String R_KEY_USER_LOGIN_STATE = "longin_state";
        public static final String R_KEY_USER_LOGIN_RESULT = "user_longin_result";
    }

    /**
     * Its three text model literals are the same strings as Constant's WEN_XIN_YI_YAN_* constants,
     * so a change to one set has to be made in the other too.
     */
    public static class AIModelConst {
        // 文心一言文本系列大模型名
        // 文心一言文本基础模型
        public static final String WEN_XIN_YI_YAN_BASE_TEXT_MODEL = "WenxinYiyanBaseTextModel";

        // 文心一言文本专业模型
        public static final String WEN_XIN_YI_YAN_TEXT_MODEL = "WenxinYiyanTextModel";

        // 文心一言文本极速模型
        public static final String WEN_XIN_YI_YAN_SPEED_TEXT_MODEL = "WenxinYiyanSpeedTextModel";

        // 文心一言语音大模型
        public static final String WEN_XIN_YI_YAN_VOICE_MODEL = "WenxinYiyanVoiceModel";

        // 阿里云图片描述大模型
        public static final String ALI_PICTURE_DETECT_MODEL = "AliPictureDetectModel";

        // 阿里云图片生成大模型
        public static final String ALI_PICTURE_GENERATE_MODEL = "AliPictureGenerateModel";

        // 阿里云图片训练大模型
        public static final String ALI_PICTURE_TRAINING_MODEL = "AliPictureTrainingModel";

        // 美图秀秀图片生成大模型
        public static final String MEI_TU_PICTURE_GENERATE_MODEL = "MeituPictureGenerateModel";

        // 美图秀秀图片扩展大模型
        public static final String MEI_TU_PICTURE_EXPAND_MODEL = "MeituPictureExpandModel";

        public static final String MICROSOFT_TTS = "MicrosoftTTS";

        /**
         * 判断是否为文本类型模型
         */
        public static boolean isTextAIFuncModel(String model) {
            // equals is called on the constant, so a null model returns false instead of throwing.
            // Any non-text name, such as "WenxinYiyanVoiceModel" or "MicrosoftTTS", also returns
            // false.
            return ( WEN_XIN_YI_YAN_BASE_TEXT_MODEL.equals(model)
                    || WEN_XIN_YI_YAN_SPEED_TEXT_MODEL.equals(model)
                    || WEN_XIN_YI_YAN_TEXT_MODEL.equals(model));
        }
    }
}
