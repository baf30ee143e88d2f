/*
 * Base of the rewards response types. It holds the call's status text, its links and its error
 * list, and subclasses inherit these alongside their own payload.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Status, links and errors shared by every rewards response; the status is "SUCCESS" or
 * "FAILURE".
 */
public class PKVGenericResponse {

    private static final String STATUS_SUCCESS = "SUCCESS";
    private static final String STATUS_FAILURE = "FAILURE";

    private String status;
    private ArrayList<String> links;
    private List<PKVErrorCode> errors;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * isSuccess and isFailure are both false for a null or unknown status, so one being false does
     * not mean the other is true. Both match ignoring case.
     */
    public boolean isSuccess() {
        return STATUS_SUCCESS.equalsIgnoreCase(status);
    }

    public boolean isFailure() {
        return STATUS_FAILURE.equalsIgnoreCase(status);
    }

    public void setLinks(ArrayList<String> links) {
        this.links = links;
    }

    public List<PKVErrorCode> getErrors() {
        return errors;
    }

    public void setErrors(List<PKVErrorCode> errors) {
        this.errors = errors;
    }
}
