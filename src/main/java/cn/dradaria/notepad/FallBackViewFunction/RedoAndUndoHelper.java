/*
 * Holds shared constants for the undo/redo feature. These are string keys named after
 * NoteDataForViewShow's cursor, delete and remind fields, three enter-key states, and an enum
 * naming the kinds of edit that can trigger an editing callback.
 */
package cn.dradaria.notepad.FallBackViewFunction;

public class RedoAndUndoHelper {

    public static final String KEY_IS_BACK = "isBack";
    public static final String KEY_LAST_ITEM_INDEX = "lastItemIndex";
    public static final String KEY_CURRENT_ITEM_INDEX = "currentItemIndex";
    public static final String KEY_LAST_CURSOR_POSITION = "lastCursorPosition";
    public static final String KEY_CURRENT_CURSOR_POSITION = "currentCursorPosition";
    /**
     * The three enter-key states are distinct ints, with -1 as the default.
     */
    public static final int ENTER_KEY_DEFAULT = -1, ENTER_KEY_DOWN = 0, ENTER_KEY_UP = 1;
    public static final String KEY_IS_KEY_DELETE = "isDeleteImageRecord";
    public static final String KEY_REMIND = "remind";

    /**
     * One constant per edit operation. Ordinals follow declaration order, so inserting a constant
     * shifts every later ordinal.
     */
    public enum CallbackType{
        EDIT_CALLBACK_TYPE_EDIT_EDITTEXT,
        EDIT_CALLBACK_TYPE_INSERT_IMAGE,
        EDIT_CALLBACK_TYPE_INSERT_RECORD,
        EDIT_CALLBACK_TYPE_ON_TIME_SET,
        EDIT_CALLBACK_TYPE_REMOVE_CHILD_VIEW,
        EDIT_CALLBACK_TYPE_ON_FIRST_FORMAT_ON_CLICK,
        EDIT_CALLBACK_TYPE_ON_SECOND_FORMAT_ON_CLICK,
        EDIT_CALLBACK_TYPE_ON_THIRD_FORMAT_ON_CLICK,
        EDIT_CALLBACK_TYPE_ON_FOURTH_FORMAT_ON_CLICK,
        EDIT_CALLBACK_TYPE_CANCEL_REMIND,
        EDIT_CALLBACK_TYPE_DELETE_IMAGE_OR_RECORD
    }
}
