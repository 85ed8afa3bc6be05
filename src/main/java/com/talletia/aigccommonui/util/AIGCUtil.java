/*
 * Static helpers for the common AIGC UI, each a self-contained call given a Context. One group
 * hands answer text elsewhere: a fixed notepad activity, the system share chooser, the clipboard,
 * or a feedback screen that also gets the question and a model name. Another reads device or app
 * state: network connectivity, the system locale, the app label (in English where possible) and a
 * vendor system property read by reflection. The rest dim and disable views, call a no-argument
 * method by reflection, parse a token count from JSON and send one tracking event. Methods that
 * take a Context and check it treat null as a no-op, or as false where they return a value.
 */
package com.talletia.aigccommonui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talletia.aigccommonui.R;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * @Desc 通用工具方法
 **/
public class AIGCUtil {
    /**
     * The pattern gives two digits each for year, month and day, six characters in all; below API
     * 26 java.time is not used and an empty string is returned.
     */
    public static String convertToYearMonthDay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate currentDate = LocalDate.now(); // 获取当前日期
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyMMdd");// 定义日期格式化器
            return currentDate.format(formatter); // 格式化日期为指定格式的字符串
        }
        return "";
    }

    /**
     * Clip label used by copyToClipboard.
     */
    public static final String AIGC_COMMON_UI = "AIGC_COMMON_UI";

    private static final String TAG = "AIGCUtil";

    /**
     * A disabled view is drawn at 30% opacity and an enabled one fully opaque.
     */
    private static final float DISABLED_ALPHA = 0.3f;
    private static final float ENABLED_ALPHA = 1f;

    /**
     * Event name sent by trackStatusEvent.
     */
    private static final String NOTEPAD_ACTIVATION_INITIATES_APP_STATISTICS = "notepad_activation_Initiates_app_statistics";
    /**
     * Keys for intent extras and tracking bundle entries.
     */
    private static final String AIMODEL = "aimodel";
    private static final String QUESTION = "question";
    private static final String ANSWER = "answer";
    private static final String AIGC_MODEL = "aigc_model";
    private static final String PROJECT = "project";
    private static final String VERSION = "version";
    private static final String VERSION_TIME = "version_time";
    private static final String PKG = "pkg";
    /**
     * Public JSON field read by getTotalTokens.
     */
    public static final String TOTAL_TOKENS = "total_tokens";

    /**
     * 保存文本到备忘录
     */
    public static void textSaveToNotepad(Context context, String answerContent) {
        // Only whether the context is null is logged, not the context object.
        Logs.i(TAG, "textSaveToNotepad context={}, text={}", context == null, answerContent);

        if (context == null) {
            return;
        }

        Intent shareIntent = new Intent();
        // An explicit component, so only that notepad activity can receive the text; startActivity
        // throws if it is not installed, and that is not caught here.
        shareIntent.setComponent(new ComponentName("cn.dradaria.notepad.preset", "cn.dradaria.notepad.NotePadEditorActivity"));
        shareIntent.setAction("cn.dradaria.notepad.action.share");
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, answerContent);
        context.startActivity(shareIntent);
    }

    /**
     * 分享信息
     */
    public static void shareText(Context context, String answerContent) {
        Logs.i(TAG, "shareText context={}, text={}", context == null, answerContent);
        if (context == null) {
            return;
        }

        // The chooser title comes from a string resource, so it follows the app's language.
        String shareText = context.getString(R.string.aigc_menu_name_share);
        //intent setting
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, answerContent);
        // Wrapping in a chooser makes the user pick a target each time instead of a saved default.
        context.startActivity(Intent.createChooser(sendIntent, shareText));
    }

    public static void copyToClipboard(Context context, String text){
        Logs.i(TAG, "copyToClipboard context={}, text={}", context == null, text);

        if (context == null){
            return;
        }

        // The clipboard service is fetched from whichever Context is passed.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(AIGC_COMMON_UI, text);
        clipboardManager.setPrimaryClip(clip);

        // The toast uses the application context, so it does not depend on the caller's window.
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置按钮的样式
     */
    public static void setEnable(View view, boolean enabled) {
        // A null view is ignored; alpha and enabled state always change together.
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
        }
    }

    /**
     * getDeclaredMethod finds only a no-argument method declared on the object's own runtime
     * class, not one it inherits; a null object, a missing method or an exception thrown by the
     * method is logged and not rethrown.
     */
    public static void callHiddenMethod(Object object, String functionName) {
        try {
            Method method = object.getClass().getDeclaredMethod(functionName);
            method.setAccessible(true);
            method.invoke(object);
            Logs.i(TAG, "callHiddenMethod success methodName={}", functionName);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(TAG, "callHiddenMethod error", e);
        }
    }

    /**
     * Reads the device's first preferred locale from system resources, not an app-level override.
     * Examples: zh with no country gives true, zh-CN gives true, zh-TW and en-US give false.
     */
    public static boolean systemLanguageIsChinese(){
        // 获取系统首选语言区域设置
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        // 判断当前语言是否为简体中文或中文
        // Language and country are compared, so script-tagged locales such as zh-Hans-CN count too.
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage())
                && (locale.getCountry().isEmpty() || Locale.SIMPLIFIED_CHINESE.getCountry().equals(locale.getCountry()));
    }

    /**
     * Example: {"total_tokens":42} gives 42. A missing key makes get return null and getAsInt
     * throw, and input that is not a JSON object also throws; both paths return 0, so 0 can mean
     * an empty count or a failure.
     */
    public static int getTotalTokens(String data) {
        try{
            // 解析 JSON 字符串为 JsonObject
            JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();

            return jsonObject.get(TOTAL_TOKENS).getAsInt();
        }catch (JsonSyntaxException e) {
            Logs.e(TAG, "getTotalTokens JSON format error ", e);
        }catch (Exception e) {
            Logs.e(TAG, "getTotalTokens Exception ", e);
        }

        return 0;
    }

    /**
     * 根据包名查询应用名称
     */
    public static String getAppNameAlias(Context context) {
        // For this one package the label comes from the library's own string resource instead of
        // the package manager.
        if (TextUtils.equals(context.getPackageName(), "com.talletia.intellitext")){
            return context.getString(R.string.app_name);
        }

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // 获取ApplicationInfo对象
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包名时忽略，返回默认名称
        }

        // 获取应用信息
        CharSequence label = appInfo != null ? packageManager.getApplicationLabel(appInfo) : "Unknown";

        // "Unknown" is used only when the package lookup failed.
        return label.toString();
    }

    /*
     * 获取应用的英文名称，失败时返回当前语言下的名称
     */
    public static String getAppName(Context context){
        // The label in the current language is computed first as the fallback for when the English
        // lookup below fails.
        String appName = "";

        if (TextUtils.equals(context.getPackageName(), "com.talletia.intellitext")){
            appName = context.getString(R.string.app_name);
        }else {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
        }

        try {
            // labelRes is 0 when the label is not a string resource; getString(0) then throws, and
            // the fallback name is kept.
            int stringId = TextUtils.equals(context.getPackageName(), "com.talletia.intellitext") ?
                    R.string.app_name: context.getApplicationInfo().labelRes;

            // The current configuration is copied so only the locale differs in the temporary
            // resources.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale("en"));
            Context configurationContext = context.createConfigurationContext(configuration);
            appName = configurationContext.getResources().getString(stringId);
        }catch (Exception e){
            Logs.w(TAG, "getAppName appName={}, error={}", appName, e);
        }

        return appName;
    }

    /**
     * 调起反馈界面
     */
    public static void startUserguideActivity(Context context, String question, String answer) {
        Logs.i(TAG, "startUserguideActivity context={}", context == null);
        if (context == null) {
            return;
        }

        // Implicit action limited to one package, so only that app's matching activity is started.
        Intent activityIntent = new Intent();
        activityIntent.setPackage("com.talletia.userguide");
        activityIntent.setAction("com.talletia.userguide.aifeedback.action.SEND_AI_FEEDBACK");
        activityIntent.putExtra(QUESTION, question);
        activityIntent.putExtra(ANSWER, answer);
        activityIntent.putExtra(AIMODEL, "WenxinYiyanSpeedTextModel");
        activityIntent.putExtra(PKG, context.getPackageName());
        // setFlags replaces any flags already on the intent; single-top reuses the activity if it
        // is already on top.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(activityIntent);
    }

    /**
     * 判断网络连接
     */
    public static boolean isConnected(Context context) {
        Logs.i(TAG, "isConnected context={}", context == null);

        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            Logs.i(TAG, "isConnected manager is null!!!");
            return false;
        }
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as not
        // connected.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        Logs.i(TAG, "isConnected manager activeNetworkInfo={}, isConnected={}", activeNetworkInfo, isConnected);
        return isConnected;
    }

    /**
     *埋点
     */
    public static void trackStatusEvent(Context context) {
        Logs.i(TAG, "trackStatusEvent context={}", context == null);
        if (context == null) {
            return;
        }
        // The tracker is initialised on every call, before sending, and outside the try, so an
        // exception from init reaches the caller.
        ZteTrackManager.getInstance().init(context);
        try {
            Bundle bundleEvent = new Bundle();

            // The bundle carries the device model and fixed version and model strings.
            bundleEvent.putString(PROJECT, Build.MODEL);
            bundleEvent.putString(VERSION, "8.0.000");
            bundleEvent.putString(VERSION_TIME, "2405291101");
            bundleEvent.putString(AIGC_MODEL, "WenxinYiyanSpeedTextModel");
            Logs.i(TAG, "trackStatusEvent PROJECT={},VERSION={}", Build.MODEL, "8.0.000");

            ZteTrackManager.getInstance().sendEvent(context.getPackageName(), NOTEPAD_ACTIVATION_INITIATES_APP_STATISTICS, bundleEvent);
        } catch (Exception e) {
            Logs.e(TAG, "trackStatusEvent error", e);
        }
    }

    public static boolean isRedMagicProject() {
        String vendorProperty = "";
        try {
            // SystemProperties is not public API, so its static get(String) is reached by
            // reflection; the class is passed as receiver, which a static invoke ignores.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            vendorProperty = (String) getMethod.invoke(systemPropertiesClass, "ro.vendor.feature.zte_feature_red_magic");
        } catch (Exception e) {
            Logs.e(TAG, "isRedMagicProject", e);
        }
        Logs.i(TAG, "isRedMagicProject vendorProperty={}", vendorProperty);
        // True only when the property reads "true" in any case; a failed lookup leaves it empty
        // and gives false.
        return "true".equalsIgnoreCase(vendorProperty);
    }
}
