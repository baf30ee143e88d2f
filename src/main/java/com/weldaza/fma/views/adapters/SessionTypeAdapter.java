/*
 * Lists session types in sections named by their upper-cased program name, and the sections can be
 * collapsed. The constructor turns collapsing on after the base constructor runs. Section headers
 * are built by ProgramHeaderViewHolder, which shows a caret icon only when collapsing is on. Each
 * row shows the type's HTML-rendered name and a description limited to maxLines lines, and
 * bindItem hides the description when maxLines is zero or the text is empty.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v4.text.TextUtilsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.SessionType;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;
import java.util.Locale;

public class SessionTypeAdapter extends BaseSectionAdapter<SessionType> {


    /**
     * Zero hides every description, and any other value fixes the description's height at that
     * many lines.
     */
    private int maxLines;
    /**
     * Creates a section adapter listing session types grouped by program name
     *
     * @param context     A context to reference
     * @param itemList      The session types to show
     * @param maxLines    The maximum number of lines of a description to show.
     */
    public SessionTypeAdapter(Context context, List<SessionType> itemList, int maxLines) {
        // A null program name yields an empty section name.
        super(context, R.layout.collapsible_header_row, android.R.id.text1, itemList, new SectionNamer<SessionType>() {
            @Override
            public String getSectionName(SessionType sessionType) {
                return sessionType.getProgramName() != null ? sessionType.getProgramName().toUpperCase() : "";
            }
        });

        this.maxLines = maxLines;
        // Set before any holder is created, so each ProgramHeaderViewHolder sees it when deciding
        // whether to show its caret.
        this.collapsible = true;
    }

    @Override
    protected SectionHeaderHolder createSectionHolder(View view) {
        return new ProgramHeaderViewHolder(view);
    }

    @Override
    protected int getItemLayout(int i) {
        return R.layout.appointment_row;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
        return createSessionTypeViewHolder(viewType, itemView);
    }

    protected SessionTypeViewHolder createSessionTypeViewHolder(int viewType, View itemView) {
        return new SessionTypeViewHolder(itemView);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int adapterPosition) {

        SessionType sessionType = (SessionType) getItemAt(position);
        SessionTypeViewHolder typeViewHolder = (SessionTypeViewHolder) holder;

        // Converts 10dp to pixels for the current screen, e.g. 20 pixels at a density of 2.0. The
        // int cast truncates any fraction.
        int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        typeViewHolder.rowView.setPadding(p, p, p, p);

        typeViewHolder.titleView.setText(Html.fromHtml(sessionType.getName()));
        typeViewHolder.descriptionView.setText(Html.fromHtml(sessionType.getDescription()));


        // The check reads the rendered text, so a description made only of markup that renders to
        // nothing is hidden too.
        if (maxLines == 0 || TextUtils.isEmpty(typeViewHolder.descriptionView.getText())){
            typeViewHolder.descriptionView.setVisibility(View.GONE);
        } else {
            typeViewHolder.descriptionView.setVisibility(View.VISIBLE);
            // setLines sets both the minimum and maximum line count, so short descriptions still
            // take up maxLines lines.
            typeViewHolder.descriptionView.setLines(maxLines);
        }

    }

    @Override
    protected CharSequence getEmptyText() {
        return null;
    }


    private class ProgramHeaderViewHolder extends SectionHeaderHolder {

        IconTextView expandIcon;
        public ProgramHeaderViewHolder(View itemView) {
            super(itemView);
            expandIcon = (IconTextView) itemView.findViewById(R.id.rightIcon);

            // In right-to-left locales the collapsed caret points left instead of right.
            FontAwesomeIcons icon = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL)
                    ?
                    FontAwesomeIcons.fa_caret_left
                    :
                    FontAwesomeIcons.fa_caret_right;

            // Iconify widgets replace a key wrapped in braces with that icon's glyph.
            expandIcon.setText(
                    "{" +
                    icon.key() +
                            "}");
            expandIcon.setVisibility(collapsible ? View.VISIBLE : View.GONE);
        }

        @Override
        protected View getIndicatorView() {
            // Gives the base header holder the caret as its expand indicator.
            return expandIcon;
        }
    }


    private class SessionTypeViewHolder extends SelectableItemHolder {

        View rowView;
        TextView titleView;
        TextView descriptionView;

        public SessionTypeViewHolder(View itemView) {
            super(itemView);
            rowView = itemView.findViewById(R.id.row);
            titleView = (TextView) itemView.findViewById(android.R.id.text1);
            descriptionView = (TextView) itemView.findViewById(R.id.appointment_description);

        }
    }
}
