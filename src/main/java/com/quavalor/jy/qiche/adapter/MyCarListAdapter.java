/*
 * Backs a slide-to-reveal list of the user's cars, held in a generic item list that addItems,
 * setItems and clearItems change before notifying the list. getView casts each item to MyCarModel
 * and shows its logo, its name and whether it is the default car. It attaches the delete and
 * set-default listeners on every bind, so a listener set after rows exist applies the next time
 * those rows are bound. Rows are built by the slide base adapter's createConvertView from the
 * layout ids returned here.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.MyCarModel;
import com.roamer.slidelistview.SlideBaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyCarListAdapter<T> extends SlideBaseAdapter {

    private static final String TAG = "MyCarListAdapter";

    protected List<T> list = new ArrayList<>();

    private View.OnClickListener deleteClickListener;

    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    private View.OnClickListener setDefaultClickListener;

    public void setDefaultClickListener(View.OnClickListener setDefaultClickListener) {
        this.setDefaultClickListener = setDefaultClickListener;
    }

    public MyCarListAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * Appends to the held list, which after setItems is the caller's own list, so that list grows
     * as well.
     */
    public void addItems(List<T> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the previously held list, which may be a caller's, unless it is the given list, then
     * holds the given list by reference.
     */
    public void setItems(List<T> list) {
        // Skipping the clear when the same list is passed keeps a caller from emptying its own
        // data by handing it back.
        if (this.list != list) {
            this.list.clear();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return list;
    }

    public void clearItems() {
        this.list.clear();
        notifyDataSetChanged();
    }

    // ------------Adapter methods---------------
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
        // Position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.item_my_car;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.my_car_row_right_back_view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView.position = " + position);
        // Every element must be a MyCarModel for this cast, whatever T is declared as.
        final MyCarModel model = (MyCarModel) list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = createConvertView(position);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (model != null) {
            Log.d(TAG, "getView.model = " + model);
            // mContext is the context field of the slide base adapter; the logo path is appended
            // to the shared domain.
            Picasso.with(mContext)
                    .load(Constant.DOMAIN + model.getLogo())
                    .into(holder.brandImage);
            holder.carBrand.setText(model.getName());
            // Both branches set visibility, so a recycled row that showed the default mark hides
            // it again for a non-default car.
            if (model.isIs_default()) {
                holder.layDefault.setVisibility(View.VISIBLE);
            } else {
                holder.layDefault.setVisibility(View.GONE);
            }
        }
        // These are set outside the null check, so even a row with a null item gets the current
        // listeners; a null listener removes any earlier one.
        holder.delete.setOnClickListener(deleteClickListener);
        holder.setDefault.setOnClickListener(setDefaultClickListener);
        return convertView;
    }

    class ViewHolder {
        private ImageView brandImage;
        private TextView carBrand;
        private TextView carCoefficient;
        private TextView purchaseDate;
        private TextView delete;
        private TextView setDefault;
        private LinearLayout layDefault;

        ViewHolder(View view) {
            brandImage = (ImageView) view.findViewById(R.id.brand_iv);
            carBrand = (TextView) view.findViewById(R.id.car_brand);
            carCoefficient = (TextView) view.findViewById(R.id.car_coefficient);
            purchaseDate = (TextView) view.findViewById(R.id.purchase_date);
            delete = (TextView) view.findViewById(R.id.delete);
            setDefault = (TextView) view.findViewById(R.id.setDefault);
            layDefault = (LinearLayout) view.findViewById(R.id.lay_default);
        }
    }
}
