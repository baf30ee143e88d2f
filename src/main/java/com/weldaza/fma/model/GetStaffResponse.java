/*
 * Base SOAP result holding a list of Staff, with a setter but no getter.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetStaffResponse extends BaseMindBodyResponse {

    private List<Staff> staffMembers;

    public void setStaffMembers(List<Staff> staffMembers) {
        this.staffMembers = staffMembers;
    }
}
