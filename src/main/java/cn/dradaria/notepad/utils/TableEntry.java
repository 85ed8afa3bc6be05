/*
 * A serialisable record of an id, a title and one extra integer. It is the value type of the maps
 * that the shared-preferences helper reads back.
 */
package cn.dradaria.notepad.utils;

import java.io.Serializable;

public class TableEntry implements Serializable {
    /**
     * Kept fixed so that objects stored earlier still deserialise after compatible field changes;
     * changing it makes readObject fail on old data.
     */
    private static final long serialVersionUID = 3972772097575173386L;

    private int id;

    private String title;

    private int extra_1;

    public TableEntry(int id, String title, int extra_1) {
        this.id = id;
        this.title = title;
        this.extra_1 = extra_1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getExtra_1() {
        return extra_1;
    }

    public void setExtra_1(int extra_1) {
        this.extra_1 = extra_1;
    }

    @Override
    public String toString() {
        return "TableEntry{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", extra_1=" + extra_1 +
                '}';
    }
}
