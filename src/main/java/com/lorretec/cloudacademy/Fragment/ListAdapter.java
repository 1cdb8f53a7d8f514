/*
 * Binds a list of Notify items to RecyclerView rows. onCreateViewHolder inflates row_notification,
 * and ViewHolder looks up its three TextViews once per row view. onBindViewHolder then fills them
 * from the item at the given position. getItemCount reads the list's size at call time, so the
 * count follows the shared list.
 */
package com.lorretec.cloudacademy.Fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretec.cloudacademy.Classes.Notify;
import com.lorretec.cloudacademy.R;

import java.util.ArrayList;

/**
 * Notification rows with title, message and date. It reads the list it was given, so items added
 * to that list are shown after notifyDataSetChanged.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Notify> notifications;

    public ListAdapter(Context context, ArrayList<Notify> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView asks only for positions below getItemCount, so the get stays in range while
        // the list isn't changed without notifying.
        Notify notify = notifications.get(position);
        holder.tvTitle.setText(notify.getTitle());
        holder.tvMessage.setText(notify.getMessage());
        holder.tvDate.setText(notify.getCreated_date());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Holds the looked-up TextViews so that binding a recycled row doesn't search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvMessage, tvDate;

        public ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
        }
    }
}
