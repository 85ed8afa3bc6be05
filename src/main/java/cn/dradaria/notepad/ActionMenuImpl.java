/*
 * Builds a bottom action bar at runtime and attaches it to a panel supplied by the caller. Each
 * menu item becomes a vertical icon-over-text layout, tagged with the item id and given an
 * equal-weight share of the width between two 33dp spacers. openActionMenu has to run first
 * because it sets mActionMenuRoot, which updateActionMenu and setActionMenusEnable use without a
 * null check; closeActionMenu and isShowing accept a null root. Clicks are passed to the listener
 * given at open time, together with the item object from that call.
 */
package cn.dradaria.notepad;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import cn.dradaria.notepad.utils.Logs;

import com.talletia.extres.R;
import com.talletia.mifavor.utils.Utils;

import java.util.List;

public class ActionMenuImpl implements IActionMenu {

    private static final String TAG = "ActionMenuImpl";

    private Context mContext;
    /**
     * Each openActionMenu call replaces this with the newest container, and earlier containers
     * stay in their panels where update, enable and close no longer reach them.
     */
    private ViewGroup mActionMenuRoot; // 该ViewGroup下是ActionMenu的所有View

    public ActionMenuImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void openActionMenu(List<ActionMenuItem> menuList,
                               final ViewGroup actionMenuPanel,
                               final ActionMenuListener listener) {
        Logs.i(TAG, "openActionMenu: menuList={}", menuList);

        // Width fills the panel and height comes from the bottom tab dimension; gravity BOTTOM,
        // set further down, pins the bar to the bottom of the coordinator panel.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_bottom_tab_height));

        LinearLayout actionMenuContainer = new LinearLayout(mContext);
        actionMenuContainer.setBackgroundResource(cn.dradaria.notepad.preset.R.drawable.bottom_nav_bar_bg);
        View leftSpace = new View(mContext);
        // The same params object serves both the left and the right spacer, so each is 33dp wide
        // and as tall as the bar.
        LinearLayout.LayoutParams lineSpaceParams = new LinearLayout.LayoutParams(Utils.dp2px(mContext, 33), ViewGroup.LayoutParams.MATCH_PARENT);
        actionMenuContainer.addView(leftSpace, lineSpaceParams);
        for (int i = 0; i < menuList.size(); i++) {
            final ActionMenuItem menuItem = menuList.get(i);
            View view = createItemView(menuItem.menuTitle, menuItem.iconRes);
            // The id is stored as a boxed Integer tag so that updateItemView can find the view
            // with findViewWithTag; if two items share an id, only the first matching view is
            // found.
            view.setTag(menuItem.id);
            // Width 0 with weight 1 splits the width left after the spacers evenly; for example, 4
            // items each get a quarter of the bar width minus 66dp.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            containerParams.weight = 1.0f;
            actionMenuContainer.addView(view, containerParams);
            // The listener receives the item object captured at open time, even after
            // updateActionMenu has changed the view's title or icon from a different item object.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionMenuItemClick(menuItem);
                }
            });
        }
        View rightSpace = new View(mContext);
        actionMenuContainer.addView(rightSpace, lineSpaceParams);
        layoutParams.gravity = Gravity.BOTTOM;
        // The container is added to the panel on every call and the panel is made visible, so
        // reopening without removing the old bar stacks a new one.
        actionMenuPanel.addView(actionMenuContainer, layoutParams);
        actionMenuPanel.setVisibility(View.VISIBLE);
        mActionMenuRoot = actionMenuContainer;
    }

    @Override
    public void updateActionMenu(ActionMenuItem... menuItems) {
        // An empty varargs array changes nothing.
        for (int i = 0; i < menuItems.length; i++) {
            updateItemView(menuItems[i]);
        }
    }

    @Override
    public void setActionMenusEnable(boolean enable) {
        LinearLayout linearLayout;
        View icon;
        View textView;
        // The spacers are plain Views and are skipped, so only item layouts are toggled; child 0
        // of each is the icon and child 1 is the text, as createItemView builds them.
        for (int i = 0; i < mActionMenuRoot.getChildCount(); i++) {
            View innerView = mActionMenuRoot.getChildAt(i);
            if (innerView instanceof LinearLayout) {
                linearLayout = (LinearLayout) innerView;
                linearLayout.setEnabled(enable);
                icon = linearLayout.getChildAt(0);
                textView = linearLayout.getChildAt(1);
                if (icon != null) {
                    icon.setEnabled(enable);
                    // A disabled icon is dimmed to 30% alpha, while the text only gets the enabled
                    // flag.
                    icon.setAlpha(enable ? 1.0f : 0.3f);
                }
                if (textView != null) {
                    textView.setEnabled(enable);
                }
            }
        }
    }

    private void updateItemView(ActionMenuItem item) {
        // Returns null when no view carries this id, so updates for unknown ids are ignored.
        LinearLayout layout = mActionMenuRoot.findViewWithTag(item.id);
        if (layout == null) {
            return;
        }

        // GONE removes the entry from the weighted layout so the remaining items widen; visibility
        // changes only between VISIBLE and GONE, so an INVISIBLE entry stays INVISIBLE.
        if (item.isDelete && layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
        } else if (!item.isDelete && layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
        ImageView icon = (ImageView) layout.getChildAt(0);
        TextView textView = (TextView) layout.getChildAt(1);

        // Title and icon are always overwritten, even when the entry has just been hidden.
        textView.setText(item.menuTitle);
        icon.setImageResource(item.iconRes);
    }

    private View createItemView(String menuTitle, int iconRes) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // The icon gets the medium icon size and a 6dp top margin; the text row below it is 15dp
        // tall, 1dp under the icon.
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_ic_medium_width),
                mContext.getResources().getDimensionPixelSize(cn.dradaria.notepad.preset.R.dimen.mfvc_ic_medium_height));
        imageLayoutParams.topMargin = Utils.dp2px(mContext, 6);

        // 图标和文字在Layout中的位置
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(mContext, 15));
        textLayoutParams.topMargin = Utils.dp2px(mContext, 1);

        TextView textView = new TextView(layout.getContext());
        textView.setText(menuTitle);
        textView.setTextAppearance(cn.dradaria.notepad.preset.R.style.mfvc_bottom_tab_normal_font);
        // The text shrinks in 1px steps from the normal bottom bar font size down to the minimum
        // size, and together with the one-line limit, long titles get smaller rather than
        // wrapping.
        textView.setAutoSizeTextTypeUniformWithConfiguration(
                mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_bottombar_font_min_size),
                mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_bottombar_font_size),
                1, TypedValue.COMPLEX_UNIT_PX);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);

        ImageView imageView = new ImageView(layout.getContext());
        imageView.setImageResource(iconRes);

        // Every icon is tinted with the same color state list, which overrides the drawable's own
        // colors.
        imageView.setImageTintList(
            ContextCompat.getColorStateList(mContext,
            R.color.mfvc_primary_foreground_color_transp_70));

        layout.addView(imageView, imageLayoutParams);
        layout.addView(textView, textLayoutParams);
        layout.setBackgroundResource(R.drawable.image_operation_item_ripple_bg);
        layout.setClickable(true);
        return layout;
    }

    @Override
    public void closeActionMenu() {
    // The bar is only hidden and stays in the panel; a later openActionMenu builds a new container
    // rather than reusing this one.
    if (mActionMenuRoot != null) {
            mActionMenuRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        // Returns false before the first openActionMenu call and after closeActionMenu.
        return mActionMenuRoot != null &&
                mActionMenuRoot.getVisibility() == View.VISIBLE;
    }
}
