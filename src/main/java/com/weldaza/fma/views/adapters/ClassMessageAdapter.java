/*
 * Shows the outcome of adding clients to classes as an expandable list. Each group is one class,
 * shown with its date, time and name, and its children are that class's merged messages. A group
 * with no messages gets a check icon in the success colour, and any message switches it to a ban
 * icon in the cancel colour. Each message is shown as its matching string resource when one
 * exists, or else as raw text.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassMessageAdapter extends BaseExpandableListAdapter {
    /**
     * Short time and full date formats in the default locale; group rows join them as date, a
     * dash, then time.
     */
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

    private Context context;
    /**
     * Stored as passed, not copied; group and child positions index straight into it.
     */
    private ArrayList<ClassData> classes;

    public ClassMessageAdapter(Context c, ArrayList<ClassData> classes) {
        this.classes = classes;
        context = c;
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public int getChildrenCount(int groupPos) {
        return classes.get(groupPos).getMergedMessages().size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return classes.get(groupPos);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return classes.get(groupPos).getMergedMessages().get(childPos);
    }

    @Override
    public long getGroupId(int groupPos) {
        // The group id is the class id narrowed to an int.
        return classes.get(groupPos).getId().intValue();
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Child ids come from the message's hash, so equal messages share an id; hasStableIds
        // reports false.
        return getChild(groupPos, childPos).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Holder pattern: a new row looks up its views once and stores them in its tag, and a
        // recycled row reuses them.
        if (convertView == null) {
            // no row recycled, so create a new one
            holder = new GroupHolder();
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.class_message_row, parent, false);

            // grab views
            holder.iconView = (IconTextView) convertView.findViewById(R.id.iconAwesome);
            holder.titleView = (TextView) convertView.findViewById(R.id.className);
            holder.dateView = (TextView) convertView.findViewById(R.id.classDate);

            // stash these for later
            convertView.setTag(holder);
        } else {
            // recycled view... get stashed holder
            holder = (GroupHolder) convertView.getTag();
        }

        ClassData classData = classes.get(groupPosition);

        // set date/time
        Date startDateTime = classData.getStartDateTime();
        // With no start time the date is blanked, which also clears text left in a recycled row.
        if (startDateTime != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(dateFormat.format(startDateTime));
            builder.append(" - ").append(timeFormat.format(startDateTime));
            holder.dateView.setText(builder.toString());
        } else {
            holder.dateView.setText("");
        }

        // set class information
        ClassDescription classDescription = classData.getClassDescription();
        if (classDescription != null) {
            holder.titleView.setText(classDescription.getName());
        } else {
            holder.titleView.setText("");
        }

        // set status
        if (classData.getMergedMessages() == null || classData.getMergedMessages().size() <= 0) {
            // A null or empty message list counts as success.
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.successAction));
            holder.iconView.setText("{" + FontAwesomeIcons.fa_check_circle_o.key() + "}");
        } else {
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.cancelAction));
            holder.iconView.setText("{" + FontAwesomeIcons.fa_ban.key() + "}");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View messageView;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The child layout's root view is used directly as a TextView.
            messageView = infalInflater.inflate(R.layout.class_message_row_child, parent, false);
        } else {
            messageView = convertView;
        }

        String message = getChild(groupPosition, childPosition).toString();

        int resourceId = AddClientsToClassesResponse.convertMessageToStringResource(message);

        TextView messageTextView = (TextView) messageView;
        // empty_message means no resource matched, so the raw message text is shown instead.
        if (resourceId != R.string.empty_message) {
            messageTextView.setText(resourceId);
        } else {
            messageTextView.setText(message);
        }

        return messageView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Message rows cannot be selected.
        return false;
    }

    /**
     * Caches a group row's views so that recycled rows skip findViewById.
     */
    private class GroupHolder {
        TextView dateView;
        TextView titleView;
        IconTextView iconView;
    }

}
