/*
 * Groups small callback contracts in one namespace: classify creation and change with a listener
 * for data changes, action menu items and clicks with select-all, entering and cancelling multiple
 * selection, sorting, switching the view type, and refreshing.
 */
package cn.dradaria.notepad;

import cn.dradaria.notepad.utils.NotesLabelData;

import java.util.List;

public interface ISupport {
    interface Classify {
        interface ClassifyDataChangedListener {
            void onClassifyDataChanged();
        }

        void setClassifyDataChangedListener(ClassifyDataChangedListener listener);

        void createNewClassify();

        void onClassifyChanged(NotesLabelData data);
    }

    interface ActionMenu {
        List<ActionMenuItem> getActionMenuRes();

        void onActionMenuItemClick(ActionMenuItem menuId);

        void onSelectAllItem(boolean isSelected);
    }

    interface MultipleSelect {
        boolean onMultiMode();

        void onCancelMultiMode();
    }

    interface SortBy {
        void doSortByAction();
    }

    interface ViewTypeChanged {
        void doChangeViewTypeAction();
    }

    interface Refresh {
        void doRefresh();
    }
}
