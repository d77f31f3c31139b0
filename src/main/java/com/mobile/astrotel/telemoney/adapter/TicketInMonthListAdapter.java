/*
 * Shows a list of dates, each with a ticket amount, in a RecyclerView, one ticket_in_month_row per
 * item. MyViewHolder caches the two TextViews of a row and onBindViewHolder fills them from the
 * item at that position. The list given to the constructor is kept by reference and backs both
 * getItemCount and delete.
 */
package com.mobile.astrotel.telemoney.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.model.TicketInMonthListItem;

import java.util.Collections;
import java.util.List;

public class TicketInMonthListAdapter extends RecyclerView.Adapter<TicketInMonthListAdapter.MyViewHolder> {

    List<TicketInMonthListItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context mContext;

    public TicketInMonthListAdapter(Context context, List<TicketInMonthListItem> data) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Removes from the shared list and reports just that position, so the list must be mutable and
     * the index in range.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ticket_in_month_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TicketInMonthListItem current = data.get(position);

        // Only the amount goes through a format pattern, the tf_row_ticket_tv resource; the date
        // text is set on the row exactly as the item returns it.
        String strTicket = String.format(mContext.getResources().getString(R.string.tf_row_ticket_tv),current.getTicketAmount());

        holder.date.setText(current.getDate());
        holder.ticketAmount.setText(strTicket);
    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView ticketAmount;

        public MyViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tf_row_tv_month);
            ticketAmount = (TextView) itemView.findViewById(R.id.tf_row_tv_ticket_amount);
        }
    }
}
