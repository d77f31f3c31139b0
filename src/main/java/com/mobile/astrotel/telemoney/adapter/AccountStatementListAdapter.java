/*
 * Shows account statement rows in a RecyclerView. onCreateViewHolder inflates
 * account_statement_row and keeps its three text views in MyViewHolder. onBindViewHolder fills
 * them from the item at the given position, turning the date into text and signing the amount by
 * type.
 */
package com.mobile.astrotel.telemoney.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.model.AccountStatementListItem;
import com.mobile.astrotel.telemoney.utils.DateConverter;

import java.util.Collections;
import java.util.List;

public class AccountStatementListAdapter extends RecyclerView.Adapter<AccountStatementListAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept as given, not copied. The list shows later
     * changes only after the adapter is notified.
     */
    List<AccountStatementListItem> data = Collections.emptyList();
    private LayoutInflater inflater;

    public AccountStatementListAdapter(Context context, List<AccountStatementListItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        View view = inflater.inflate(R.layout.account_statement_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Example: type 1 with amount 5.0 shows "+5.0€". Every other type, not only 2, gets a
        // minus sign.
        AccountStatementListItem current = data.get(position);

        holder.operation.setText(current.getOperation());
        holder.date.setText(DateConverter.dateFromMillis(current.getDate()));
        // A recharge (type 1) adds to the credit, a meal takes from it
        holder.amount.setText((current.getType() == 1 ? "+" : "-") + current.getAmount() + "€");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the looked-up views, so binding a recycled row does not search its layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operation;
        TextView date;
        TextView amount;

        public MyViewHolder(View itemView) {
            super(itemView);
            operation = (TextView) itemView.findViewById(R.id.asr_tv_operation);
            date = (TextView) itemView.findViewById(R.id.asr_tv_date);
            amount = (TextView) itemView.findViewById(R.id.asr_tv_amount);
        }
    }
}
