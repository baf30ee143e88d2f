/*
 * Supplies comparators for sorting Gym lists by state, studio or country, each case-insensitive
 * and pushing gyms with a missing value to the end, plus a favourites-first ordering that builds
 * on them. The favourites comparator first ranks gyms in the home gym's state ahead, then reuses
 * the others as tie-breakers in the order country, state, studio.
 */
package com.weldaza.fma.network.urls;

import com.weldaza.fma.model.Gym;

import java.util.Comparator;

public class GymComparators {

    /**
     * Gyms that are null or have no state sort after every gym that has one. When both lack a
     * state they compare equal.
     */
    public static Comparator<Gym> comparatorByState() {
    	return new Comparator<Gym>() {

    		@Override
    		public int compare(Gym gym1, Gym gym2) {
    			int ret;
    			if (gym1 == null || gym1.getState() == null) {
    				ret = (gym2 == null || gym2.getState() == null) ? 0 : 1;
    			} else {
    				if (gym2 == null || gym2.getState() == null) {
    					ret = -1;
    				} else {
    					// compareToIgnoreCase makes values such as ny and NY compare as 0.
    					ret = gym1.getState().compareToIgnoreCase(gym2.getState());
    				}
    			}
    			
    			return ret;
    		}

    	};
    }

    /**
     * Same null rules as comparatorByState, applied to the studio value: missing studios sort
     * last, and two missing ones compare equal.
     */
    public static Comparator<Gym> comparatorByStudio() {
    	return new Comparator<Gym>() {

    		@Override
    		public int compare(Gym gym1, Gym gym2) {
    			int ret;
    			if (gym1 == null || gym1.getStudio() == null) {
    				ret = (gym2 == null || gym2.getStudio() == null) ? 0 : 1;
    			} else {
    				if (gym2 == null || gym2.getStudio() == null) {
    					ret = -1;
    				} else {
    					ret = gym1.getStudio().compareToIgnoreCase(gym2.getStudio());
    				}
    			}
    			
    			return ret;
    		}

    	};
    }

    public static Comparator<Gym> comparatorByCountry() {
    	return new Comparator<Gym>() {

    		@Override
    		public int compare(Gym gym1, Gym gym2) {
    			int ret;
    			if (gym1 == null || gym1.getCountry() == null) {
    				ret = (gym2 == null || gym2.getCountry() == null) ? 0 : 1;
    			} else {
    				if (gym2 == null || gym2.getCountry() == null) {
    					ret = -1;
    				} else {
    					ret = gym1.getCountry().compareToIgnoreCase(gym2.getCountry());
    				}
    			}
    			
    			return ret;
    		}

    	};
    }

    /**
     * Favourites sort before non-favourites; among gyms with the same favourite status, one in the
     * home gym's state comes ahead, and remaining ties fall through country, then state, then
     * studio. A null gym1 returns -1 and a null gym2 returns 1.
     */
    public static Comparator<Gym> comparatorByFavorite(final Gym homeGym) {
    	return new Comparator<Gym>() {

			@Override
			public int compare(Gym gym1, Gym gym2) {
    			int ret = -1;

				if (gym1 == null) {
					ret = -1;
				} else if (gym2 == null) {
					ret = 1;
				} else if ((!gym1.isFavorite() && !gym2.isFavorite() ) || (gym1.isFavorite() && gym2.isFavorite())) {
		    		// gyms in the same state as the home gym come first
		    		boolean homeHasState = homeGym != null && homeGym.getState() != null;
		    		// A result of 0 means the gym's state matches the home state ignoring case;
		    		// without a home state both values are 1, so this step decides nothing and the
		    		// country chain applies.
		    		int v1 = homeHasState ? comparatorByState().compare(gym1, homeGym) : 1;
		    		int v2 = homeHasState ? comparatorByState().compare(gym2, homeGym) : 1;
		    		if (v1 == 0 && v2 != 0) {
		    			ret = -1;
		    		} else if (v1 != 0 && v2 == 0) {
		    			ret = 1;
		    		} else {
		    			ret = comparatorByCountry().compare(gym1, gym2);
		    			if (ret == 0) {
		    				ret = comparatorByState().compare(gym1, gym2);
		    				if (ret == 0) {
		    					ret = comparatorByStudio().compare(gym1, gym2);
		    				}
		    			}
		    		}
				} else if (!gym1.isFavorite()) {
					ret = 1;
				}
				
				return ret;
			}
    		
    	};
    }
}
