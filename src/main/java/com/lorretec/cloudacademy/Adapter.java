/*
 * Backs a ListView with a list of Notify items and shows only each item's message text in a
 * row_item layout. getView inflates a row only when no recycled view is offered, keeps the message
 * TextView in a ViewHolder stored as the view's tag, and then fills it from getItem. The list is
 * kept by reference, so the adapter reflects whatever the caller later puts in it.
 */
package com.lorretec.cloudacademy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretec.cloudacademy.Classes.Notify;

import java.util.ArrayList;

public class Adapter extends BaseAdapter {

    private Activity context;
    ArrayList<Notify> notifications;
    Notify not;

    public Adapter(Activity context, ArrayList<Notify> notifications) {
        super();
        this.context = context;
        this.notifications = notifications;
    }

    public static class ViewHolder {

        TextView nid;
        TextView message;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = context.getLayoutInflater();

        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag avoids repeated findViewById lookups.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_item, null, true);

            holder.message = (TextView) convertView.findViewById(R.id.message);


            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Notify temp = (Notify) getItem(position);
        // If the item or its message is null, the exception is only printed and the row keeps any
        // text it already had.
        try {

            String msg = temp.getMessage().toString();
            holder.message.setText(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public int getCount() {
        if (notifications.size() > 0) {
            return notifications.size();
        }

        return notifications.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable across list changes.
        return position;
    }


}
