/*
 * RecyclerView adapter that shows each item's module name in a text row, with a background that
 * cycles through eight drawables by position. The caller's list is kept as passed in, so later
 * changes to it show only once the caller notifies the adapter. Each view holder sets its click
 * handler once, in its constructor. bind stores the current bean as a tag on the row, and the
 * click handler reads that tag, so a recycled row reports the item it now shows.
 */
package com.talletia.aigccommonui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.aigccommonui.R;
import com.talletia.aigccommonui.bean.AIGCItemDataBean;
import com.talletia.aigccommonui.util.Logs;

import java.util.List;

/**
 * Simple Adapter
 */
public class AIGCSimpleAdapter extends RecyclerView.Adapter<AIGCSimpleAdapter.ViewHolder> {
    private static final String TAG = "AIGCSimpleAdapter";
    /**
     * Stored as the caller's reference, not copied; getItemCount and onBindViewHolder read it
     * directly.
     */
    private final List<AIGCItemDataBean> dataList;
    /**
     * Read by the view holders' click handlers at click time, so it can be set or replaced after
     * rows exist.
     */
    private OnItemClickListener listener;


    public AIGCSimpleAdapter(List<AIGCItemDataBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * 设置条目点击事件监听器。
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AIGCItemDataBean aigcItemDataBean = dataList.get(position);
        holder.bind(aigcItemDataBean, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Not static, so the click handler can read the adapter's listener field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_businsee_name);
            // 设置点击事件监听器
            itemView.setOnClickListener(v -> {
                // The tag is null until the first bind; the instanceof check then drops the click
                // rather than passing null.
                Object tag = itemView.getTag(R.id.tag_item_data);
                Logs.i(TAG, "AIGCSimpleAdapter click data={}", tag);
                if (tag instanceof AIGCItemDataBean && listener != null) {
                    listener.onItemClick(v, (AIGCItemDataBean) tag);
                }
            });
        }

        /**
         * 绑定数据到ViewHolder
         */
        public void bind(AIGCItemDataBean aigcItemDataBean, int position) {
            textView.setText(aigcItemDataBean.getModuleName());
            // 设置背景
            switch (position % 8) {
                case 0:
                    itemView.setBackgroundResource(R.drawable.aigc_simple_item_background_1);
                    break;
                case 1:
                    itemView.setBackgroundResource(R.drawable.aigc_simple_item_background_2);
                    break;
                case 2:
                    itemView.setBackgroundResource(R.drawable.aigc_simple_item_background_3);
                    break;
                case 3:
                    itemView.setBackgroundResource(R.drawable.aigc_simple_item_background_4);
                    break;
                case 4:
                    itemView.setBackgroundResource(R.drawable.aigc_simple_item_background_5);
                    break;
                case 5:
                    itemView.setBackgroundResource(R.drawable.aigc_simple_item_background_6);
                    break;
                case 6:
                    itemView.setBackgroundResource(R.drawable.aigc_simple_item_background_7);
                    break;
                case 7:
                    itemView.setBackgroundResource(R.drawable.aigc_simple_item_background_8);
                    break;
            }
            // The click handler reads only this tag, so without it clicks on the row would do
            // nothing.
            itemView.setTag(R.id.tag_item_data, aigcItemDataBean);
        }
    }

    /**
     * 定义接口用于处理条目点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, AIGCItemDataBean aigcItemDataBean);
    }
}
