/*
 * Stand-in for the styled alert dialog library (shrunk name android.app.a_2): its builder a_3 is
 * an AlertDialog.Builder that also takes a style (b_2), an icon with its colour, a callback (c_2)
 * run when the dialog's icon (its share action) is tapped, and whether a button press dismisses the
 * dialog (a(boolean); when not, the button listeners dismiss it themselves). The style gives the icon and colour when
 * none is set.
 */
package android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public final class a_2 {

    private a_2() {
    }

    /** Dialog styles, each with its default icon and colour. */
    public enum b_2 {
        DEFAULT(null, 0),
        CUSTOM_DIALOG(null, 0),
        SUCCESS_DIALOG(FontAwesomeIcons.fa_check_circle, Color.rgb(76, 175, 80)),
        WARNING_DIALOG(FontAwesomeIcons.fa_exclamation_triangle, Color.rgb(255, 152, 0)),
        ERROR_DIALOG(FontAwesomeIcons.fa_exclamation_circle, Color.rgb(244, 67, 54));

        final Icon icon;
        final int color;

        b_2(Icon icon, int color) {
            this.icon = icon;
            this.color = color;
        }
    }

    /** Callback run when the dialog's icon (its share action) is tapped. */
    public interface c_2 {
        void a(DialogInterface dialog);
    }

    /** Builder of a styled alert dialog. */
    public static class a_3 extends AlertDialog.Builder {

        private b_2 style = b_2.DEFAULT;
        private Icon icon;
        private Integer iconColor;
        private c_2 callback;
        private boolean autoDismiss = true;
        private final SparseArray<DialogInterface.OnClickListener> buttonListeners = new SparseArray<>();

        public a_3(Context context, int themeResId) {
            super(context, themeResId);
        }

        /** Title from a string resource. */
        public a_3 a(int titleId) {
            setTitle(titleId);
            return this;
        }

        public a_3 a(CharSequence title) {
            setTitle(title);
            return this;
        }

        public a_3 a(Icon icon) {
            this.icon = icon;
            return this;
        }

        /** Icon colour. */
        public a_3 b(int color) {
            iconColor = color;
            return this;
        }

        public a_3 a(b_2 style) {
            this.style = style;
            return this;
        }

        public a_3 a(c_2 callback) {
            this.callback = callback;
            return this;
        }

        /** Whether a button press dismisses the dialog. */
        public a_3 a(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            buttonListeners.put(DialogInterface.BUTTON_POSITIVE, listener);
            return super.setPositiveButton(text, listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            buttonListeners.put(DialogInterface.BUTTON_POSITIVE, listener);
            return super.setPositiveButton(textId, listener);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            buttonListeners.put(DialogInterface.BUTTON_NEGATIVE, listener);
            return super.setNegativeButton(text, listener);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            buttonListeners.put(DialogInterface.BUTTON_NEGATIVE, listener);
            return super.setNegativeButton(textId, listener);
        }

        @Override
        public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            buttonListeners.put(DialogInterface.BUTTON_NEUTRAL, listener);
            return super.setNeutralButton(text, listener);
        }

        @Override
        public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            buttonListeners.put(DialogInterface.BUTTON_NEUTRAL, listener);
            return super.setNeutralButton(textId, listener);
        }

        @Override
        public AlertDialog create() {
            Icon shownIcon = icon != null ? icon : style.icon;
            if (shownIcon != null) {
                int color = iconColor != null ? iconColor : style.color != 0 ? style.color : Color.DKGRAY;
                setIcon(new IconDrawable(getContext(), shownIcon).color(color).sizeDp(32));
            }
            final AlertDialog dialog = super.create();
            if (!autoDismiss || callback != null) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shown) {
                        if (callback != null) {
                            dialog.findViewById(android.R.id.icon).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callback.a(dialog);
                                }
                            });
                        }
                        for (int i = 0; !autoDismiss && i < buttonListeners.size(); i++) {
                            final int which = buttonListeners.keyAt(i);
                            final DialogInterface.OnClickListener listener = buttonListeners.valueAt(i);
                            Button button = dialog.getButton(which);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onClick(dialog, which);
                                    }
                                }
                            });
                        }
                    }
                });
            }
            return dialog;
        }
    }
}
