/*
 * Shows a short list whose length is fixed in the field count, each row carrying a goods icon
 * picked at random from three resources. Rows reuse a ViewHolder kept as the view tag, and the
 * icon is the only view set on each bind.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;

import java.util.Random;

public class RedRevelopeList2Adapter extends FBaseAdapter {

    /**
     * getView indexes this with nextInt(3), so it must keep at least three entries.
     */
    private int[] ivs = {R.mipmap.ic_goods_new_car, R.mipmap.ic_goods_accessories, R.mipmap.ic_goods_recharge};
    Random random = new Random();
    private final int count = random.nextInt(3) + 1;

    public RedRevelopeList2Adapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // nextInt(3)+1 gives 1 to 3. The value is drawn once, so the count stays the same
        // between layout passes.
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("AccountBalanceList2", "getView.position = " + position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_balance_details2, null);
            holder.goodsIv = (ImageView) convertView.findViewById(R.id.goods_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.goods_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.goods_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new icon is drawn on each bind, so a row scrolled out and back may show a different
        // one.
        holder.goodsIv.setImageResource(ivs[random.nextInt(3)]);
        return convertView;
    }

    class ViewHolder {
        ImageView goodsIv;
        TextView nameText;
        TextView priceText;
    }
}
