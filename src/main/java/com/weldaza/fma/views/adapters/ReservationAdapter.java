package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.model.views.ReservationCellInfo;

import java.util.List;

/**
 * Lists reservation rows as title and value; only rows with an arrow can be tapped.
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
        ((TextView) view.findViewById(android.R.id.text1)).setText(cell.getTitle());
        TextView text = (TextView) view.findViewById(android.R.id.text2);
        text.setText(cell.isShowArrow() ? cell.getText() + "  \u203A" : cell.getText());
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isShowArrow();
    }
}
