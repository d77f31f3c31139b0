/*
 * Shows notification rows in a RecyclerView. onCreateViewHolder inflates notification_row and
 * keeps the date and subject views in MyViewHolder. onBindViewHolder copies the item's already
 * formatted date and subject into them and sets the subject's weight from the unread flag.
 */
package com.mobile.astrotel.telemoney.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.model.NotificationListItem;

import java.util.Collections;
import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept as given, not copied.
     */
    List<NotificationListItem> data = Collections.emptyList();
    private LayoutInflater inflater;

    public NotificationListAdapter(Context context, List<NotificationListItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.notification_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotificationListItem current = data.get(position);

        // The date is already text in the row item, so no conversion happens here.
        holder.date.setText(current.getNotificationDate());
        // The typeface is set on every bind, read rows included. Otherwise a recycled view that
        // was bold for an unread row would stay bold.
        holder.object.setText(current.getNotificationObject());
        // Unread notifications stand out in bold
        holder.object.setTypeface(null, current.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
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
        TextView object;

        public MyViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.nr_tv_date);
            object = (TextView) itemView.findViewById(R.id.nr_tv_object);
        }
    }
}
