/*
 * Shows one row per recharge. onCreateViewHolder inflates recharge_row and keeps four text views
 * in MyViewHolder. onBindViewHolder copies the date, payment type and amount as the item gives
 * them, and shows the result flag as localized yes or no inside the rd_result_tv format, rendered
 * as HTML.
 */
package com.mobile.astrotel.telemoney.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.model.RechargeListItem;

import java.util.Collections;
import java.util.List;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept as given, not copied.
     */
    List<RechargeListItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public RechargeListAdapter(Context context, List<RechargeListItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recharge_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RechargeListItem current = data.get(position);
        // The flag becomes string_yes or string_no first, and that text then fills the placeholder
        // of rd_result_tv.
        String result = context.getResources().getString(current.isResult() ? R.string.string_yes : R.string.string_no);

        // These three values are shown as the row item holds them; the adapter does no formatting
        // of its own.
        holder.date.setText(current.getDate());
        holder.paymentType.setText(current.getPaymentType());
        holder.amount.setText(current.getAmount());
        holder.result.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.rd_result_tv), result)));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the looked-up views, so binding a recycled row does not search its layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView paymentType;
        TextView amount;
        TextView result;

        public MyViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.rr_tv_date);
            paymentType = (TextView) itemView.findViewById(R.id.rr_tv_payment_type);
            amount = (TextView) itemView.findViewById(R.id.rr_tv_amount);
            result = (TextView) itemView.findViewById(R.id.rr_tv_result);
        }
    }
}
