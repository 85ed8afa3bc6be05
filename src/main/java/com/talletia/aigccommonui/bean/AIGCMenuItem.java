/*
 * Data holder for one submenu entry, with public fields for an id, a title, an icon resource and
 * an optional IAIGCMenu listener.
 */
package com.talletia.aigccommonui.bean;

import com.talletia.aigccommonui.IAIGCMenu;

/**
 * AIGC子菜单参数实体类
 *
 */
public class AIGCMenuItem {
    public int id;
    public String menuTitle;
    public int iconRes;
    public IAIGCMenu.AIGCMenuListener listener;

    public AIGCMenuItem() {
    }

    public AIGCMenuItem(int id, String menuTitle, int iconRes, IAIGCMenu.AIGCMenuListener listener) {
        this.id = id;
        this.menuTitle = menuTitle;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    /**
     * Leaves listener null, so code that reads the field must allow for that.
     */
    public AIGCMenuItem(int id, String menuTitle, int iconRes) {
        this.id = id;
        this.menuTitle = menuTitle;
        this.iconRes = iconRes;
    }

    @Override
    public String toString() {
        return "AIGCMenuItem{" +
                "id=" + id +
                ", menuTitle='" + menuTitle + '\'' +
                ", iconRes=" + iconRes +
                ", listener=" + listener +
                '}';
    }
}
