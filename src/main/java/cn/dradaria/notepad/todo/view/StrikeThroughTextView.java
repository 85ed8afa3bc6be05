/*
 * Text view that runs a list of extra painters after drawing its text, which lets strike-through
 * lines be drawn over it. Painters are appended through addPainting and kept in order, and each
 * onDraw calls every one of them on the same canvas.
 */
package cn.dradaria.notepad.todo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义TextView类用于支持删除线的绘制
 */
public class StrikeThroughTextView extends AppCompatTextView {

    private static final String TAG = "StrikeThroughTextView";

    private List<IPainting> paintings = null;

    public StrikeThroughTextView(Context context) {
        this(context, null);
    }

    public StrikeThroughTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrikeThroughTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addPainting(IPainting painting) {
        if (null == paintings) {
            // The list is created lazily, so a view with no painters draws just like a plain text
            // view.
            paintings = new ArrayList<>();
        }
        paintings.add(painting);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first so the painters draw on top of it.
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }
        if (null == paintings || paintings.size() == 0) {
            return;
        }
        for (IPainting painting : paintings) {
            painting.onDraw(canvas);
        }
    }
}
