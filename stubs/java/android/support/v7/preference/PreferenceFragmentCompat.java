/*
 * Stand-in for the support preference library's PreferenceFragmentCompat
 * (android.support.v7.preference): inflates the preference XML in onCreate and shows it as a list;
 * a tap runs the preference's click (listeners, tree click, intent).
 */
package android.support.v7.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {

    private PreferenceManager preferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(this);
        onCreatePreferences(savedInstanceState, null);
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    public void addPreferencesFromResource(int preferencesResId) {
        preferenceManager.inflate(getActivity(), preferencesResId);
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager.findPreference(key);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /** Tree click of a preference; true when handled. */
    public boolean onPreferenceTreeClick(Preference preference) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        final PreferenceAdapter adapter = new PreferenceAdapter(preferenceManager);
        preferenceManager.adapter = adapter;
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.getItem(position).performClick();
            }
        });
        return list;
    }

    @Override
    public void onDestroyView() {
        preferenceManager.adapter = null;
        super.onDestroyView();
    }

    /** Visible preferences in XML order; a titled group shows as a header row. */
    private static final class PreferenceAdapter extends BaseAdapter {

        private final PreferenceManager manager;
        private final List<Preference> shown = new ArrayList<>();

        PreferenceAdapter(PreferenceManager manager) {
            this.manager = manager;
            collect();
        }

        private void collect() {
            shown.clear();
            if (manager.root != null) {
                add(manager.root.preferences);
            }
        }

        private void add(List<Preference> preferences) {
            for (Preference preference : preferences) {
                if (!preference.visible) {
                    continue;
                }
                if (preference instanceof PreferenceCategory) {
                    if (preference.title != null) {
                        shown.add(preference);
                    }
                    add(((PreferenceCategory) preference).preferences);
                } else {
                    shown.add(preference);
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            collect();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Preference getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            Preference preference = shown.get(position);
            return preference.enabled && !(preference instanceof PreferenceCategory);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Preference preference = shown.get(position);
            Context context = parent.getContext();
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setAlpha(preference.enabled ? 1f : 0.4f);

            TextView title = new TextView(context);
            title.setText(preference.title);
            if (preference instanceof PreferenceCategory) {
                title.setTypeface(Typeface.DEFAULT_BOLD);
                row.addView(title);
                return row;
            }
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(title);
            if (preference.summary != null) {
                TextView summary = new TextView(context);
                summary.setText(preference.summary);
                summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                texts.addView(summary);
            }
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            if (preference instanceof CheckBoxPreference) {
                CheckBox box = new CheckBox(context);
                box.setChecked(((CheckBoxPreference) preference).isChecked());
                box.setClickable(false);
                box.setFocusable(false);
                row.addView(box);
            }
            return row;
        }
    }
}
