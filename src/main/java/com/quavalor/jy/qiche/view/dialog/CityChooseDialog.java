/*
 * Builds a city-picker dialog that shows a list of strings with an optional title. The Builder
 * collects the title, the items and an item click listener, and create() turns them into a dialog.
 * create() inflates dialog_cities, fills a SimpleAdapter and wires row taps so that the caller's
 * listener runs and then the dialog closes. setContent must be called before create(), because
 * create() reads content directly. A listener must be set before any row is tapped, because the
 * tap handler calls it directly.
 */
package com.quavalor.jy.qiche.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.MaxHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单定义类
 *
 */
public class CityChooseDialog extends Dialog {

	public CityChooseDialog(Context context) {
		super(context);
	}

	public CityChooseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 弹窗Builder实体类
	 *
	 */
	public static class Builder {
		private Context context;
		private String title;
		private List<String> content;

		private SimpleAdapter mSimpleAdapter;

		private AdapterView.OnItemClickListener mOnItemClickLister;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContent(List<String> content) {
			this.content = content;
			return this;
		}

		public Builder setListItemClickLister(AdapterView.OnItemClickListener l) {
			this.mOnItemClickLister = l;
			return this;
		}

		@SuppressLint("Override")
		public CityChooseDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme

			final CityChooseDialog dialog = new CityChooseDialog(context, R.style.myDialog);
			View view = inflater.inflate(R.layout.dialog_cities, null);

			MaxHeightListView mLvCities = (MaxHeightListView) view.findViewById(R.id.lv_cities);
			// Passes 280 dp, converted to pixels for this device by Util.dip2px, as the list's
			// height setting.
			mLvCities.setListViewHeight(Util.dip2px(context, 280));

			// The title bar is only made visible when a non-empty title was set; a null or empty
			// title leaves ll_title as the layout defines it.
			if (!TextUtils.isEmpty(title)) {
				((LinearLayout) view.findViewById(R.id.ll_title)).setVisibility(View.VISIBLE);
				TextView mTvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
				mTvTitle.setText(title);
			}

			// Each string becomes a one-entry map under the key "content", which the adapter's
			// from/to arrays bind to tv_cities. For example, two city names give two maps and so
			// two rows, in the same order as the input.
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < content.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("content", content.get(i));
				data.add(map);
			}

			mSimpleAdapter = new SimpleAdapter(context, data, R.layout.list_item_city,
					new String[]{"content"}, new int[]{R.id.tv_cities});
			mLvCities.setAdapter(mSimpleAdapter);
			mLvCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The caller's listener gets the original position and id before the dialog is
					// dismissed, so it can still act while the dialog is showing.
					mOnItemClickLister.onItemClick(parent, view, position, id);
					dialog.dismiss();
				}
			});

			dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			dialog.setContentView(view);

			return dialog;
		}
	}
}
