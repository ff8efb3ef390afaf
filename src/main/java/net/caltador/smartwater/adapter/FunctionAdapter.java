/*
 * Feeds a grid of home-screen function tiles from a list of label strings: each cell shows its
 * label and an icon looked up from that same label, and is sized from the screen width held in
 * MyApplication.
 */
package net.caltador.smartwater.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.DataUtil;

/**
 * 首页功能块
 * 
 */
public class FunctionAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public FunctionAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh cell, so the size and content settings below are applied to
		// every view returned.
		View view = View.inflate(context, R.layout.griditem_function_new,
				null);
		TextView textView = (TextView) view.findViewById(R.id.textView);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		// Cells are a quarter of the screen wide and 0.8 of that tall; the division is integer
		// first, so a width of 1082 pixels gives cells 270 wide and 216 tall.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(MyApplication.widthPixels/4, (int)(MyApplication.widthPixels/4*0.8));
		view.setLayoutParams(params);
		
		textView.setText(list.get(position));
		imageView.setBackgroundResource(DataUtil.getIconId2(list.get(position)));
		return view;
	}

}
