/*
 * Menu dialog with an optional title, a list of string items and optional positive and negative
 * text buttons. Every constructor inflates menu_order_list and binds the list to an inner
 * MenuAdapter. After that, setters fill in the title, items, button texts and click listeners in
 * any order. The title and the buttons are made visible by their text setters. Item and button
 * taps go only to the listeners the caller sets, and the dialog does not dismiss itself on a tap.
 */
package com.quavalor.jy.qiche.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.FBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单定义类
 *
 */
public class MyMenuWithHeadTitleDialog extends Dialog {
	private static final String TAG = "MyMenuWithHeadTitleDialog";

	private ListView menuBody;
	private TextView menuTitle;
	
	private TextView positiveTxv,negativeTxv;
	private RadioGroup typeRadio;
	private Context context;
	private MenuAdapter adapter;
	private List<RadioButton> checkBtnList = new ArrayList<RadioButton>();

	/**
	 * This constructor uses the myDialog style and is cancelable; the theme constructor below
	 * leaves cancelability at the Dialog default.
	 */
	public MyMenuWithHeadTitleDialog(Context context) {
		super(context, R.style.myDialog);
		this.context = context;
		this.setCancelable(true);
		setCustomView();
	}

	public MyMenuWithHeadTitleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCustomView();
	}

	/**
	 * @param context
	 * @param cancelable 可以消失返回键取消Dialog
	 */
	public MyMenuWithHeadTitleDialog(Context context, boolean cancelable) {
		super(context, R.style.myDialog);
		this.context = context;
		this.setCancelable(cancelable);
		setCustomView();
	}

	/**
	 * Called from every constructor, so menuTitle, both buttons, menuBody and adapter are set once
	 * construction finishes.
	 */
	private void setCustomView() {
		// Inflation uses the dialog's own context, so the dialog theme applies to the layout,
		// while the adapter uses the context passed to the constructor.
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.menu_order_list, null);
		menuTitle = (TextView)mView.findViewById(R.id.menu_title);
		positiveTxv = (TextView)mView.findViewById(R.id.menu_positive);
		negativeTxv = (TextView)mView.findViewById(R.id.menu_negative);

		menuBody = (ListView)mView.findViewById(R.id.menu_body);
		adapter = new MenuAdapter(context);
		menuBody.setAdapter(adapter);

		// Calls the superclass directly so the layout is installed without going through this
		// class's public override.
		super.setContentView(mView);
	}

	public ListView getMenuBody() {
		return menuBody;
	}

	/**
	 * 设置标题
	 * @param titleId
     */
	public void setMenuTitle(int titleId) {
		menuTitle.setVisibility(View.VISIBLE);
		menuTitle.setText(titleId);
	}
	public void setMenuTitle(String title) {
		menuTitle.setVisibility(View.VISIBLE);
		menuTitle.setText(title);
	}

	/**
	 * 设置菜单
	 * @param list
     */
	public void setMenu(List<String> list) {
		// Hands the strings to the adapter; getView reads them in order, and the last one gets the
		// bottom selector background.
		adapter.setItems(list);
	}


	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
	}

	/**
	 * 设置正面按钮
	 * @param pText
	 */
	public void setPositiveText(int pText) {
		// Like the title, a button becomes visible only once its text is set.
		positiveTxv.setVisibility(View.VISIBLE);
		// The resource id is resolved through the constructor's context, so an invalid id fails
		// here when the text is set.
		positiveTxv.setText(context.getResources().getString(pText));
	}

	/**
	 * 设置反面按钮
	 * @param nText
	 */
	public void setNegativeText(int nText) {
		negativeTxv.setVisibility(View.VISIBLE);
		negativeTxv.setText(context.getResources().getString(nText));
	}

	/**
	 * 设置正面按钮事件
	 * @param listener
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveTxv.setOnClickListener(listener);
	}

	/**
	 * 设置反面按钮事件
	 * @param listener
	 */
	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeTxv.setOnClickListener(listener);
	}

	/**
	 * 设置菜单中Item的点击事件
	 * @param l
	 */
	public void setOnItmesClickListener(AdapterView.OnItemClickListener l) {
		// The listener is set on the list itself, so it receives the row position within the items
		// passed to setMenu.
		menuBody.setOnItemClickListener(l);
	}

	/**
	 * Builds rows from the inflater and list fields it inherits from FBaseAdapter.
	 */
	class MenuAdapter extends FBaseAdapter<String> {

		public MenuAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call and convertView is not reused.
			convertView = inflater.inflate(R.layout.list_item_text_center2, null);
			TextView textView = (TextView) convertView.findViewById(R.id.item_text);
			// Only the final row gets context_menu_bottom_selector: with three items, position 2
			// gets it and positions 0 and 1 get list_selector.
			if (position == list.size() - 1) {
				textView.setBackgroundResource(R.drawable.context_menu_bottom_selector);
			} else {
				textView.setBackgroundResource(R.drawable.list_selector);
			}
			String type = list.get(position);
			textView.setText(type);
			return convertView;
		}

	}

}
