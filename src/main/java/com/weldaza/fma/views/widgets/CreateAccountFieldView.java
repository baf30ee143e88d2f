package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;

/**
 * One labelled field of the account form: a label above an input widget. The view shares its
 * CreateAccountFieldInfo with the AccountField it was built for; every edit in the widget is
 * written into that info.
 *
 * @param <T> the input widget
 */
public abstract class CreateAccountFieldView<T extends View> extends LinearLayout {

    protected TextView labelView;
    protected T widget;
    private CreateAccountFieldInfo info;

    public CreateAccountFieldView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 4dp above and below, converted to pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        labelView = new TextView(context);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.menuHeaderLabel));
        addView(labelView);
        // createWidget runs inside this constructor, before the subclass's own fields are
        // initialised, so it must not rely on them.
        widget = createWidget(context);
        addView(widget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the input widget shown under the label.
     */
    protected abstract T createWidget(Context context);

    /**
     * Shows the value in the widget, as stored in the info (for example "1990-03-07" for a date).
     */
    public abstract void setWidgetValue(String value);

    public T getWidget() {
        return widget;
    }

    public CreateAccountFieldInfo getInfo() {
        return info;
    }

    /**
     * Shares the info with this view and shows its label.
     */
    public void setInfo(CreateAccountFieldInfo info) {
        this.info = info;
        // 0 means no label resource, and the label stays as it was.
        if (info.getLabel() != 0) {
            labelView.setText(info.getLabel());
        }
    }

    /**
     * Marks the field as failing validation (label in the alert colour), or clears the mark.
     */
    public void setFieldViewAsInvalid(boolean invalid) {
        // Clearing the mark returns the label to the header colour set in the constructor.
        labelView.setTextColor(ContextCompat.getColor(getContext(),
                invalid ? R.color.cancelAction : R.color.menuHeaderLabel));
    }

    /**
     * Writes an edit made in the widget into the shared info.
     */
    protected void updateValue(String value) {
        // Edits made before setInfo are dropped, since there is no info yet to hold them.
        if (info != null) {
            info.setValue(value);
        }
    }
}
