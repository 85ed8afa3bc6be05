/*
 * Holds the provider authority plus the content URIs, MIME types, default sort orders and column
 * names for notes and widgets, shared by the provider and its callers; it has no behavior beyond
 * these constants.
 */
package cn.dradaria.notepad.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 便签部分资源标识，provider中放置相对固定资源
 *
 */
public final class NotePadTable {
    /**
     * Authority that both content URIs are built from and that the provider's URI matcher
     * registers its paths under.
     */
    public static final String AUTHORITY = "cn.dradaria.notepad.provider.NotePad";

    private NotePadTable() {}

    /**
     * 便签部分资源标识
     *
     */
    public static final class Notes implements BaseColumns {
        private Notes() {}

        /**
         * Table URI for notes; a row URI appends the numeric _ID, as the provider does after an
         * insert.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nubia.note";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.nubia.note";

        /**
         * Lists pinned notes first, then the most recently modified; the provider uses this when a
         * notes query gives no sort order. The variants below sort by creation time or reverse the
         * order.
         */
        public static final String DEFAULT_SORT_ORDER = "top DESC, modified DESC";

        public static final String DEFAULT_SORT_ORDER_CREATE = "top DESC, created DESC";

        public static final String DEFAULT_REVERT_SORT_ORDER = "top ASC, modified ASC";

        public static final String DEFAULT_REVERT_SORT_ORDER_CREATE = "top ASC, created ASC";

        //  该资源对应的标题
        public static final String TITLE = "title";

        //  该资源具体内容
        public static final String CONTENT = "content";

        //  该资源的创建日期
        public static final String CREATED_DATE = "created";

        //  该资源最近一次修改的日期
        public static final String MODIFIED_DATE = "modified";

        //  该资源的分类标签
        public static final String CLASSIFY = "classify";

        //  该资源的额外资源
        public static final String RESOURCE = "resource";

        //  该资源是否提醒
        public static final String REMIND = "remind";

        // 提醒时间
        public static final String REMIND_TIME = "remind_time";

        // 便签模式
        public static final String MODE = "mode";

        /**
         * Pin flag; the provider stores "0" when an insert leaves it unset.
         */
        public static final String TOP = "top";

        public static final String DELETED = "deleted";

        public static final String MODIFY = "modify";

        //  服务器生成的id
        public static final String SERVER_ID = "server_id";

        //  附件字段
        public static final String ATTACHMET = "attachment";

        // 保存活跃状态的tag
        public static final String EXTRA_1 = "extra_1";

        // 该资源的第二个div title
        public static final String SECOND_TITLE = "second_title";
    }

    /**
     * note widget resource
     */
    public static final class Widget implements BaseColumns {
        private Widget() {}
        /**
         * widget/# URIs built on this match the WIDGET_ID column, not _ID.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/widget");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nubia.widget";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.nubia.widget";

        /**
         * Widget identifier column that widget/# URIs select on in query, update and delete.
         */
        public static final String WIDGET_ID = "widget_id";

        public static final String NOTE_ID = "note_id";
    }
}
