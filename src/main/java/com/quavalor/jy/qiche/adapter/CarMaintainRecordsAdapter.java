/*
 * Binds a car's records of a single kind, fixed by recordType at construction, to item_car_record
 * rows. recordType picks the time title and decides whether the extra line shows mileage, shows
 * the insurer or is hidden. The description is always shown, and the first picture, if there is
 * one, is loaded from the server. Rows are recycled through the ViewHolder in the tag.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.MaintainRecordModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A car's records of one kind, recordType 0 maintenance, 1 repair, 2 insurance: date, mileage
 * (maintenance) or insurer (insurance), description and the first picture.
 */
public class CarMaintainRecordsAdapter extends FBaseAdapter<MaintainRecordModel> {

    /**
     * This array is indexed by recordType, so recordType must be 0, 1 or 2.
     */
    private final int[] timeTitles = {R.string.maintain_time, R.string.repair_time, R.string.insurance_time};

    private int recordType;

    public CarMaintainRecordsAdapter(Context context, int recordType) {
        super(context);
        this.recordType = recordType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car_record, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MaintainRecordModel record = getItem(position);
        holder.tvTimeTitle.setText(timeTitles[recordType]);
        holder.tvDate.setText(record.getDate());
        // Type 0 shows the mileage with a km suffix, so 15000 becomes "15000km"; type 2 shows the
        // company; any other type hides the line.
        if (recordType == 0) {
            holder.tvExtra.setVisibility(View.VISIBLE);
            holder.tvExtra.setText(record.getMileage() + "km");
        } else if (recordType == 2) {
            holder.tvExtra.setVisibility(View.VISIBLE);
            holder.tvExtra.setText(record.getCompany());
        } else {
            holder.tvExtra.setVisibility(View.GONE);
        }
        holder.tvDesc.setText(record.getDesc());
        List<MaintainRecordModel.ListImgEntity> images = record.getList_img();
        // Only the first picture's thumbnail is shown. With a null or empty list the picture view
        // is hidden, so a recycled row drops the picture of the record it showed before.
        if (images != null && images.size() > 0) {
            holder.ivPic.setVisibility(View.VISIBLE);
            Picasso.with(context).load(Constant.DOMAIN + images.get(0).getThumb())
                    .placeholder(R.mipmap.icon_loading)
                    .error(R.mipmap.icon_loading)
                    .into(holder.ivPic);
        } else {
            holder.ivPic.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvTimeTitle, tvDate, tvExtra, tvDesc;
        ImageView ivPic;

        ViewHolder(View v) {
            tvTimeTitle = (TextView) v.findViewById(R.id.tv_record_time_title);
            tvDate = (TextView) v.findViewById(R.id.tv_record_date);
            tvExtra = (TextView) v.findViewById(R.id.tv_record_extra);
            tvDesc = (TextView) v.findViewById(R.id.tv_record_desc);
            ivPic = (ImageView) v.findViewById(R.id.iv_record_pic);
        }
    }
}
