/*
 * Backs a GridView with a list of item beans, inflating one cell layout per item and showing the
 * item's name and icon. Callers load items with addData, which replaces the whole list and redraws
 * the grid, and register a click receiver with setListener. getView reuses a recycled cell when
 * one is given, then rebinds it every time. Each cell's click handler reads the listener field at
 * click time, so a listener set after the cells were drawn still gets the clicks.
 */
package com.talletia.aigccommonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.aigccommonui.R;
import com.talletia.aigccommonui.bean.AIGCItemDataBean;
import com.talletia.aigccommonui.util.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView多功能样式适配器
 *
 */
public class AIGCGridViewAdapter extends BaseAdapter {
    private static final String TAG = "AIGCGridViewAdapter";
    /**
     * Final and only changed inside addData, so getCount, getItem and getView all read whatever
     * the last load put in.
     */
    private final List<AIGCItemDataBean> dataList = new ArrayList<>();
    private final Context context;
    private OnItemClickListener listener; // 条目点击事件监听器


    public AIGCGridViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * 添加数据到GridView适配器中
     */
    public void addData(List<AIGCItemDataBean> list) {
        // A null list is ignored and leaves the current items and display as they were; an empty
        // list clears the grid.
        if (list != null) {
            // 清空现有数据集
            dataList.clear();
            dataList.addAll(list); // 添加新数据
            notifyDataSetChanged(); // 通知适配器数据已更改，刷新列表
        }
    }

    /**
     * 设置条目点击事件监听器。
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener; // 设置条目点击事件监听器
    }

    @Override
    public int getCount() {
        return dataList.size(); // 获取数据项的数量
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return dataList.get(position); // 根据位置获取数据项
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not tied to items and change when addData
        // reorders the list.
        return position; // 根据位置获取数据项的ID
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View inflate = convertView;
        // A recycled cell already has the layout inflated, so only a fresh one is inflated, with
        // attachToRoot false because the GridView adds it itself.
        if (inflate == null) {
            // 如果convertView为空，则创建一个新的视图并使用LayoutInflater进行填充
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflate = layoutInflater.inflate(R.layout.item_aigc_module, parent, false);
        }
        // 将数据绑定到视图上
        AIGCItemDataBean itemData = dataList.get(position);
        // Runs on every getView, including recycled cells, so the click handler is replaced and
        // never reports the position or item of the cell's previous use.
        bind(itemData, inflate, position);
        return inflate;
    }


    /**
     * 将数据绑定到视图上
     */
    private void bind(AIGCItemDataBean itemData, View inflate, int position) {
        // 视图中的控件
        TextView moduleNameTextView = inflate.findViewById(R.id.moduleNameTextView); // 模块名称文本视图
        ImageView moduleIconImageView = inflate.findViewById(R.id.moduleIconImageView); // 模块图标图像视图
        // Looked up only to be hidden below, so the more-actions icon never shows in this grid,
        // whatever isMoreOptions says.
        ImageView moduleMoreImageView = inflate.findViewById(R.id.moduleMoreImageView); // 更多操作图像视图
        // 设置数据到视图
        moduleNameTextView.setText(itemData.getModuleName()); // 设置模块名称

        // 隐藏更多操作图像
        moduleMoreImageView.setVisibility(View.GONE);
        moduleIconImageView.setImageResource(itemData.getIconRes()); // 设置模块图标
        // 处理控件的点击事件
        inflate.setOnClickListener(v -> {
            Logs.i(TAG, "onClick position={}, itemData={}", position, itemData);
            // Copied into a local so the null check and the call use the same reference.
            OnItemClickListener listener = this.listener;
            if (listener != null) {
                listener.onItemClick(v, itemData, position); // 调用点击事件监听器的方法
            }
        });
    }


    /**
     * 条目点击事件监听器接口
     */
    public interface OnItemClickListener {
        /**
         * 点击事件
         */
        void onItemClick(View view, AIGCItemDataBean itemData, int position);

        /**
         * 长按事件
         */
        boolean onItemLongClick(int position);
    }
}
