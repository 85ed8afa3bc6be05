package com.talletia.aigccommonui;

import android.view.View;

import com.talletia.aigccommonui.bean.AIGCMenuItem;

/**
 * AI菜单UI接口
 */
public interface IAIGCMenu {

    /**
     * 显示ActionMenuPopup
     */
    void show();

    /**
     * 返回AIGC menu是否显示
     */
    boolean isShowing();

    /**
     * 添加AIGC menu
     * @param itemList
     */
    void addAIGCMenu(AIGCMenuItem... itemList);

    /**
     * 更新AIGC menu
     * @param itemList
     */
    void updateAIGCMenu(AIGCMenuItem... itemList);

    /**
     * 删除指定菜单
     * @param itemIdList
     */
    void removeActionMenu(int... itemIdList);

    /**
     * 设置菜单是否可用
     * @param id
     * @param isEnable
     */
    void setActionMenusEnable(int id, boolean isEnable);

    /**
     * ActionMenuPopup监听器，便于获取用户的选择
     */
    interface AIGCMenuListener {
        /**
         * ActionMenuPopup item的点击回调接口
         * @param view item项所在的View
         * @param actionId item项的ID值
         * @param symbol item项的符号标识
         */
        void onActionMenuItemClick(View view, final long actionId, final String symbol);
    }
}
