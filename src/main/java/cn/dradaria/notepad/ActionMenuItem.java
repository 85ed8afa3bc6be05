/*
 * Mutable value for one action menu entry: the id, which the menu view uses as its tag, plus the
 * title, the icon resource and a flag that hides the entry when it is passed to an update.
 */
package cn.dradaria.notepad;

public class ActionMenuItem {
    public int id; // menu ID
    public String menuTitle; // menu title
    public int iconRes; // menu icon
    public boolean isDelete; // whether remove this menu

    /**
     * isDelete keeps its default of false, so an item built this way is shown.
     */
    public ActionMenuItem(int id, String menuTitle, int iconRes) {
        this.id = id;
        this.menuTitle = menuTitle;
        this.iconRes = iconRes;
    }

    public ActionMenuItem(int id, String menuTitle, int iconRes, boolean isDelete) {
        this.id = id;
        this.menuTitle = menuTitle;
        this.iconRes = iconRes;
        this.isDelete = isDelete;
    }

    @Override
    public String toString() {
        return "ActionMenuItem{" +
                "id=" + id +
                ", menuTitle='" + menuTitle + '\'' +
                ", iconRes=" + iconRes +
                ", isDelete=" + isDelete +
                '}';
    }
}
