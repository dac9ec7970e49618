/*
 * Lists series models by short name and works as a SectionIndexer for fast scrolling. A section is
 * the character code of the first letter of a row's brand, upper-cased. getPositionForSection
 * scans from the top and returns the first row whose brand starts with that letter. Rows with the
 * same letter form one block only when the list is ordered by brand. Unlike getCount, the index
 * methods and getView read datas directly.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.SeriesModel;

import java.util.List;

public class SeriesSortAdapter extends BaseAdapter implements SectionIndexer {

    private List<SeriesModel> datas = null;
    private Context mContext;

    public SeriesSortAdapter(Context mContext, List<SeriesModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    public int getCount() {
        // A null list counts as zero rows. getItem and getView still index datas directly, so they
        // are safe only for positions below this count.
        return this.datas == null ? 0 : this.datas.size();
    }

    public Object getItem(int arg0) {
        return datas.get(arg0);
    }

    public long getItemId(int arg0) {
        // The row position doubles as the item id, so ids are not stable if the list is reordered.
        return arg0;
    }


    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder mHolder;
        SeriesModel mContent = datas.get(position);

        if (convertView == null) {
            mHolder = new ViewHolder();
            // Inflated without a parent, so the root layout params of item_seriessort are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_seriessort, null);
            mHolder.mTvLetter = (TextView) convertView
                    .findViewById(R.id.tv_letter);
            mHolder.tvBrand = (TextView) convertView.findViewById(R.id.tv_brand);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Only the short name is bound on each call. mTvLetter is looked up but never given text
        // here.
        mHolder.tvBrand.setText(mContent.getShort_name());
        return convertView;

    }


    public static class ViewHolder {
        TextView mTvLetter;
        TextView tvBrand;
    }


    /**
     * The section is the char code of the brand's upper-cased first character, so "Audi" gives 65.
     * An empty brand throws on charAt(0).
     */
    public int getSectionForPosition(int position) {
        return datas.get(position).getBrand().toUpperCase().charAt(0);
    }


    /**
     * Linear search. For example, section 66 ('B') returns the index of the first brand starting
     * with "B", and -1 if there is none. An empty brand throws on charAt(0).
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = datas.get(i).getBrand();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    public Object[] getSections() {
        return null;
    }
}
