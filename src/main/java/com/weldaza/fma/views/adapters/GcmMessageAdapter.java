/*
 * Renders push notification messages in a ListView, reusing rows through a holder stored in each
 * row's tag. getView inflates and tags a row only when no recycled view is given, then bindView
 * fills it from the message at that position. Each row shows a long-format creation date, location
 * and text, plus a relative age label that is hidden for older messages and coloured by age.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GCMMessage;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class GcmMessageAdapter extends ArrayAdapter<GCMMessage> {

    private Context context;
    private DateFormat dateFormat;
    /**
     * Ten density-independent pixels converted to pixels once, e.g. 20px at a density of 2.0.
     */
    private int paddingPx;

    public GcmMessageAdapter(Context context, List<GCMMessage> messages) {
        super(context, R.layout.gcm_message_row, messages);
        this.context = context;
        dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        this.paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.gcm_message_row, parent,
                    false);
            // Only fresh rows get a holder; recycled rows already carry one in their tag, which
            // bindView reads back.
            initViewHolder(rowView);
        }
        bindView(position, rowView, parent);
        return rowView;
    }

    private void initViewHolder(View rowView) {
        MessageViewHolder holder = new MessageViewHolder();
        holder.dateView = (TextView) rowView.findViewById(R.id.notification_date);
        holder.sinceView = (TextView) rowView.findViewById(R.id.notification_since);
        holder.locationView = (TextView) rowView.findViewById(R.id.notification_location);
        holder.messageView = (TextView) rowView.findViewById(R.id.notification_message);
        rowView.setTag(holder);
    }

    protected void bindView(int position, View rowView, ViewGroup parent) {
        GCMMessage notification = getItem(position);
        Resources res = context.getResources();
        MessageViewHolder holder = (MessageViewHolder) rowView.getTag();
        // Age in milliseconds against the current clock; the checks below compare it with whole
        // days.
        long timeDiff = Calendar.getInstance().getTimeInMillis() - notification.getDateCreated().getTime();
        // Some notifications should not display XX days ago, if the message
        // is 7 or more days old, hide the "## ago" label
        if (timeDiff >= 7 * DateUtils.DAY_IN_MILLIS) {
            holder.sinceView.setVisibility(View.GONE);
        } else {
            holder.sinceView.setVisibility(View.VISIBLE);
            // Under one day the label uses the time-ago highlight colour; from one up to seven
            // days it uses the class_row_text colour list. For example a 30-hour-old message shows
            // the label in the class_row_text colours.
            if (timeDiff < DateUtils.DAY_IN_MILLIS) {
                holder.sinceView.setTextColor(ContextCompat.getColor(getContext(), R.color.notificationLabelTimeAgo));
            } else {
                holder.sinceView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.class_row_text));
            }
            // Abbreviated relative text with a minimum unit of minutes, measured against the
            // current time.
            holder.sinceView.setText(DateUtils.getRelativeTimeSpanString(notification.getDateCreated()
                    .getTime(), Calendar.getInstance().getTimeInMillis(),
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        }

        holder.dateView.setText(dateFormat.format(notification.getDateCreated()));
        holder.locationView.setText(notification.getLocation());
        holder.messageView.setText(notification.getText());
        // Every row but the first gets paddingPx of top padding; it is set on each bind because
        // rows are reused across positions.
        rowView.setPadding(0, position == 0 ? 0 : paddingPx, 0, 0);

    }

    private class MessageViewHolder {
        TextView dateView;
        TextView sinceView;
        TextView locationView;
        TextView messageView;
    }
}
