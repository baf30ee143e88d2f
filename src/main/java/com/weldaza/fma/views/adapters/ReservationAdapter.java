/*
 * Binds each ReservationCellInfo into the platform's two-line row, reusing recycled rows. The
 * cell's arrow flag decides both the marker that is shown and whether the list lets the row be
 * tapped.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.views.ReservationCellInfo;

import java.util.List;

/**
 * Lists reservation rows as title and value, in the detail text colour of the dark panel they sit
 * on; only rows with an arrow can be tapped.
 */
public class ReservationAdapter extends ArrayAdapter<ReservationCellInfo> {

    public ReservationAdapter(Context context, List<ReservationCellInfo> cells) {
        super(context, android.R.layout.simple_list_item_2, cells);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        ReservationCellInfo cell = getItem(position);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        title.setText(cell.getTitle());
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.classDetailTextColor));
        TextView text = (TextView) view.findViewById(android.R.id.text2);
        // Tappable rows get two spaces and a single right-pointing angle after the value. The
        // value then copies the title's resolved colour.
        text.setText(cell.isShowArrow() ? cell.getText() + "  \u203A" : cell.getText());
        text.setTextColor(title.getCurrentTextColor());
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows without an arrow return false, so the list gives them no click or pressed state.
        return getItem(position).isShowArrow();
    }
}
