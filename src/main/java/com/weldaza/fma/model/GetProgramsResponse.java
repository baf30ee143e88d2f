/*
 * Base SOAP result holding a list of Program values, null until setPrograms is called.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetProgramsResponse extends BaseMindBodyResponse {

    private List<Program> programs;

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    public List<Program> getPrograms() {
        return programs;
    }
}
