/*
 * A dialog that lists string menu items in a ListView, with an optional confirm view and a title
 * view that also takes a cancel text and listener. Every constructor inflates the same layout
 * through setCustomView. setMenu feeds items to the inner MenuAdapter, which reads menuTextColor
 * each time a row is built.
 */
package com.quavalor.jy.qiche.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.FBaseAdapter;

import java.util.List;

public class MyMenuDialog extends Dialog{

	private Context cthis;

	private TextView positiveTxv, negativeTxv;

	private MenuAdapter adapter;

	private ListView menuBody;
	
	/**
	 * -1 means no override: rows keep the layout's text color until setMenuTextColor passes
	 * another value.
	 */
	private int menuTextColor = -1;
	
	private static final String TAG = "MyMenuDialog";

	public MyMenuDialog(Context context) {
		super(context, R.style.myDialog);
		cthis = context;
		this.setCancelable(true);
		setCustomView();
	}

	public MyMenuDialog(Context context, int theme) {
		super(context, theme);
		cthis = context;
		setCustomView();
	}
	
	public MyMenuDialog(Context context, boolean cancelable) {
		super(context, R.style.myDialog);
		cthis = context;
		this.setCancelable(cancelable);
		setCustomView();
	}

	private void setCustomView()
	{
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_menu_dialog, null);
		menuBody = (ListView)mView.findViewById(R.id.menu_body);
		// The view with the menu_title id acts as the negative button, so setNegativeText,
		// setOnNegativeListener and hideMenuTitle all act on it.
		negativeTxv = (TextView)mView.findViewById(R.id.menu_title);
		// The confirm button stays hidden until setPositiveText gives it a text.
		positiveTxv = (TextView)mView.findViewById(R.id.menu_positive);
		adapter = new MenuAdapter(cthis);
		menuBody.setAdapter(adapter);
		super.setContentView(mView);
	}

	public ListView getMenuBody()
	{
		return menuBody;
	}
	
	/**
	 * Replaces the adapter's items. getView casts each item to String, so any other element type
	 * fails when its row is drawn.
	 */
	public <T> void setMenu(List<T> list)
	{
		adapter.setItems(list);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
	
	public void hideMenuTitle()
	{
		this.negativeTxv.setVisibility(View.GONE);
	}
	
	/**
	 * The color is read when a row is built, so only rows built after this call use it.
	 */
	public void setMenuTextColor(int color) {
		menuTextColor = color;
	}

	// 设置确认按钮应该显示的文本
	public void setPositiveText(int pText) {
		positiveTxv.setVisibility(View.VISIBLE);
		positiveTxv.setText(cthis.getResources().getString(pText));
	}

	// 设置取消按钮需要显示的文本
	public void setNegativeText(int nText) {
		negativeTxv.setText(cthis.getResources().getString(nText));
	}

	// 设置positive的监听器
	public void setOnPositiveListener(View.OnClickListener onpListener) {
		positiveTxv.setOnClickListener(onpListener);
	}

	// 设置取消按钮的监听器
	public void setOnNegativeListener(View.OnClickListener onnListener) {
		negativeTxv.setOnClickListener(onnListener);
	}

	public void setOnItmesClickListener(AdapterView.OnItemClickListener l)
	{
		menuBody.setOnItemClickListener(l);
	}

	class MenuAdapter extends FBaseAdapter
	{

		public MenuAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. list and inflater
			// come from FBaseAdapter.
			View view = inflater.inflate(R.layout.list_item_text_center,null);
			TextView txv = (TextView) view.findViewById(R.id.item_text);
			if(menuTextColor != -1) {
				txv.setTextColor(menuTextColor);
			}

			// Row 0 gets the top drawable and the last row gets the bottom one. With a single item
			// the first branch wins, so that item gets only the top drawable. In a list of 4, rows
			// 1 and 2 are white.
			if(position == 0) {
				txv.setBackgroundResource(R.drawable.context_menu_top);
			} else if(position == list.size() - 1) {
				txv.setBackgroundResource(R.drawable.context_menu_bottom);
			} else {
				txv.setBackgroundResource(R.color.white);
			}
			
			String type = (String)list.get(position);
			txv.setText(type);
			return view;
		}
	}
}
