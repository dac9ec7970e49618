/*
 * Lists question and answer pairs in item_faq rows. The constructor hands the caller's list to
 * setItems, which keeps that list object, so entries the caller adds later appear after
 * notifyDataSetChanged.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;

import java.util.List;

/**
 * Purchase questions of a detail screen, each question with its answer. The list is the caller's,
 * filled by it before notifyDataSetChanged.
 */
public class FaqAdapter extends FBaseAdapter<ConfirmOrderModel.FaqEntity> {

    /**
     * Passing null gives the adapter its own empty list, which only addItems can then fill.
     */
    public FaqAdapter(Context context, List<ConfirmOrderModel.FaqEntity> faqs) {
        super(context);
        setItems(faqs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_faq, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind sets both texts, so a recycled row is fully rewritten.
        ConfirmOrderModel.FaqEntity faq = getItem(position);
        holder.tvQuestion.setText(faq.getQuestion());
        holder.tvAnswer.setText(faq.getAnswer());
        return convertView;
    }

    static class ViewHolder {
        TextView tvQuestion, tvAnswer;

        ViewHolder(View v) {
            tvQuestion = (TextView) v.findViewById(R.id.tv_question);
            tvAnswer = (TextView) v.findViewById(R.id.tv_answer);
        }
    }
}
