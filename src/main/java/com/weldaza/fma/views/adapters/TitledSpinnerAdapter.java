package com.weldaza.fma.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.galrelor.domain.User;

import java.util.List;

/**
 * Spinner adapter with a fixed title header and string resource items in the drop down.
 */
public class TitledSpinnerAdapter extends ArrayAdapter<Integer> {
    private LayoutInflater inflater = null;
    private View headerView = null;

    /**
     * Creates the header.
     *
     * @param user The user whose username is shown as subtitle, if any.
     * @param headerTitle The top title.
     * @param items The string resource ids of the drop down items.
     */
    @SuppressLint("InflateParams")
    public TitledSpinnerAdapter(Context context, User user, String headerTitle, List<Integer> items) {
        // The same layout is used for drop-down rows, and getDropDownView casts it directly to
        // TextView, so its root must be a TextView.
        super(context, R.layout.studio_navigation, items);
        // Init the inflater.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Init the layout we're using for the drop down items.
        setDropDownViewResource(R.layout.studio_navigation);

        // Inflate the header view.
        headerView = inflater.inflate(R.layout.title_view, null);

        // Set the header title.
        TextView title = (TextView) headerView.findViewById(com.facebook.R.id.title);
        title.setText(headerTitle);

        // Update the subtitle with the username if needed, otherwise, it'll stay hidden.
        TextView subTitle = (TextView) headerView.findViewById(R.id.subtitle);

        if ((user != null) && (user.getUsername() != null)) {
            // Set the subtitle and make it visible.
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(user.getUsername());
        } else {
            // Hide the subtitle if we've got no starting username.
            subTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The item is a string resource id, so the id doubles as the stable item id.
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner always shows the title header, whichever item is selected.
        return headerView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.studio_navigation, parent, false);
        }
        TextView tv = (TextView)view;
        // getItem returns an Integer, so this resolves a string resource rather than printing the
        // number.
        tv.setText(getItem(position));
        return view;
    }
}
