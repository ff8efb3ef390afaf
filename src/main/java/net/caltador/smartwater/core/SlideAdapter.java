/*
 * Grid adapter over fixed labels that keeps the selected positions in a list. setSingleSelect and
 * setSelect replace that list and refresh the views. getView colours each cell from it: selected
 * cells are blue with white text, the rest white with dark text. Positions are plain indexes into
 * labels, and nothing checks them against its length.
 */
package net.caltador.smartwater.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.caltador.smartwater.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹窗（dialog_filter）里的选项格子，选中的项高亮
 */
public class SlideAdapter extends BaseAdapter {
    private final Context context;
    private final String[] labels;
    /**
     * contains compares the boxed Integers by value, so a lookup by int position works.
     */
    private final List<Integer> selected = new ArrayList<>();

    public SlideAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    public SlideAdapter(Context context, String[] labels, int selected) {
        this(context, labels);
        setSingleSelect(selected);
    }

    //单选，-1为不选
    public void setSingleSelect(int position) {
        selected.clear();
        // A negative position clears the selection, e.g. -1 leaves nothing highlighted.
        if (position >= 0) selected.add(position);
        notifyDataSetChanged();
    }

    //多选
    public void setSelect(List<Integer> positions) {
        selected.clear();
        // The positions are copied in, so later changes to the caller's list don't affect the
        // adapter.
        selected.addAll(positions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so every property below is reset; otherwise a cell could keep
        // another position's colours.
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(labels[position]);
        boolean isSelected = selected.contains(position);
        // setSelected also lets state-based drawables follow the selection.
        textView.setSelected(isSelected);
        textView.setBackgroundColor(isSelected ? context.getResources().getColor(R.color.theme_blue) : Color.WHITE);
        textView.setTextColor(isSelected ? Color.WHITE : context.getResources().getColor(R.color.text_black));
        return textView;
    }
}
