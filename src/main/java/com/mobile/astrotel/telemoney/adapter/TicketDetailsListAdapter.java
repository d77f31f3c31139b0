/*
 * Shows a list of ticket records in a RecyclerView, one inflated ticket_details_row per item.
 * onCreateViewHolder inflates a row, MyViewHolder looks up its five TextViews once, and
 * onBindViewHolder fills them from the item at the given position. The adapter keeps the caller's
 * list by reference, so a removal through delete also changes the caller's list, and getItemCount
 * always reflects the list's current size.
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
import com.mobile.astrotel.telemoney.model.TicketDetailsItem;

import java.util.Collections;
import java.util.List;

public class TicketDetailsListAdapter extends RecyclerView.Adapter<TicketDetailsListAdapter.MyViewHolder> {

    /**
     * Starts as an empty immutable list, but the constructor always replaces it with the list
     * passed in.
     */
    List<TicketDetailsItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public TicketDetailsListAdapter(Context context, List<TicketDetailsItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Removes the item from the shared list and reports only that one position to the
     * RecyclerView, so the rows below shift up with an animation; the list must be mutable and
     * position must lie in 0..size-1, or remove throws.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ticket_details_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each string resource is used as a format pattern taking one argument, and the formatted
        // text goes through Html.fromHtml, so any markup in the resource is rendered as styled
        // text rather than shown as tags.
        TicketDetailsItem current = data.get(position);
        String ticketType = String.format(context.getResources().getString(R.string.tdf_tv_ticket_type),current.getTicketType());
        String mealType = String.format(context.getResources().getString(R.string.tdf_tv_meal_type),current.getMealType());
        String mealDate = String.format(context.getResources().getString(R.string.tdf_tv_meal_date),current.getMealDate());
        String purchaseDate = String.format(context.getResources().getString(R.string.tdf_tv_purchase_date),current.getPurchaseDate());
        String ticketPrice = String.format(context.getResources().getString(R.string.tdf_tv_ticket_price),current.getTicketPrice());

        holder.ticketType.setText(Html.fromHtml(ticketType));
        holder.mealType.setText(Html.fromHtml(mealType));
        holder.mealDate.setText(Html.fromHtml(mealDate));
        holder.purchaseDate.setText(Html.fromHtml(purchaseDate));
        holder.ticketPrice.setText(Html.fromHtml(ticketPrice));
    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row rather than on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView ticketType;
        TextView mealType;
        TextView mealDate;
        TextView purchaseDate;
        TextView ticketPrice;

        public MyViewHolder(View itemView) {
            super(itemView);
            ticketType = (TextView) itemView.findViewById(R.id.tdr_tv_ticket_type);
            mealType = (TextView) itemView.findViewById(R.id.tdr_tv_meal_type);
            mealDate = (TextView) itemView.findViewById(R.id.tdr_tv_meal_date);
            purchaseDate = (TextView) itemView.findViewById(R.id.tdr_tv_purchase_date);
            ticketPrice = (TextView) itemView.findViewById(R.id.tdr_tv_ticket_price);
        }
    }
}
