/*
 * A PopupWindow holding a label list and bottom action views, sized and styled differently for the
 * home page and the edit page. The two-argument constructor builds the content and the window
 * settings; callers then attach an adapter and listeners and call show, which caps the height at a
 * fixed number of rows and places the popup below the anchor. The setters and show rely on views
 * that only the two-argument constructor builds.
 */
package cn.dradaria.notepad.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.Util;

public class NotePadLabelPopupWindow extends PopupWindow {
    private static final String TAG = "NotePadLabelPopupWindow";
    /**
     * Vertical offset in pixels for the home-page drop-down; a negative value moves the popup
     * upward from its default place below the anchor.
     */
    private static final int LABEL_DROP_DOWN_Y = -45;
    private Context mContext;
    private ListView mListView;
    private NotePadLabelPopupAdapter mAdapter;
    private View mRootView;
    private View mLeftBottomView, mRightBottomView, mMiddleBottomView;
    private View mLastHorizontalLine;
    /**
     * Both start as WRAP_CONTENT; initView replaces width with a page-specific dimension, while
     * height stays WRAP_CONTENT and is what show falls back to for short lists.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mMarginBottom;
    /**
     * Rows shown before the height is capped: 6 on the home page, 4 on the edit page.
     */
    private int maxItemCount;

    private boolean mIsLeftHandMode;
    private boolean isHomePage;

    public NotePadLabelPopupWindow(Context context, boolean isHomePage) {
        this.mContext = context;
        // isHomePage must be set before initView, which picks the styling branch from it.
        this.isHomePage = isHomePage;

        initView();
        initPopouWindow();
    }

    public NotePadLabelPopupWindow(Context context) {
        this.mContext = context;
    }

    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.notepad_label_popup_layout, null);
        mListView = (ListView) mRootView.findViewById(R.id.label_listView);
        mLastHorizontalLine = mRootView.findViewById(R.id.last_horizontal_line);
        mLeftBottomView = mRootView.findViewById(R.id.tv_left_title);
        mRightBottomView = mRootView.findViewById(R.id.tv_right_title);
        mMiddleBottomView = mRootView.findViewById(R.id.tv_middle_title);
        Logs.i(TAG, "is home page2?" + this.isHomePage);

        // The home page shows the left and right bottom views, the edit page only the middle one,
        // each with its own background, width and divider.
        if (this.isHomePage) {
            mRootView.setBackgroundResource(R.drawable.popup_layout_label_home_bg);
            width = (int) (mContext.getResources().getDimension(R.dimen.notepad_editor_popupwindow_homepage_label_width));
            maxItemCount = 6;
            mLeftBottomView.setVisibility(View.VISIBLE);
            mRightBottomView.setVisibility(View.VISIBLE);
            mListView.setDivider(mContext.getResources().getDrawable(R.drawable.popup_label_horizontal_line_selector1));
            mListView.setDividerHeight((int) (mContext.getResources().getDimension(R.dimen.notepad_editor_popupwindow_listview_driver_hegiht)));
            mLastHorizontalLine.setBackgroundResource(R.drawable.popup_label_horizontal_line_selector1);
        } else {
            mRootView.setBackgroundResource(R.drawable.popup_layout_label_edit_bg);
            width = (int) (mContext.getResources().getDimension(R.dimen.notepad_editor_popupwindow_editpage_label_width));
            maxItemCount = 4;
            mMiddleBottomView.setVisibility(View.VISIBLE);
            mListView.setDivider(mContext.getResources().getDrawable(R.drawable.popup_label_horizontal_line_selector2));
            mListView.setDividerHeight((int) (mContext.getResources().getDimension(R.dimen.notepad_editor_popupwindow_listview_driver_hegiht)));
            mLastHorizontalLine.setBackgroundResource(R.drawable.popup_label_horizontal_line_selector2);
        }

        mMarginBottom = (int) (mContext.getResources().getDimension(R.dimen.notepad_list_popupwindow_margin_bottom));
    }

    private void initPopouWindow() {
        setContentView(mRootView);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Colour 0 is a fully transparent ColorDrawable; it gives the window a background, which
        // older platform versions need before outside touches dismiss the popup, without painting
        // over the root view's own background.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(width);
        setHeight(height);
    }

    public void setOnItemClickListenerForListView(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListenerForListView(AdapterView.OnItemLongClickListener listener) {
        mListView.setOnItemLongClickListener(listener);
    }

    public void setOnClickListenerForLeftBottomTitle(View.OnClickListener listener) {
        mLeftBottomView.setOnClickListener(listener);
    }

    public void setOnClickListenerForRightBottomTitle(View.OnClickListener listener) {
        mRightBottomView.setOnClickListener(listener);
    }

    public void setOnClickListenerForMiddleBottomTitle(View.OnClickListener listener) {
        mMiddleBottomView.setOnClickListener(listener);
    }

    public void setRightBottomEnabled(boolean enabled) {
        mRightBottomView.setEnabled(enabled);
    }

    public void setListAdapter(NotePadLabelPopupAdapter adapter) {
        // The list and the line below it become visible only once an adapter is given.
        mLastHorizontalLine.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(adapter);
        this.mAdapter = adapter;
    }

    public void show(View anchor) {
        // Limit the popup height to maxItemCount rows when the list is longer
        if (mAdapter != null && mAdapter.getCount() > maxItemCount) {
            int bottomLayoutHeight = (int) mContext.getResources().getDimension(R.dimen.notepad_label_popup_layout_bottom_layout_height);
            int itemTitleLayoutHeight = (int) mContext.getResources().getDimension(R.dimen.notepad_label_popup_item_title_layout_height);
            int freeHegiht = (int) mContext.getResources().getDimension(R.dimen.notepad_editor_popupwindow_label_free_hegiht);
            // With 8 labels on the home page the height becomes six item heights plus the bottom
            // bar and the spare space; with 6 or fewer labels it stays WRAP_CONTENT.
            setHeight(maxItemCount * itemTitleLayoutHeight + bottomLayoutHeight + freeHegiht);
        } else {
            setHeight(height);
        }


        // getWidth returns the fixed width set in initView, and half the difference between popup
        // and anchor widths becomes the x offset, positive for right-to-left layouts and negative
        // otherwise. With a 300-pixel popup and a 100-pixel anchor the offset is 100 in RTL and
        // -100 in LTR.
        if (isHomePage && Util.isViewRtl(anchor)) {
            showAsDropDown(anchor, (getWidth() - anchor.getWidth()) / 2, LABEL_DROP_DOWN_Y);
        } else if (isHomePage) {
            showAsDropDown(anchor, -(getWidth() - anchor.getWidth()) / 2, LABEL_DROP_DOWN_Y);
        } else {
            // The edit page uses the default drop-down position with no offset.
            showAsDropDown(anchor);
        }
    }

}
