package com.weldaza.fma.views.widgets;

import com.weldaza.fma.model.Gym;
import com.weldaza.fma.network.urls.GymComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the choices of the studio picker: countries, each leading to its states, each leading to
 * its studios.
 */
public class SelectionItemFactory {

    /**
     * Groups the gyms by country, then by state (names compared ignoring case), each level sorted
     * by name; the studios are the leaves and stand for their Gym.
     */
    public static List<SelectionItem> create(List<Gym> gyms) {
        // Sorting a copy leaves the caller's list in its own order.
        List<Gym> sorted = new ArrayList<>(gyms);
        final Comparator<Gym> byCountry = GymComparators.comparatorByCountry();
        final Comparator<Gym> byState = GymComparators.comparatorByState();
        final Comparator<Gym> byStudio = GymComparators.comparatorByStudio();
        // The single pass below starts a new group whenever the name changes, so gyms of one
        // country and state must sit next to each other.
        Collections.sort(sorted, new Comparator<Gym>() {
            @Override
            public int compare(Gym gym1, Gym gym2) {
                int ret = byCountry.compare(gym1, gym2);
                if (ret == 0) {
                    ret = byState.compare(gym1, gym2);
                }
                if (ret == 0) {
                    ret = byStudio.compare(gym1, gym2);
                }
                return ret;
            }
        });

        List<SelectionItem> countries = new ArrayList<>();
        List<SelectionItem> states = null;
        List<SelectionItem> studios = null;
        String country = null;
        String state = null;
        for (Gym gym : sorted) {
            // A missing country or state is grouped under an empty label.
            String gymCountry = gym.getCountry() != null ? gym.getCountry() : "";
            String gymState = gym.getState() != null ? gym.getState() : "";
            if (states == null || !gymCountry.equalsIgnoreCase(country)) {
                country = gymCountry;
                states = new ArrayList<>();
                countries.add(new SelectionItem(country, null, states));
                // A new country always starts a new state, even one named like the previous state.
                studios = null;
            }
            if (studios == null || !gymState.equalsIgnoreCase(state)) {
                state = gymState;
                studios = new ArrayList<>();
                states.add(new SelectionItem(state, null, studios));
            }
            // Leaves get an empty list, so a following spinner shows nothing. For example, gyms
            // US/CA A, US/CA B and US/NY C give one US item with the states CA (A, B) and NY (C).
            studios.add(new SelectionItem(gym.getName(), gym, new ArrayList<SelectionItem>()));
        }
        return countries;
    }
}
