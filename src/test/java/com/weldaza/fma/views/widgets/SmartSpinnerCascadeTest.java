/*
 * Builds three SmartSpinners in a plain activity and links them country → state → studio with
 * setNextSmartSpinner. A listener stores the Gym behind the studio spinner's selection in the
 * field chosen. Each test feeds all gyms to the country spinner only; state and studio get their
 * items through the chain as selections change. The tests idle the main looper after each feed or
 * selection so queued work runs before labels are read. Where a level shows a hint, the hint sits
 * at position 0 and the values follow, sorted.
 */
package com.weldaza.fma.views.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Gym;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The studio choice of the first run: country, state and studio spinners chained as
 * LocationPickerFragment chains them.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSpinnerCascadeTest {

    private SmartSpinner country;
    private SmartSpinner state;
    private SmartSpinner studio;
    /**
     * Set by the studio spinner's listener; null until a studio is selected, and set back to null
     * by onNothingSelected.
     */
    private Gym chosen;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        country = new SmartSpinner(activity);
        state = new SmartSpinner(activity);
        studio = new SmartSpinner(activity);
        layout.addView(country);
        layout.addView(state);
        layout.addView(studio);
        activity.setContentView(layout);

        // Country and state are hidden unless they have more than one choice; studio has no such
        // flag.
        country.setNextSmartSpinner(state);
        country.setVisibleOnlyWithMultipleItems(true);
        country.setHint(R.string.spinner_country_hint);
        state.setNextSmartSpinner(studio);
        state.setVisibleOnlyWithMultipleItems(true);
        state.setHint(R.string.spinner_state_hint);
        studio.setHint(R.string.spinner_studio_hint);
        // The listener casts the selected SelectionItem's value to Gym, so the studio spinner's
        // items must wrap Gym values.
        studio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chosen = (Gym) ((SelectionItem) parent.getItemAtPosition(position)).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                chosen = null;
            }
        });
    }

    @Test
    public void eachChoiceListsOnlyWhatLiesUnderIt() {
        Gym brooklyn = gym("1", "US", "NY", "Brooklyn");
        // Four gyms across two countries; the country spinner lists its hint and then "Canada"
        // before "US".
        country.setSelectionItems(SelectionItemFactory.create(Arrays.asList(
                brooklyn, gym("2", "US", "NY", "Albany"), gym("3", "US", "CA", "Venice"),
                gym("4", "Canada", "ON", "Toronto"))));
        idle();
        assertEquals(Arrays.asList("Country", "Canada", "US"), labels(country));
        // Before a country is picked, state stays GONE and studio is empty.
        assertEquals(View.GONE, state.getVisibility());
        assertEquals(0, studio.getCount());

        // Position 2 is "US" (0 is the hint, 1 is "Canada"), so state lists only the US states CA
        // and NY; Canada's ON is left out.
        select(country, 2);
        assertEquals(Arrays.asList("State", "CA", "NY"), labels(state));
        assertEquals(View.VISIBLE, state.getVisibility());

        // Position 2 is "NY", leaving Albany and Brooklyn; Venice, in CA, is dropped.
        select(state, 2);
        assertEquals(Arrays.asList("Studio", "Albany", "Brooklyn"), labels(studio));
        // Filling the studio list does not pick a studio; chosen stays null until position 2,
        // "Brooklyn", is selected.
        assertNull(chosen);
        select(studio, 2);
        assertEquals(brooklyn, chosen);
    }

    @Test
    public void singleCountryAndStateAreChosenAndHidden() {
        Gym only = gym("7", "US", "NY", "Brooklyn");
        // With a single gym, country and state each have one choice, so both are chosen and
        // hidden. Studio then lists "Brooklyn" with no hint entry, and it is selected by itself,
        // which sets chosen.
        country.setSelectionItems(SelectionItemFactory.create(Arrays.asList(only)));
        idle();
        assertEquals(View.GONE, country.getVisibility());
        assertEquals(View.GONE, state.getVisibility());
        assertEquals(Arrays.asList("Brooklyn"), labels(studio));
        assertEquals(only, chosen);
    }

    @Test
    public void studiosWithoutAStateAreSortedByName() {
        // Both gyms have a null state and share the country UK. Studio lists them under its hint
        // in sorted order, "Alpha" before "Zeta".
        country.setSelectionItems(SelectionItemFactory.create(Arrays.asList(
                gym("8", "UK", null, "Zeta"), gym("9", "UK", null, "Alpha"))));
        idle();
        assertEquals(Arrays.asList("Studio", "Alpha", "Zeta"), labels(studio));
    }

    private static Gym gym(String id, String country, String state, String name) {
        Gym gym = new Gym();
        gym.setId(id);
        gym.setCountry(country);
        gym.setState(state);
        // A one-studio brand: the studio sorts the list, the name labels it.
        gym.setStudio(name);
        gym.setName(name);
        return gym;
    }

    /**
     * Collects each item's toString, which is how the hint and the labels are compared.
     */
    private static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            labels.add(spinner.getItemAtPosition(i).toString());
        }
        return labels;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
