/*
 * Holds the shared constants of the AIGC UI and turns a feature bit mask into menu data. Creation
 * items use the bits 0x1 to 0x200 and edit items use 0x10000 to 0x1000000, so one long can switch
 * on any mix of both groups. getFeatureByPackageName picks a mask from the host app's package
 * name. getAIGCGroupById takes a group string plus a mask and hands it to matchCreationModule or
 * matchEditModule, which build an AIGCGroupDataBean holding the enabled items in a fixed order.
 * Tone and language option lists are rebuilt from string resources on every call, and userId and
 * userName are mutable static state shared by every caller in the process.
 */
package com.talletia.aigccommonui;

import android.content.Context;
import android.text.TextUtils;

import com.talletia.aigccommonui.bean.AIGCGroupDataBean;
import com.talletia.aigccommonui.bean.AIGCItemDataBean;
import com.talletia.aigccommonui.bean.AIGCItemOptionsDataBean;
import com.talletia.aigccommonui.util.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共常量类
 */
public class Constant {
    /**
     * Log tag passed to Logs.w when a group id or a host package name finds no match.
     */
    private static final String TAG = "Constant";
    /**
     * The enum constant names are the same strings as MSG_AI_CREATION and MSG_AI_EDIT, so
     * AIBusiness.AI_EDIT.name() is a valid id for getAIGCGroupById.
     */
    public enum AIBusiness {
        AI_CREATION,
        AI_EDIT
    }

    // AI创作分组标识
    public static final String MSG_AI_CREATION = "AI_CREATION";

    // AI编辑分组标识
    public static final String MSG_AI_EDIT = "AI_EDIT";

    // 当前用户ID
    public static String userId = "";

    // 当前用户名称
    public static String userName = "";

    // AI创作模块
    public static final long AI_CREATION = 0x800000000L;

    // 自由创作模块
    public static final long AI_CREATION_FREE = 0x1L;

    // 头脑风暴模块
    public static final long AI_CREATION_BRAINSTORMING = 0x2L;

    // 文章模块
    public static final long AI_CREATION_ARTICLE = 0x4L;

    // 要点模块
    public static final long AI_CREATION_MAIN_POINT = 0x8L;

    // 利弊模块(优缺点)
    public static final long AI_CREATION_ADVANTAGES_AND_DISADVANTAGES = 0x10L;

    // 待办模块
    public static final long AI_CREATION_TO_DO_LIST = 0x20L;

    // 新闻稿模块
    public static final long AI_CREATION_NEWS_DRAFT = 0x40L;

    // 广告策划书模块
    public static final long AI_CREATION_ADVERTISING_PROPOSAL = 0x80L;

    // 会议议程模块
    public static final long AI_CREATION_MEETING_AGENDA = 0x100L;

    // 现代诗模块
    public static final long AI_CREATION_MODERN_POETRY = 0x200L;

    // AI编辑模块
    public static final long AI_EDIT = 0x400000000L;

    // 内容扩充模块
    public static final long AI_EDIT_CONTENT_EXPANSION = 0x1000000L;

    // 续写模块
    public static final long AI_EDIT_CONTINUE = 0x10000L;

    // 简化模块
    public static final long AI_EDIT_SIMPLIFY = 0x20000L;

    // 润色模块
    public static final long AI_EDIT_POLISH = 0x40000L;

    // 摘要提取模块
    public static final long AI_EDIT_EXTRACT_SUMMARY = 0x80000L;

    // 解释模块
    public static final long AI_EDIT_EXPLAIN = 0x100000L;

    // 翻译模块
    public static final long AI_EDIT_TRANSLATE = 0x200000L;

    // 待办提取模块
    public static final long AI_EDIT_EXTRACT_TO_DO = 0x400000L;

    // 会议总结模块
    public static final long AI_EDIT_MEETING_SUMMARY = 0x800000L;

    // 前端展示，语调选项
    public static final int AI_TONE = 1000;

    // 前端展示，专业
    public static final int AI_TONE_MAJOR = AI_TONE  + 1;

    // 前端展示，口语化
    public static final int AI_TONE_SPOKEN_LANGUAGE = AI_TONE  + 2;

    // 前端展示，直率
    public static final int AI_TONE_FRANK = AI_TONE  + 3;

    // 前端展示，自信
    public static final int AI_TONE_CONFIDENCE = AI_TONE  + 4;

    // 前端展示，友善
    public static final int AI_TONE_FRIENDLY = AI_TONE  + 5;
    
    // 前端展示，语种选项
    public static final int AI_LANGUAGE = 2000;

    // 前端展示，中文
    public static final int AI_LANGUAGE_CHINESE = AI_LANGUAGE  + 1;

    // 前端展示，英文
    public static final int AI_LANGUAGE_ENGLISH = AI_LANGUAGE  + 2;

    // 前端展示，日文
    public static final  int AI_LANGUAGE_JAPANESE = AI_LANGUAGE  + 3;

    // 前端展示，法语
    public static final int AI_LANGUAGE_FRENCH = AI_LANGUAGE  + 4;

    // 前端展示，西班牙语
    public static final int AI_LANGUAGE_SPANISH = AI_LANGUAGE  + 5;

    // 前端展示，葡萄牙语
    public static final int AI_LANGUAGE_PORTUGUESE = AI_LANGUAGE  + 6;

    // 前端展示，德语
    public static final int AI_LANGUAGE_GERMAN = AI_LANGUAGE  + 7;

    // 前端展示，韩语
    public static final  int AI_LANGUAGE_KOREAN = AI_LANGUAGE  + 8;

    // 前端展示，意大利语
    public static final int AI_LANGUAGE_ITALIAN = AI_LANGUAGE  + 9;

    // 前端展示，俄语
    public static final int AI_LANGUAGE_RUSSIAN = AI_LANGUAGE  + 10;

    // 前端展示，印尼语
    public static final int AI_LANGUAGE_INDONESIAN = AI_LANGUAGE  + 11;

    // 发送文本指令
    public static final int MSG_SEND_TEXT_CMD = 3;

    // 接收到大模型生成出来的句子
    public static final int MSG_RECEIVE_TEXT = 4;

    // 接收到大模型生成不带选项卡的句子
    public static final int MSG_RECEIVE_TEXT_NO_OPTIONS = 5;

    // 选择选项
    public static final int MSG_SELECT_OPTIONS = 7;

    // 文心一言文本系列大模型名
    // 文心一言基础版文本大模型
    public static final String WEN_XIN_YI_YAN_BASE_TEXT_MODEL ="WenxinYiyanBaseTextModel";

    // 文心一言专业版文本大模型
    public static final String WEN_XIN_YI_YAN_PRO_TEXT_MODEL ="WenxinYiyanTextModel";

    // 文心一言极速版文本大模型
    public static final String WEN_XIN_YI_YAN_SPEED_TEXT_MODEL ="WenxinYiyanSpeedTextModel";

    // 创作主题
    public static final String CREATIVE_WRITING = "Creative Writing";

    // 模型切换ContentProvider的查询与更新地址
    public static final String MODEL_QUERY_URI = "content://com.talletia.aigc.ui.settings.switchstateprovider.ModelSwitchContentProvider/query";

    /**
     * Uses the same provider authority as MODEL_QUERY_URI and differs only in its last path
     * segment, so a change to the authority has to be made in both.
     */
    public static final String MODEL_UPDATE_URI = "content://com.talletia.aigc.ui.settings.switchstateprovider.ModelSwitchContentProvider/update";

    public static final String MODEL_QUERY_MODEL_NAME = "model";

    // 点赞状态，0未选 1赞 2踩
    public static final int THUMB_STATUS_NO = 0;
    public static final int THUMB_STATUS_UP = 1;
    public static final int THUMB_STATUS_DOWN = 2;

    // 系统提示消息
    public static final int MSG_SYSTEM_MSG = 0;

    // 历史记录提示消息
    public static final int MSG_SYSTEM_HISTORY_TIP = 1;

    // 业务展示消息
    public static final int MSG_BUSINESS_SHOW = 2;

    // 系统充值跳转
    public static final int MSG_SYSTEM_RECHARGE = 6;

    // 系统登录跳转
    public static final int MSG_SYSTEM_LOGIN = 8;

    // 应用包名
    // notepad应用包名
    public static final String PACKAGE_NAME_NOTEPAD = "cn.dradaria.notepad.preset";

    // intelliText应用包名
    public static final String PACKAGE_NAME_INTELLITEXT = "com.talletia.intellitext";

    // Recommend应用包名
    public static final String PACKAGE_NAME_RECOMMEND = "com.talletia.recommend";

    // Recorder应用包名
    public static final String PACKAGE_NAME_RECORDER = "cn.zte.recorder";

    /**
     * 根据分组标识返回对应的模块数据bean
     */
    public static AIGCGroupDataBean getAIGCGroupById(Context context, String id, long features) {
        // A switch on a String throws NullPointerException when id is null, so id must be
        // non-null. The match is exact and case-sensitive, so "ai_edit" falls to the default
        // branch.
        switch (id) {
            case MSG_AI_CREATION:
                // The mask is passed on unchanged. Each match method tests only its own group's
                // bits and ignores the rest, so the same full mask can be given for either group.
                return matchCreationModule(context, features);
            case MSG_AI_EDIT:
                return matchEditModule(context, features);
            default:
                // An unknown id is logged and returns null. A known group with no enabled item
                // also returns null, so callers must null-check the result either way.
                Logs.w(TAG, "getAIGCGroupById not match, msg={}", id);
                return null;
        }
    }

    /**
     * Chooses the feature mask by exact comparison of the calling context's package name with the
     * four known package constants. Only bits equal to an item constant have any effect later in
     * matchCreationModule, matchEditModule, isCreationModule and isEditModule.
     */
    public static long getFeatureByPackageName(Context context) {
        String packageName = context.getPackageName();
        if (TextUtils.equals(packageName, PACKAGE_NAME_NOTEPAD)) {
            // Traced bit by bit, 0xFF7FFFFF sets all ten creation bits (0x1 to 0x200) and the edit
            // bits 0x10000 to 0x400000 plus 0x1000000. The only item left off is
            // AI_EDIT_MEETING_SUMMARY (0x800000).
            return 0xFF7FFFFFL;
        } else if (TextUtils.equals(packageName, PACKAGE_NAME_INTELLITEXT)) {
            // 0x5F0000 equals 0x400000 | 0x100000 | 0x80000 | 0x40000 | 0x20000 | 0x10000, which
            // is continue, simplify, polish, extract summary, explain and extract to-do. Translate
            // (0x200000), meeting summary and content expansion are off, and with no creation bit
            // set matchCreationModule returns null.
            return 0x5F0000L;
        } else if (TextUtils.equals(packageName, PACKAGE_NAME_RECOMMEND)) {
            // Same mask as the intellitext branch, so both packages get identical menus.
            return 0x5F0000L;
        } else if (TextUtils.equals(packageName, PACKAGE_NAME_RECORDER)) {
            // 0xFF0000 covers all eight edit bits from 0x10000 to 0x800000, including translate
            // and meeting summary. Content expansion (0x1000000) and every creation bit stay
            // clear.
            return 0xFF0000L;
        } else {
            Logs.w(TAG, "getFeatureByPackageName not match, packageName={}", packageName);
            // An unmatched package gets 0xFFFFFFFF, which contains every item bit of both groups.
            // The group codes AI_CREATION and AI_EDIT lie above bit 31 and are not in it, but no
            // method here tests them against a mask.
            return 0xFFFFFFFFL;
        }
    }

    /**
     * AI创作模块匹配所有功能图标
     */
    public static AIGCGroupDataBean matchCreationModule(Context context, long features) {
        // A new list is built on each call and handed to the returned bean, so no two calls share
        // a list.
        List<AIGCItemDataBean> itemDataList = new ArrayList<>();
        // Each test checks one bit, and items are appended in the order of these tests, not in the
        // order the bits appear in the mask. For example, features 0x5 yields the free item and
        // then the article item. Every item stores its own code, a display name resolved now, a
        // drawable and a command string resource id.
        if ((features & AI_CREATION_FREE) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_FREE,
                    context.getString(R.string.aigc_module_name_creation_free),
                    R.drawable.creation_free, R.string.aigc_module_creation_free_cmd));
        }
        if ((features & AI_CREATION_BRAINSTORMING) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_BRAINSTORMING,
                    context.getString(R.string.aigc_module_name_creation_brainstorming),
                    R.drawable.creation_brainstorming, R.string.aigc_module_creation_brainstorming_cmd));
        }
        if ((features & AI_CREATION_ARTICLE) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_ARTICLE,
                    context.getString(R.string.aigc_module_name_creation_article),
                    R.drawable.creation_article, R.string.aigc_module_creation_article_cmd));
        }
        if ((features & AI_CREATION_MAIN_POINT) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_MAIN_POINT,
                    context.getString(R.string.aigc_module_name_creation_main_point),
                    R.drawable.creation_main_point, R.string.aigc_module_creation_main_point_cmd));
        }
        if ((features & AI_CREATION_ADVANTAGES_AND_DISADVANTAGES) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_ADVANTAGES_AND_DISADVANTAGES,
                    context.getString(R.string.aigc_module_name_creation_advantages_and_disadvantages),
                    R.drawable.creation_advantages_and_disadvantages, R.string.aigc_module_creation_advantages_and_disadvantages_cmd));
        }
        if ((features & AI_CREATION_TO_DO_LIST) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_TO_DO_LIST,
                    context.getString(R.string.aigc_module_name_creation_to_do_list),
                    R.drawable.creation_to_do_list, R.string.aigc_module_creation_to_do_list_cmd));
        }
        if ((features & AI_CREATION_NEWS_DRAFT) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_NEWS_DRAFT,
                    context.getString(R.string.aigc_module_name_creation_news_draft),
                    R.drawable.creation_news_draft, R.string.aigc_module_creation_news_draft_cmd));
        }
        if ((features & AI_CREATION_ADVERTISING_PROPOSAL) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_ADVERTISING_PROPOSAL,
                    context.getString(R.string.aigc_module_name_creation_advertising_proposal),
                    R.drawable.creation_advertising_proposal, R.string.aigc_module_creation_advertising_proposal_cmd));
        }
        if ((features & AI_CREATION_MEETING_AGENDA) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_MEETING_AGENDA,
                    context.getString(R.string.aigc_module_name_creation_meeting_agenda),
                    R.drawable.creation_meeting_agenda, R.string.aigc_module_creation_meeting_agenda_cmd));
        }
        if ((features & AI_CREATION_MODERN_POETRY) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_CREATION_MODERN_POETRY,
                    context.getString(R.string.aigc_module_name_creation_modern_poetry),
                    R.drawable.creation_modern_poetry, R.string.aigc_module_creation_modern_poetry_cmd));
        }
        // With no matching bit, the method returns null rather than a group with an empty list.
        // For example, the 0x5F0000 mask has no creation bit and lands here.
        if (itemDataList.isEmpty()) {
            return null;
        } else {
            // The group is tagged with the group code AI_CREATION (0x800000000), not with any of
            // the item bits that selected its entries.
            AIGCGroupDataBean aigcGroupDataBean = new AIGCGroupDataBean(AI_CREATION,
                    context.getString(R.string.aigc_module_name_creation));
            aigcGroupDataBean.setItemDataList(itemDataList);
            return aigcGroupDataBean;
        }
    }

    /**
     * AI编辑模块匹配所有功能图标
     */
    public static AIGCGroupDataBean matchEditModule(Context context, long features) {
        List<AIGCItemDataBean> itemDataList = new ArrayList<>();
        // Edit items are appended in the order of these tests. Content expansion is tested last
        // even though it has the highest bit, so it always ends the list when enabled.
        if ((features & AI_EDIT_CONTINUE) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_CONTINUE,
                    context.getString(R.string.aigc_module_name_edit_continue),
                    R.drawable.edit_continue, R.string.aigc_module_edit_continue_cmd));
        }
        if ((features & AI_EDIT_SIMPLIFY) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_SIMPLIFY,
                    context.getString(R.string.aigc_module_name_edit_simplify),
                    R.drawable.edit_simplify, R.string.aigc_module_edit_simplify_cmd));
        }
        if ((features & AI_EDIT_POLISH) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_POLISH,
                    context.getString(R.string.aigc_module_name_edit_polish),
                    R.drawable.edit_polish, R.string.aigc_module_edit_polish_cmd));
        }
        if ((features & AI_EDIT_EXTRACT_SUMMARY) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_EXTRACT_SUMMARY,
                    context.getString(R.string.aigc_module_name_edit_extract_summary),
                    R.drawable.edit_extract_summary, R.string.aigc_module_edit_extract_summary_cmd));
        }
        if ((features & AI_EDIT_EXPLAIN) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_EXPLAIN,
                    context.getString(R.string.aigc_module_name_edit_explain),
                    R.drawable.edit_explain, R.string.aigc_module_edit_explain_cmd));
        }
        // Translate is the only item built with the longer constructor. It adds a tip string
        // resource, a true flag, and a freshly built language option list from getAILanguageData.
        if ((features & AI_EDIT_TRANSLATE) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_TRANSLATE,
                    context.getString(R.string.aigc_module_name_edit_translate),
                    R.drawable.edit_translate, R.string.aigc_module_edit_translate_cmd,
                    R.string.aigc_module_edit_translate_tip, true, getAILanguageData(context)));
        }
        if ((features & AI_EDIT_EXTRACT_TO_DO) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_EXTRACT_TO_DO,
                    context.getString(R.string.aigc_module_name_edit_extract_to_do),
                    R.drawable.edit_extract_to_do, R.string.aigc_module_edit_extract_to_do_cmd));
        }
        if ((features & AI_EDIT_MEETING_SUMMARY) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_MEETING_SUMMARY,
                    context.getString(R.string.aigc_module_name_edit_meeting_summary),
                    R.drawable.edit_meeting_summary, R.string.aigc_module_edit_meeting_summary_cmd));
        }
        if ((features & AI_EDIT_CONTENT_EXPANSION) != 0) {
            itemDataList.add(new AIGCItemDataBean(AI_EDIT_CONTENT_EXPANSION,
                    context.getString(R.string.aigc_module_name_edit_content_expansion),
                    R.drawable.edit_content_expansion, R.string.aigc_module_edit_content_expansion_cmd));
        }
        // As in matchCreationModule, an empty selection gives null, and a non-empty one is wrapped
        // in a group tagged with AI_EDIT (0x400000000).
        if (itemDataList.isEmpty()) {
            return null;
        } else {
            AIGCGroupDataBean aigcGroupDataBean = new AIGCGroupDataBean(AI_EDIT,
                    context.getString(R.string.aigc_module_name_edit));
            aigcGroupDataBean.setItemDataList(itemDataList);
            return aigcGroupDataBean;
        }
    }

    /**
     * 根据功能Code去获取对应名称
     */
    public static int getModuleNameById(long moduleFunCode) {
        // Compares with == against single item codes, so only an exact code matches a branch. A
        // combined mask such as 0x3, or a group code such as AI_CREATION, falls through to the
        // default and gets the free-creation name. The result is a string resource id, not the
        // text itself.
        if (moduleFunCode == AI_CREATION_FREE) {
            return R.string.aigc_module_name_creation_free;
        } else if (moduleFunCode == AI_CREATION_BRAINSTORMING) {
            return R.string.aigc_module_name_creation_brainstorming;
        } else if (moduleFunCode == AI_CREATION_ARTICLE) {
            return R.string.aigc_module_name_creation_article;
        } else if (moduleFunCode == AI_CREATION_MAIN_POINT) {
            return R.string.aigc_module_name_creation_main_point;
        } else if (moduleFunCode == Constant.AI_CREATION_ADVANTAGES_AND_DISADVANTAGES) {
            return R.string.aigc_module_name_creation_advantages_and_disadvantages;
        } else if (moduleFunCode == AI_CREATION_TO_DO_LIST) {
            return R.string.aigc_module_name_creation_to_do_list;
        } else if (moduleFunCode == AI_CREATION_NEWS_DRAFT) {
            return R.string.aigc_module_name_creation_news_draft;
        } else if (moduleFunCode == AI_CREATION_ADVERTISING_PROPOSAL) {
            return R.string.aigc_module_name_creation_advertising_proposal;
        } else if (moduleFunCode == AI_CREATION_MEETING_AGENDA) {
            return R.string.aigc_module_name_creation_meeting_agenda;
        } else if (moduleFunCode == AI_CREATION_MODERN_POETRY) {
            return R.string.aigc_module_name_creation_modern_poetry;
        } else if (moduleFunCode == AI_EDIT_CONTINUE) {
            return R.string.aigc_module_name_edit_continue;
        } else if (moduleFunCode == AI_EDIT_SIMPLIFY) {
            return R.string.aigc_module_name_edit_simplify;
        } else if (moduleFunCode == AI_EDIT_POLISH) {
            return R.string.aigc_module_name_edit_polish;
        } else if (moduleFunCode == AI_EDIT_EXTRACT_SUMMARY) {
            return R.string.aigc_module_name_edit_extract_summary;
        } else if (moduleFunCode == AI_EDIT_EXPLAIN) {
            return R.string.aigc_module_name_edit_explain;
        } else if (moduleFunCode == AI_EDIT_TRANSLATE) {
            return R.string.aigc_module_name_edit_translate;
        } else if (moduleFunCode == AI_EDIT_EXTRACT_TO_DO) {
            return R.string.aigc_module_name_edit_extract_to_do;
        } else if (moduleFunCode == AI_EDIT_MEETING_SUMMARY) {
            return R.string.aigc_module_name_edit_meeting_summary;
        } else if (moduleFunCode == AI_EDIT_CONTENT_EXPANSION) {
            return R.string.aigc_module_name_edit_content_expansion;
        } else {
            // 默认值，自由创作
            return R.string.aigc_module_name_creation_free;
        }
    }

    /**
     * 获取语调或语种数据
     */
    public static List<AIGCItemOptionsDataBean> getAIOptionsListData(Context context, int type) {
        // type must be one of the base codes, AI_TONE (1000) or AI_LANGUAGE (2000). An item code
        // such as AI_TONE_MAJOR (1001) matches neither case and returns null.
        switch (type) {
            case AI_TONE:
                return getAIToneData(context);
            case AI_LANGUAGE:
                return getAILanguageData(context);
            default:
                return null;
        }
    }

    /**
     * 语种数据集
     */
    private static List<AIGCItemOptionsDataBean> getAILanguageData(Context context) {
        // List order is display order and does not follow the numeric codes. French (2004) comes
        // before Japanese (2003), and Chinese and English lead the list. All eleven language
        // constants are included, each with its name read from the given context.
        List<AIGCItemOptionsDataBean> languageOptionsList = new ArrayList<>();
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_CHINESE,
                        context.getString(R.string.aigc_language_chinese)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_ENGLISH,
                        context.getString(R.string.aigc_language_english)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_FRENCH,
                        context.getString(R.string.aigc_language_french)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_GERMAN,
                        context.getString(R.string.aigc_language_german)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_JAPANESE,
                        context.getString(R.string.aigc_language_japanese)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_KOREAN,
                        context.getString(R.string.aigc_language_korean)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_SPANISH,
                        context.getString(R.string.aigc_language_spanish)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_PORTUGUESE,
                        context.getString(R.string.aigc_language_portuguese)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_ITALIAN,
                        context.getString(R.string.aigc_language_italian)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_RUSSIAN,
                        context.getString(R.string.aigc_language_russian)));
        languageOptionsList
                .add(new AIGCItemOptionsDataBean(AI_LANGUAGE_INDONESIAN,
                        context.getString(R.string.aigc_language_indonesian)));
        return languageOptionsList;
    }

    /**
     * 语调数据集
     */
    private static List<AIGCItemOptionsDataBean> getAIToneData(Context context) {
        // Five tone entries, added in code order 1001 to 1005. Names are fetched from the context
        // on each call, so they follow the context's current resources.
        List<AIGCItemOptionsDataBean> toneOptionsList = new ArrayList<>();
        toneOptionsList
                .add(new AIGCItemOptionsDataBean(AI_TONE_MAJOR,
                        context.getString(R.string.aigc_tone_major)));
        toneOptionsList
                .add(new AIGCItemOptionsDataBean(AI_TONE_SPOKEN_LANGUAGE,
                        context.getString(R.string.aigc_tone_spoken_language)));
        toneOptionsList
                .add(new AIGCItemOptionsDataBean(AI_TONE_FRANK,
                        context.getString(R.string.aigc_tone_frank)));
        toneOptionsList
                .add(new AIGCItemOptionsDataBean(AI_TONE_CONFIDENCE,
                        context.getString(R.string.aigc_tone_confidence)));
        toneOptionsList
                .add(new AIGCItemOptionsDataBean(AI_TONE_FRIENDLY,
                        context.getString(R.string.aigc_tone_friendly)));
        return toneOptionsList;
    }

    /**
     * 判断是否是创作模块
     */
    public static boolean isCreationModule(long features) {
        // Returns true if any one of the ten creation bits is set. The result does not exclude
        // isEditModule: for 0xFF7FFFFF both methods return true. The group code itself is not
        // tested, so isCreationModule(AI_CREATION) is false.
        return ((features & AI_CREATION_FREE) != 0 ||
                (features & AI_CREATION_BRAINSTORMING) != 0||
                (features & AI_CREATION_ARTICLE) != 0 ||
                (features & AI_CREATION_MAIN_POINT) != 0||
                (features & AI_CREATION_ADVANTAGES_AND_DISADVANTAGES) != 0 ||
                (features & AI_CREATION_TO_DO_LIST) != 0 ||
                (features & AI_CREATION_NEWS_DRAFT) != 0||
                (features & AI_CREATION_ADVERTISING_PROPOSAL) != 0 ||
                (features & AI_CREATION_MEETING_AGENDA) != 0 ||
                (features & AI_CREATION_MODERN_POETRY) != 0);
    }

    /**
     * 判断是否是AI编辑模块
     */
    public static boolean isEditModule(long features) {
        // Returns true if any of the nine edit bits is set. For example, 0x5F0000 gives true,
        // while 0x3FF (all creation bits and nothing else) gives false.
        return ((features & AI_EDIT_CONTINUE) != 0 ||
                (features & AI_EDIT_SIMPLIFY) != 0||
                (features & AI_EDIT_POLISH) != 0 ||
                (features & AI_EDIT_EXTRACT_SUMMARY) != 0||
                (features & AI_EDIT_EXPLAIN) != 0 ||
                (features & AI_EDIT_TRANSLATE) != 0 ||
                (features & AI_EDIT_EXTRACT_TO_DO) != 0||
                (features & AI_EDIT_MEETING_SUMMARY) != 0 ||
                (features & AI_EDIT_CONTENT_EXPANSION) != 0);
    }
}
