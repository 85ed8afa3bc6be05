/*
 * View-side contracts used with ISupport: a classify view exposes the current label data and the
 * list of all label data, an action menu view opens, cancels and updates a menu driven by an
 * ISupport.ActionMenu, and a multi-option view adds multiple mode and selection counts.
 */
package cn.dradaria.notepad;

import cn.dradaria.notepad.utils.NotesLabelData;

import java.util.List;

public interface IViewSupport {
    interface ClassifyView {
        NotesLabelData getCurrentClassify();
        List<NotesLabelData> getAllClassifyData();
    }

    interface ActionMenuView {
        void doOpenActionMenu(ISupport.ActionMenu actionMenu);

        void doCancelActionMenu();

        void doUpdateActionMenu(ActionMenuItem ... menuItem);
    }

    /**
     * Because this extends ActionMenuView, an implementer must also provide the open, cancel and
     * update menu methods.
     */
    interface MultiOptionView extends ActionMenuView {
        void doStartMultipleMode(ISupport.ActionMenu actionMenu);

        void doCancelMultipleMode();

        /**
         * Both counts are passed together, the total first: for example 10, 3 for 3 of 10 selected.
         */
        void handleSelected(int totalCount, int selectedCount);
    }
}
