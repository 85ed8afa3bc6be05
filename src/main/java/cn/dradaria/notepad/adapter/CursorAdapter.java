/*
 * Feeds a RecyclerView from a Cursor, keeping the item count and row binding in step with
 * whichever cursor is current. swapCursor is the single point where cursors change: it moves both
 * observers from the old cursor to the new one and sets mDataValid. The data-set observer updates
 * that flag when the cursor is requeried or invalidated, and the content observer forwards changes
 * to onContentChanged only when the flag bit is set. changeCursor wraps swapCursor and also closes
 * the old cursor.
 */
package cn.dradaria.notepad.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one row per item, bound through
 * {@link #onBindViewHolder(RecyclerView.ViewHolder, Cursor, int)} with the cursor moved to the
 * row.
 */
public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** Watch the cursor's content and report changes through {@link #onContentChanged()}. */
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 1;

    private Cursor mCursor;
    /**
     * False with no cursor or after an invalidation; while false the adapter reports zero items
     * and binds with a null cursor.
     */
    private boolean mDataValid;
    /**
     * Only FLAG_REGISTER_CONTENT_OBSERVER is checked; with that bit unset, onContentChanged is
     * never triggered.
     */
    private final int mFlags;
    private final ChangeObserver mChangeObserver;
    private final DataSetObserver mDataSetObserver;

    /**
     * The context is not kept here; subclasses hold their own.
     */
    public CursorAdapter(Context context, Cursor c, int flags) {
        mFlags = flags;
        mChangeObserver = new ChangeObserver();
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                mDataValid = true;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                mDataValid = false;
                notifyDataSetChanged();
            }
        };
        // The initial cursor goes through the same path as later swaps, so its observers and
        // mDataValid are set up in the same way.
        swapCursor(c);
    }

    /**
     * Binds one row; the cursor is on that row, or null when there is no valid data for it.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A failed moveToPosition, such as a position past the end, also gives the subclass a null
        // cursor rather than one on the wrong row.
        Cursor cursor = mDataValid && mCursor != null && mCursor.moveToPosition(position) ? mCursor : null;
        onBindViewHolder(holder, cursor, position);
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Sets a new cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }

    /**
     * Sets a new cursor and returns the old one without closing it (null if it is the same).
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor again changes nothing and returns null, so changeCursor never
        // closes the cursor still in use.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor old = mCursor;
        // Observers are removed only from an open cursor; a closed old cursor is left as it is.
        if (old != null && !old.isClosed()) {
            if ((mFlags & FLAG_REGISTER_CONTENT_OBSERVER) != 0) {
                old.unregisterContentObserver(mChangeObserver);
            }
            old.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if ((mFlags & FLAG_REGISTER_CONTENT_OBSERVER) != 0) {
                newCursor.registerContentObserver(mChangeObserver);
            }
            newCursor.registerDataSetObserver(mDataSetObserver);
            mDataValid = true;
        } else {
            mDataValid = false;
        }
        notifyDataSetChanged();
        return old;
    }

    /**
     * Called when the observed cursor's content changes.
     */
    protected void onContentChanged() {
    }

    private class ChangeObserver extends ContentObserver {
        ChangeObserver() {
            // Changes are delivered on the main looper, so onContentChanged can touch the adapter
            // directly.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }
}
