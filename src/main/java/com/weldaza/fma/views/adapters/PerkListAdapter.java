/*
 * Lists perks in a RecyclerView, grouped into redeeming and earning sections, and tracks the
 * user's choice in a position-keyed SparseBooleanArray. Taps go through the holder's onClick,
 * which clears earlier choices before toggling the tapped row. getSelectedPerk reads the same map.
 * Each bind reads the map to set the row's selected state and shows points with a sign for earning
 * or redeeming perks.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Perk;

import java.util.ArrayList;
import java.util.List;

public class PerkListAdapter extends BaseSectionAdapter<Perk> {

    /**
     * Keys are adapter positions, the same positions used by getItemAt and bindItem.
     */
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public PerkListAdapter(final Context context, List<Perk> perks) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, perks, new SectionNamer<Perk>() {
            @Override
            public String getSectionName(Perk item) {
                String result = "";
                // Redeem is checked first, so a perk flagged both ways lands in the redeeming
                // section; one flagged neither gets an empty name.
                if (item.isRedeem()) {
                    result = context.getString(R.string.pkv_redeeming_perks).toUpperCase();
                } else if (item.isEarn()) {
                    result =  context.getString(R.string.pkv_earning_perks).toUpperCase();
                }
                return result;
            }
        });

        // sectionOffset is a base adapter field; onClick below checks for this value of 1.
        sectionOffset = 1;
    }

    private class PerkViewHolder extends SelectableItemHolder {
        TextView titleView;
        TextView pointsView;

        public PerkViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.perk_name);
            pointsView = (TextView) itemView.findViewById(R.id.perk_points);
        }

        @Override
        public void onClick(View v) {
            final int pos = getAdapterPosition();

            // Only taps on selectable positions with a listener set change the selection.
            if (listener != null && isSelectable(pos)) {
                if (sectionOffset == 1) {
                    // always leave at least 1 item selected
                    clearSelection();
                }

                toggleSelection(pos);

                listener.onItemClicked(getItemAt(pos));
            }
        }

    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
        return createPerkViewHolder(viewType, itemView);
    }

    protected PerkViewHolder createPerkViewHolder(int viewType, View itemView) {
        return new PerkViewHolder(itemView);
    }

    /**
     * Redraws every row, because any of them may lose its selected state.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Tapping row 4 twice stores true, then false, and redraws only that row each time.
     */
    public void toggleSelection(int position) {
        boolean selected = selectedPositions.get(position, false);
        selectedPositions.put(position, !selected);
        notifyItemChanged(position);
    }

    /**
     * Scans positions in order and returns the first selected perk, or null when none is selected.
     */
    public Perk getSelectedPerk() {
        List<Perk> perks = new ArrayList<>();

        for (int i = 0; i < getItemCount(); i++) {
            if (selectedPositions.get(i)) {
                perks.add(getItemAt(i));
                break;
            }
        }

        return perks.size() > 0 ? perks.get(0) : null;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.perk_row;
    }

    @Override
    protected void bindItem(int listPosition, RecyclerView.ViewHolder holder, int viewType) {
        Perk item = getItemAt(listPosition);

        PerkViewHolder perkView = (PerkViewHolder) holder;

        String title = item.getTitle();
        perkView.titleView.setText(Html.fromHtml(title));

        String points;
        // For 50 points, an earning perk shows "+50", a redeeming one "-50", and any other just
        // "50", each inserted into the points string.
        if (item.isEarn()) {
            points = "+" + item.getPoints();
        } else if (item.isRedeem()) {
            points = "-" + item.getPoints();
        } else {
            points = "" + item.getPoints();
        }

        perkView.pointsView.setText(getContext().getString(R.string.pkv_perks_pts, points));

        // Positions absent from the map read as false, so rows never toggled bind unselected.
        perkView.itemView.setSelected(selectedPositions.get(listPosition));
    }

    @Override
    protected CharSequence getEmptyText() {
        return null;
    }

}
