/*
 * Backs a slide-to-reveal message list whose items sit in a generic list that addItems, setItems
 * and clearItems change before notifying the list. Rows are built by the slide base adapter's
 * createConvertView from the layout ids returned here. Each bind picks a random message type, and
 * that type selects an icon and a title from two parallel arrays. The delete listener must be set
 * before rows are first created, because it is attached only then.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.roamer.slidelistview.SlideBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MsgCenterListAdapter<T> extends SlideBaseAdapter {

    private static final String TAG = "MsgCenterListAdapter";

    protected List<T> list = new ArrayList<>();

    private View.OnClickListener deleteClickListener;

    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public MsgCenterListAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * Appends to whatever list is held; after setItems that is the caller's own list, so the
     * caller sees the new elements too.
     */
    public void addItems(List<T> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list held before, which may be one a caller passed in earlier, unless it is the
     * list passed now, then keeps the
     * caller's list itself. Later changes to that list reach the adapter.
     */
    public void setItems(List<T> list) {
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
        // Ids are just positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.item_msg_center;
    }

    @Override
    public int getLeftBackViewId(int position) {
        // Zero is returned for every position, so no layout is given for the left side.
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.msg_row_right_back_view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = createConvertView(position);
            holder = new ViewHolder(convertView);
            // Only newly created rows get the listener; rows already built keep the one that was
            // set when they were made, even after setDeleteClickListener changes it.
            holder.delete.setOnClickListener(deleteClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // nextInt(msg_types) gives 0 to 3 for the four entries and is drawn anew on each bind, so
        // a row can change icon and title when it scrolls back into view.
        int msg_type = random.nextInt(msg_types);
        holder.msgTypeIv.setImageResource(ivs[msg_type]);
        holder.msgTitle.setText(titleIds[msg_type]);
        return convertView;
    }

    private final int ivs[] = {R.mipmap.ic_msg_type1, R.mipmap.ic_msg_type2, R.mipmap.ic_msg_type3, R.mipmap.ic_msg_type4};
    private final int titleIds[] = {R.string.vehicle_use_guidelines, R.string.sales_promotions, R.string.points_change_notices, R.string.balance_change_notices};
    private Random random = new Random();
    /**
     * The count comes from ivs, but the same index also reads titleIds, so both arrays must keep
     * the same length and order. It is declared after ivs because instance fields initialise in
     * textual order.
     */
    private final int msg_types = ivs.length;

    class ViewHolder {
        private ImageView msgTypeIv;
        private TextView msgTitle;
        private TextView msgHint;
        private Button delete;

        ViewHolder(View view) {

            msgTypeIv = (ImageView) view.findViewById(R.id.msg_type_iv);
            msgTitle = (TextView) view.findViewById(R.id.msg_title);
            msgHint = (TextView) view.findViewById(R.id.msg_hint);

            delete = (Button) view.findViewById(R.id.delete);
        }
    }
}
