/*
 * Shows one row per child item: the name, whether a meal is booked, and the meal and purchase
 * dates. onCreateViewHolder inflates home_child_row and keeps its four text views in MyViewHolder.
 * onBindViewHolder fills them from the item at the given position, building the two date lines
 * from string resources.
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
import com.mobile.astrotel.telemoney.model.HomeChildListItem;

import java.util.Collections;
import java.util.List;

public class HomeChildListAdapter extends RecyclerView.Adapter<HomeChildListAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept as given, not copied.
     */
    List<HomeChildListItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    /**
     * Needed at bind time to read the format strings and the booked or not-booked text.
     */
    private Context context;

    public HomeChildListAdapter(Context context, List<HomeChildListItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_child_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HomeChildListItem current = data.get(position);
        // Each date is inserted into a format string, and the result is rendered by Html.fromHtml.
        // Markup in the resource, or in the date text itself, is therefore interpreted as HTML,
        // not shown literally.
        String mealDate = String.format(context.getResources().getString(R.string.tdf_tv_meal_date), current.getMealDate());
        String purchaseDate = String.format(context.getResources().getString(R.string.tdf_tv_purchase_date), current.getPurchaseDate());

        holder.name.setText(current.getName());
        // setText with a resource ID shows the localized booked or not-booked text.
        holder.booking.setText(current.isBooking() ? R.string.ticket_is_booked : R.string.ticket_not_booked);
        holder.mealDate.setText(Html.fromHtml(mealDate));
        holder.purchaseDate.setText(Html.fromHtml(purchaseDate));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the looked-up views, so binding a recycled row does not search its layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView booking;
        TextView mealDate;
        TextView purchaseDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.hcr_tv_name);
            booking = (TextView) itemView.findViewById(R.id.hcr_tv_booking);
            mealDate = (TextView) itemView.findViewById(R.id.hcr_tv_meal_date);
            purchaseDate = (TextView) itemView.findViewById(R.id.hcr_tv_purchase_date);
        }
    }
}
