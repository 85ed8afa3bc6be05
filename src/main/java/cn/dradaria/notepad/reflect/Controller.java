/*
 * Reads the TextView's private editor object and its two cursor controller fields by name, then
 * calls their isActive or hide methods reflectively. Every reflective step catches its own failure
 * and falls back. A missing editor turns the show check into hasSelection and makes hiding a
 * no-op. A missing hide-all method leads to hiding each controller in turn. Because this depends
 * on platform internals, a change there shows up as false results or silent no-ops rather than
 * exceptions.
 */
package cn.dradaria.notepad.reflect;

import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches the selection and insertion handle controllers of an edit text through reflection on
 * the platform's text editor, to tell whether handles are shown and to hide them.
 */
public class Controller {
    private final EditText mEditText;

    public Controller(EditText editText) {
        mEditText = editText;
    }

    /**
     * True when the selection or insertion handles of the edit text are shown.
     */
    public boolean controllerIsShow() {
        Object editor = getEditor();
        if (editor == null) {
            // Without the editor, only a selection range can be seen, so a lone insertion handle
            // reads as not shown.
            return mEditText.hasSelection();
        }
        return isActive(editor, "mSelectionModifierCursorController")
                || isActive(editor, "mInsertionPointCursorController");
    }

    /**
     * Hides the selection and insertion handles.
     */
    public void hideController() {
        Object editor = getEditor();
        if (editor == null) {
            return;
        }
        try {
            // getDeclaredMethod looks only at the editor's own class, so the method must be
            // declared there rather than inherited.
            Method hide = editor.getClass().getDeclaredMethod("hideCursorAndSpanControllers");
            hide.setAccessible(true);
            hide.invoke(editor);
        } catch (Exception e) {
            hide(editor, "mSelectionModifierCursorController");
            hide(editor, "mInsertionPointCursorController");
        }
    }

    private Object getEditor() {
        try {
            // The field is looked up on TextView, where it is declared, because getDeclaredField
            // on the EditText subclass would not find it.
            Field field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            return field.get(mEditText);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object getController(Object editor, String name) {
        try {
            Field field = editor.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(editor);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isActive(Object editor, String name) {
        Object controller = getController(editor, name);
        if (controller == null) {
            return false;
        }
        try {
            Method isActive = controller.getClass().getDeclaredMethod("isActive");
            isActive.setAccessible(true);
            // Unboxing expects a boolean result; any failure, including a null result, is caught
            // and counts as inactive.
            return (Boolean) isActive.invoke(controller);
        } catch (Exception e) {
            return false;
        }
    }

    private static void hide(Object editor, String name) {
        Object controller = getController(editor, name);
        if (controller == null) {
            return;
        }
        try {
            // Unlike the other lookups, getMethod finds only public methods but includes inherited
            // ones.
            Method hide = controller.getClass().getMethod("hide");
            hide.setAccessible(true);
            hide.invoke(controller);
        } catch (Exception e) {
            // no handles to hide
        }
    }
}
