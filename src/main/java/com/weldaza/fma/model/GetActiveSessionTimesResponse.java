/*
 * Base SOAP result plus a list of Time values; the list stays null until set.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetActiveSessionTimesResponse extends BaseMindBodyResponse {

    private List<Time> times;

    public void setTimes(List<Time> times) {
        this.times = times;
    }

    public List<Time> getTimes() {
        return times;
    }
}
