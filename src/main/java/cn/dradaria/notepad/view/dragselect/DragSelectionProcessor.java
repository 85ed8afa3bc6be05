/*
 * Implements the drag listener on top of a selection handler. onSelectionStarted takes a snapshot
 * of the selection and fixes one target state. onSelectChange applies that state to rows entering
 * the range and restores rows leaving it from the snapshot. onSelectionFinished drops the
 * snapshot. Rows are matched by position, or by note id when a note-id listener is set.
 */
package cn.dradaria.notepad.view.dragselect;

import java.util.HashSet;

/**
 * Turns the rows a drag covers into selection changes. The start row decides the state: after a
 * long press the drag gives every covered row the state the long press left on the start row;
 * otherwise the start row is toggled and covered rows take its new state. A row that leaves the
 * dragged range gets back the state it had when the drag began.
 */
public class DragSelectionProcessor implements DragSelectTouchListener.OnDragSelectListener {
    /**
     * The list's selection, as the processor reads and changes it.
     */
    public interface ISelectionHandler {
        /**
         * The current selection; it is copied when a drag starts.
         */
        HashSet<Integer> getSelection();

        boolean isSelected(int index);

        /**
         * Sets rows start to end (inclusive) to isSelected.
         */
        void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart);
    }

    /**
     * For lists whose selection holds note ids instead of positions (the to-do list): gives the
     * note id of a row, or -1 for a row that cannot be selected.
     */
    public interface IGetTodoNoteIDListener {
        int getTodoItemNoteIdByPosition(int position);
    }

    private final ISelectionHandler mSelectionHandler;
    private IGetTodoNoteIDListener mTodoNoteIdListener;
    /**
     * Copy of the selection from when the drag started. It holds positions or note ids, matching
     * what getSelection returns.
     */
    private HashSet<Integer> mOriginalSelection = new HashSet<>();
    private boolean mTargetState;

    public DragSelectionProcessor(ISelectionHandler selectionHandler) {
        mSelectionHandler = selectionHandler;
    }

    /**
     * Makes the processor read the selection as note ids, through the given listener.
     */
    public DragSelectionProcessor withCallBackType(IGetTodoNoteIDListener listener) {
        mTodoNoteIdListener = listener;
        return this;
    }

    @Override
    public boolean onSelectionStarted(int start, boolean alreadySelected) {
        // In note-id mode, a row without a note id refuses the drag.
        if (mTodoNoteIdListener != null && mTodoNoteIdListener.getTodoItemNoteIdByPosition(start) == -1) {
            return false;
        }
        HashSet<Integer> selection = mSelectionHandler.getSelection();
        // This is a new set, so changes made later through updateSelection leave the snapshot as
        // it was. A null selection counts as empty.
        mOriginalSelection = selection != null ? new HashSet<>(selection) : new HashSet<>();
        // After a long press the start row already shows the wanted state. Otherwise the row is
        // toggled here and flagged as coming from the start.
        if (alreadySelected) {
            mTargetState = mSelectionHandler.isSelected(start);
        } else {
            mTargetState = !mSelectionHandler.isSelected(start);
            mSelectionHandler.updateSelection(start, start, mTargetState, true);
        }
        return true;
    }

    @Override
    public void onSelectChange(int start, int end, boolean isSelected) {
        if (isSelected) {
            mSelectionHandler.updateSelection(start, end, mTargetState, false);
            return;
        }
        // Rows leaving the range go back to their state from before the drag.
        for (int i = start; i <= end; i++) {
            boolean wasSelected = wasSelected(i);
            if (wasSelected != mTargetState) {
                mSelectionHandler.updateSelection(i, i, wasSelected, false);
            }
        }
    }

    @Override
    public void onSelectionFinished(int end) {
        mOriginalSelection = new HashSet<>();
    }

    private boolean wasSelected(int position) {
        if (mTodoNoteIdListener != null) {
            int noteId = mTodoNoteIdListener.getTodoItemNoteIdByPosition(position);
            // A row with no note id counts as not selected before the drag.
            return noteId != -1 && mOriginalSelection.contains(noteId);
        }
        return mOriginalSelection.contains(position);
    }
}
