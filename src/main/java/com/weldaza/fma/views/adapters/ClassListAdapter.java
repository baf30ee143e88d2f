/*
 * Shows a sectioned, filterable list of gym classes, grouped under headers named from each class's
 * start weekday and date. getItemViewType turns each class's availability and booking status, plus
 * the gym's mobile signup setting, into a view type. bindItem passes that type to bindClassRow,
 * which first styles the row through applyStatusStyle and then fills in time, name, instructor or
 * status text, waitlist position and spaces left. filterByStaff stores a staff list that
 * filterSectionItems reads, then runs a filter whose publish step rebuilds the sections. The
 * settings field should be set before holders are created or rows bound, since ClassViewHolder and
 * bindClassRow read it directly.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateTimeFormats;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.widgets.LabelStateDrawable;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClassListAdapter extends BaseSectionAdapter<ClassTypeObject> {

    /**
     * Time-of-day format for the hour box; bindClassRow splits its output at spaces, so a trailing
     * AM/PM marker lands in its own view.
     */
    private final DateFormat dateFormat = DateTimeFormats.getTimeFormat();
    /**
     * Staff to filter by; null or empty keeps every class. Set by filterByStaff and nulled by
     * clearFilters.
     */
    private List<Staff> staffList;
    private GymSettings settings;
    private boolean enableFlag;
    /**
     * Most recent Filter made by getFilter; getFilter replaces it on every call and clearFilters
     * nulls it.
     */
    private Filter filter;

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
        // Every item row uses the same ClassViewHolder; the view type only matters later, during
        // binding.
        return createViewHolder(viewType, itemView);
    }

    /**
     * Constructs an <code>ClassListAdapter</code>
     */
    public ClassListAdapter(
            Context context,
            List<ClassTypeObject> items,
            GymSettings settings,
            boolean fitBoxerFlag
    ) {
        // Headers use collapsible_header_row with their text in text1; the anonymous namer gives
        // each class a section key taken from its start date.
        super(context, R.layout.collapsible_header_row, android.R.id.text1, items, new SectionNamer<ClassTypeObject>() {
            // Pattern gives the full weekday, a slash, the full month and a two-digit day.
            private DateFormat format = new SimpleDateFormat("EEEE / MMMM dd");

            @Override
            public String getSectionName(ClassTypeObject c) {
                // Classes with no start date all fall in one section keyed by the empty string;
                // upper-casing makes the header text all capitals.
                return c.getStartDate() != null ? format.format(c.getStartDate()).toUpperCase() : "";
            }
        });
        this.settings = settings;
        this.enableFlag = fitBoxerFlag;
    }

    /**
     * Returns the view type for the given position
     */
    @Override
    public int getItemViewType(int position) {
        // The base class reports -55 and -56 for its own header rows, and those types are passed
        // straight through.
        int headerType = super.getItemViewType(position);
        if (headerType == -55 || headerType == -56) {
            return headerType;
        } else {
            ClassTypeObject classTypeObject = (ClassTypeObject) getItemAt(position);
            if (classTypeObject != null) {
                // Mobile signup counts as on only when settings exist and the flag is non-null and
                // true.
                boolean isClassSchedule = settings != null && settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup();
                int statusId = classTypeObject.getStatus().getId();
                int viewType;
                // With signup on, or when the class is unavailable, full, or the member is
                // waitlisted, the row takes the status id, and applyStatusStyle picks its styling
                // from that id. Otherwise it gets 11. Example: with signup off, an open class that
                // has room and no waitlist entry gives 11, which applyStatusStyle draws as a plain
                // row with normal colours.
                if (isClassSchedule || !classTypeObject.isAvailable() || classTypeObject.isFull() || classTypeObject.onTheWaitlist()) {
                    viewType = statusId;
                } else {
                    viewType = 11;
                }
                return viewType;
            }
            // A position with no class item gets type 0.
            return 0;
        }
    }

    /**
     * stripeDrawable is the mutated enabled-state layer taken in ClassViewHolder, so this colour
     * change stays on this row's background.
     */
    private void setStripeColor(ClassViewHolder holder, @ColorInt int color) {
        holder.stripeDrawable.setColor(color);
    }

    /**
     * Returns the first available position, or the item count if there is none
     */
    public int findFirstAvailablePosition() {
        // Linear scan that calls getItemViewType for each position; types -55 and 0 are skipped,
        // and the first class reporting isAvailable wins.
        for (int i = 0; i < getItemCount(); i++) {
            int viewType = getItemViewType(i);
            if (viewType != -55 && viewType != 0) {
                ClassTypeObject classTypeObject = (ClassTypeObject) getItemAt(i);
                if (classTypeObject.isAvailable()) {
                    return i;
                }
            }
        }
        // Returning the count, one past the last index, signals that no available class was found.
        return getItemCount();
    }

    /**
     * Returns whether the given <code>ClassTypeObject</code> is upcoming
     */
    private boolean isUpcoming(ClassTypeObject classObject) {
        // Upcoming means neither cancelled nor already past. It decides whether the row is
        // enabled, whether the arrow shows, and whether status icons appear.
        return !classObject.isCancelled() && !classObject.hasClassPassed();
    }

    /**
     * Filters the items by the given <code>List<Staff></code>
     */
    public void filterByStaff(List<Staff> staffList) {
        // The list is stored, not copied. The empty constraint string is passed because the filter
        // ignores it; only the publish step matters.
        this.staffList = staffList;
        getFilter().filter("");
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call, so each caller gets its own instance.
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs off the main thread, so the sections are rebuilt in
                // publishResults, which runs on the main thread.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Sections are rebuilt and the whole list is redrawn on each publish, whatever the
                // results hold.
                refreshSections();
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    /**
     * Clears all filters
     */
    public void clearFilters() {
        // Only resets state. Nothing refreshes here, so the rows shown stay as they are until the
        // sections are next rebuilt.
        filter = null;
        staffList = null;
    }

    /**
     * Keeps a class when no staff filter is set, or when its staff id equals the id of any listed
     * staff. While a filter is active, classes with no staff are dropped. Example: with staffList
     * ids 3 and 7, a class taught by 7 is kept, and one taught by 5 or with no staff is dropped.
     */
    @Override
    protected ArrayList<ClassTypeObject> filterSectionItems(ArrayList<ClassTypeObject> sectionItems) {
        ArrayList<ClassTypeObject> results = new ArrayList<ClassTypeObject>();
        for (ClassTypeObject classObject : sectionItems) {
            boolean filterByStaff = staffList != null && staffList.size() > 0;
            boolean instructorFound = !filterByStaff;
            if (filterByStaff) {
                Staff staff = classObject.getStaff();
                if (staff != null) {
                    for (Staff s : staffList) {
                        if (staff.getId() == s.getId()) {
                            instructorFound = true;
                            break;
                        }
                    }
                }
            }
            if (instructorFound) {
                results.add(classObject);
            }
        }
        return results;
    }

    @Override
    protected int getItemLayout(int index) {
        // Every item index uses the same row layout.
        return R.layout.class_row;
    }

    /**
     * Creates a <code>ClassViewHolder</code>
     */
    protected ClassViewHolder createViewHolder(int viewType, View view) {
        // viewType is ignored; one holder class serves every status.
        return new ClassViewHolder(view);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder itemHolder, int viewType) {
        ClassTypeObject c = (ClassTypeObject) getItemAt(position);
        ClassViewHolder holder = (ClassViewHolder) itemHolder;
        // The view type from getItemViewType drives the styling, not the class's own status.
        bindClassRow(holder, c, viewType);
    }

    @Override
    protected CharSequence getEmptyText() {
        // Text shown when there are no rows.
        return getContext().getString(R.string.no_classes);
    }

    /**
     * Sets the Gym Settings
     */
    public void setSettings(GymSettings settings) {
        // Replaces settings without redrawing; rows already bound keep their old look until they
        // are rebound.
        this.settings = settings;
    }

    /**
     * Sets the stripe colour, the status icon, the icon above bookedView and the text colour state
     * list from bookingStatus. Statuses not listed fall to default and keep the normal colours.
     */
    private void applyStatusStyle(ClassViewHolder holder, ClassTypeObject classObject, int bookingStatus) {
        Context context = getContext();

        // add optional icon
        holder.statusIconView.setVisibility(View.GONE);

        // color the labels
        int backgroundColor = R.color.scheduleBackgroundNormal;
        // These defaults are used as they stand by the default case; the cases below may swap the
        // background and the normal label colour.
        int labelNormalCid = R.color.scheduleLabelNormal;
        int labelSelectedCid = R.color.scheduleLabelSelected;
        int labelDisabledCid = R.color.scheduleLabelUnavailable;
        switch (bookingStatus) {
            // Statuses 1, 6 and 19 put a people icon above the spaces text, and the icon tints per
            // state with the same label colours.
            case 1:
            case 6:
            case 19:
                Drawable divider = ContextCompat.getDrawable(context, R.drawable.cell_people);
                LabelStateDrawable drawable = new LabelStateDrawable(new Drawable[]{divider});
                drawable.setNormalColor(ContextCompat.getColor(context, labelNormalCid));
                drawable.setSelectedColor(ContextCompat.getColor(context, labelSelectedCid));
                drawable.setUnavailableColor(ContextCompat.getColor(context, labelDisabledCid));
                holder.bookedView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

                backgroundColor = R.color.scheduleBackgroundNormal;
                labelNormalCid = R.color.scheduleLabelNormal;
                break;
            // Statuses 2, 12, 14 and 16 use booked colours and a check-circle icon, shown only for
            // upcoming classes.
            case 2:
            case 14:
            case 16:
            case 12:
                // bindClassRow sets bookedView visibility again after this method returns, so this
                // setting does not last.
                holder.bookedView.setVisibility(View.GONE);
                Drawable circle = new IconDrawable(context, FontAwesomeIcons.fa_check_circle_o).colorRes(R.color.scheduleLabelBooked).sizeDp(25);
                holder.statusIconView.setVisibility(isUpcoming(classObject) ? View.VISIBLE : View.GONE);
                holder.statusIconView.setBackgroundDrawable(circle);

                backgroundColor = R.color.scheduleBackgroundBooked;
                labelNormalCid = R.color.scheduleLabelBooked;
                break;
            case 9:
                holder.bookedView.setVisibility(View.GONE);

                backgroundColor = R.color.scheduleBackgroundNormal;
                labelNormalCid = R.color.scheduleLabelNormal;
                break;
            // 11 is also the type getItemViewType gives open classes that match none of its other
            // conditions.
            case 11:
                holder.bookedView.setVisibility(View.GONE);

                backgroundColor = R.color.scheduleBackgroundNormal;
                labelNormalCid = R.color.scheduleLabelNormal;
                break;
            // Status 13 uses waitlist colours and sets a waitlist icon as the status view
            // background; bindClassRow later writes the waitlist position into that view.
            case 13:
                holder.bookedView.setVisibility(View.GONE);
                holder.statusIconView.setVisibility(isUpcoming(classObject) ? View.VISIBLE : View.GONE);

                Drawable divider2 = ContextCompat.getDrawable(context, R.drawable.cell_waitlist);
                LabelStateDrawable drawable2 = new LabelStateDrawable(new Drawable[]{divider2});
                drawable2.setNormalColor(ContextCompat.getColor(context, R.color.scheduleLabelWaitlisted));
                drawable2.setSelectedColor(ContextCompat.getColor(context, R.color.scheduleLabelSelected));
                drawable2.setUnavailableColor(ContextCompat.getColor(context, labelDisabledCid));
                holder.statusIconView.setBackgroundDrawable(drawable2);

                backgroundColor = R.color.scheduleBackgroundWaitlisted;
                labelNormalCid = R.color.scheduleLabelWaitlisted;
                break;
            default:
                break;
        }
        // The stripe colour is applied after the switch, so every status, default included, sets
        // it.
        setStripeColor(holder, ContextCompat.getColor(context, backgroundColor));

        // text colors
        ColorStateList textColor = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_enabled} // default
        }, new int[]{
                ContextCompat.getColor(context, labelDisabledCid),
                ContextCompat.getColor(context, labelSelectedCid),
                ContextCompat.getColor(context, labelNormalCid)
        });
        // A colour state list uses the first spec that matches, so disabled wins over pressed, and
        // pressed wins over plain enabled; a disabled row shows the unavailable colour even while
        // pressed. All label views share this one list.
        holder.bookedView.setTextColor(textColor);
        holder.instructorView.setTextColor(textColor);
        holder.nameView.setTextColor(textColor);
        holder.hourView.setTextColor(textColor);
        holder.ampmView.setTextColor(textColor);
        holder.arrowView.setTextColor(textColor);
        holder.statusIconView.setTextColor(textColor);
    }

    /**
     * Binds the given <code>ClassTypeObject</code> to the <code>ClassViewHolder</code>
     */
    public void bindClassRow(ClassViewHolder viewHolder, ClassTypeObject classObject, int viewType) {
        // Styling runs first, and later steps override parts of it, such as bookedView visibility
        // and the instructor text colour.
        applyStatusStyle(viewHolder, classObject, viewType);

        Context context = getContext();
        // Cleared so that a recycled holder doesn't keep an earlier waitlist number.
        viewHolder.statusIconView.setText("");

        boolean isCancelled = classObject.isCancelled();
        boolean isUpcoming = isUpcoming(classObject);

        // Past or cancelled classes disable the row, which switches the text to the unavailable
        // colour, and they also hide the arrow.
        viewHolder.rowView.setEnabled(isUpcoming);
        viewHolder.arrowView.setVisibility(isUpcoming ? View.VISIBLE : View.GONE);

        // hide the booked view if not being used
        if (classObject.isBooked() || classObject.onTheWaitlist() || classObject.getCapacity() == 0 || Boolean.FALSE.equals(settings.isSpaceInClassAvailable())) {
            // A false space setting hides the view but a null one does not, since only
            // Boolean.FALSE matches.
            viewHolder.bookedView.setVisibility(View.GONE);
        } else {
            viewHolder.bookedView.setVisibility(View.VISIBLE);
        }

        // update arrow direction based on locale
        FontAwesomeIcons arrowDir = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL ?
                FontAwesomeIcons.fa_chevron_left : FontAwesomeIcons.fa_chevron_right;
        // Iconify replaces the braced key with its glyph; right-to-left locales get a left
        // chevron.
        viewHolder.arrowView.setText("{" + arrowDir.key() + "}");

        // update time
        String[] time = classObject.getStartDate() != null ? dateFormat.format(classObject.getStartDate()).split(" ") : new String[]{""};
        // Example: a formatted 7:30 PM splits into two parts and shows PM separately, while a
        // 24-hour 19:30 gives one part and hides the am/pm view. No start date gives a single
        // empty part.
        boolean includeAmPm = time.length > 1;
        if (classObject.isClassTimeTBD()) {
            // TBD replaces the hour text and suppresses the marker.
            time[0] = context.getString(R.string.enrollment_time_tbd);
            includeAmPm = false;
        }
        viewHolder.ampmView.setVisibility(includeAmPm ? View.VISIBLE : View.GONE);
        viewHolder.ampmView.setText(includeAmPm ? time[1] : "");
        viewHolder.hourView.setText(time[0]);

        // update class name
        viewHolder.nameView.setText(Html.fromHtml(classObject.getName()));

        // update display name
        List<String> displayNames = new ArrayList<String>();
        // At most one entry is added: cancelled beats full, full beats the instructor name, and
        // the name is added only when settings allow it.
        if (isCancelled) {
            // show class is cancelled
            displayNames.add(context.getString(R.string.class_cancelled));
        } else if (classObject.isFull()) {
            // show class is full
            displayNames.add(context.getString(R.string.class_full));
        } else {
            // show instructor name
            if (settings.isInstructorNameAvailable()) {
                Staff staff = classObject.getStaff();
                // Staff names may carry HTML, so they are rendered and flattened to plain text; a
                // class with no staff gives an empty name.
                String name = staff != null ? Html.fromHtml(staff.getFullName()).toString() : "";
                // Overrides the state list from applyStatusStyle with the hour view's colours.
                viewHolder.instructorView.setTextColor(viewHolder.hourView.getTextColors());
                displayNames.add(name);
            }

        }
        // With no entries, the instructor text is left as it was.
        if (displayNames.size() > 1) {
            viewHolder.instructorView.setText(StringUtils.join(displayNames.toArray(new String[]{}), " | "));
        } else if (displayNames.size() == 1) {
            viewHolder.instructorView.setText(displayNames.get(0));
        }

        // Set waitlist information
        if (classObject.getWaitlistID() > 0) {
            // A positive waitlist id shows the member's place in the queue, for example #3.
            viewHolder.statusIconView.setText(String.format("#%1$d", classObject.getWaitlistPosition()));
        }

        // Update the number of spaces free/full/waitlist
        if (viewHolder.bookedView.getVisibility() == View.VISIBLE && classObject.getCapacity() > 0) {
            // Runs only when bookedView stayed visible and capacity is positive. Example: capacity
            // 10 with 7 registered gives the spaces-left string with 7 and 10. With 10 registered
            // it gives the waitlist text if waitlisting is on, or the full text if not.
            int max = classObject.getCapacity();
            int count = classObject.getNumberRegistered();
            boolean waitlistEnabled = classObject.isWaitlistable();
            String text;
            if (max - count > 0) {
                text = context.getString(R.string.class_space_left, count, max);
            } else if (waitlistEnabled) {
                text = context.getString(R.string.class_wait_list);
            } else {
                text = context.getString(R.string.class_full);
            }
            viewHolder.bookedView.setText(text);
        }
    }

    /**
     * View holder for a class row
     */
    private class ClassViewHolder extends BaseSectionAdapter<ClassTypeObject>.SelectableItemHolder {
        IconTextView arrowView;

        TextView nameView;
        TextView hourView;
        TextView ampmView;
        TextView instructorView;
        TextView statusIconView;
        TextView bookedView;

        View rowView;

        /**
         * Mutated enabled-state colour layer of this row's background; setStripeColor recolours it
         * on each bind.
         */
        ColorDrawable stripeDrawable;
        /**
         * Border and fill layers of the time box drawable for the state current when the holder
         * was built.
         */
        GradientDrawable borderDrawable;
        GradientDrawable backgroundDrawable;

        /**
         * Constructs an <code>ClassViewHolder</code>
         */
        public ClassViewHolder(View convertView) {
            super(convertView);
            Context context = getContext();
            Resources resources = context.getResources();
            hourView = (TextView) convertView.findViewById(R.id.class_hour);
            ampmView = (TextView) convertView.findViewById(R.id.class_ampm);
            nameView = (TextView) convertView.findViewById(R.id.class_name);
            instructorView = (TextView) convertView.findViewById(R.id.class_instructor);
            bookedView = (TextView) convertView.findViewById(R.id.class_total_booked);
            statusIconView = (TextView) convertView.findViewById(R.id.user_status_icon);
            arrowView = (IconTextView) convertView.findViewById(R.id.row_arrow);

            rowView = convertView.findViewById(R.id.class_row);

            View rowAmPmView = convertView.findViewById(R.id.class_row_ampm);

            // The background is a state list. Switching it briefly to enabled lets getCurrent
            // return the enabled layer, which is mutated so this row can recolour it without
            // touching other rows, and then the old state is restored.
            StateListDrawable rowDrawable = (StateListDrawable) ContextCompat.getDrawable(getContext(), R.drawable.class_row_bg);
            rowView.setBackgroundDrawable(rowDrawable);
            int[] currRowState = rowDrawable.getState();
            rowDrawable.setState(new int[]{android.R.attr.state_enabled});
            stripeDrawable = (ColorDrawable) rowDrawable.getCurrent().mutate();
            rowDrawable.setState(currRowState);

            // Same pattern for the time box: the enabled layer's border and fill are mutated and
            // then shaded.
            StateListDrawable ampmDrawable = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
            rowAmPmView.setBackgroundDrawable(ampmDrawable);
            int[] currAmPmState = ampmDrawable.getState();
            ampmDrawable.setState(new int[]{android.R.attr.state_enabled});
            LayerDrawable layerDrawable = (LayerDrawable) ampmDrawable.getCurrent().mutate();
            GradientDrawable border = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.border).mutate();
            GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background).mutate();

            // update shade overlays on time box based on darkening setting
            int baseColor = ContextCompat.getColor(context, android.R.color.black);
            // Alpha comes from AppSettings.scheduleTimeBoxDarkening: the border gets 1 minus 0.8
            // times it, and the fill gets 1 minus it. Example: 0.5 gives 0.6 for the border and
            // 0.5 for the fill, so the border stays the more opaque of the two.
            int borderColor = ColorUtils.withAlpha(baseColor, 1.0f - (0.8f * AppSettings.scheduleTimeBoxDarkening));
            int backgroundColor = ColorUtils.withAlpha(baseColor, 1.0f - (AppSettings.scheduleTimeBoxDarkening));
            int borderWidth = (int) resources.getDimension(R.dimen.schedule_time_border_width);
            float borderDashWidth = resources.getDimension(R.dimen.schedule_time_border_dash_width);
            float borderDashGap = resources.getDimension(R.dimen.schedule_time_border_dash_gap);
            border.setStroke(borderWidth, borderColor, borderDashWidth, borderDashGap);
            background.setColor(backgroundColor);

            // After the state is restored, the fields take the layers of whatever drawable is
            // current at that point.
            ampmDrawable.setState(currAmPmState);
            layerDrawable = (LayerDrawable) ampmDrawable.getCurrent().mutate();
            borderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.border);
            backgroundDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);

            // INVISIBLE keeps the line's space in the layout when neither instructor names nor
            // session type names are shown.
            if (settings.isInstructorNameAvailable() || AppSettings.showSessionTypeNameInSchedule) {
                instructorView.setVisibility(View.VISIBLE);
            } else {
                instructorView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
