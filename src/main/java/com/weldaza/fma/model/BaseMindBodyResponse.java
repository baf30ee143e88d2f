/*
 * Holds the status, error and paging fields shared by the SOAP result classes; each Get...Response
 * subclass adds its own payload field. getHumanizedMessageResource returns a generic error string
 * resource unless a subclass overrides it.
 */
package com.weldaza.fma.model;

import com.weldaza.boxercise.R;

/**
 * The fields every SOAP result carries. A call succeeded when Status is "Success".
 */
public class BaseMindBodyResponse {

    private String status;
    private String errorCode;
    private String message;
    private String xmlDetail;
    /**
     * The paging values are boxed Integers, so they stay null when the result carried none, and
     * unboxing them without a check throws NullPointerException.
     */
    private Integer resultCount;
    private Integer currentPageIndex;
    private Integer totalPageCount;

    /**
     * "Success" is the receiver, so a status that was never set gives false instead of throwing;
     * the match is case-sensitive, so "success" also counts as failure.
     */
    public boolean isSuccess() {
        return "Success".equals(status);
    }

    /**
     * String resource describing a failure to the user; subclasses map known server messages to
     * their own texts.
     */
    public int getHumanizedMessageResource() {
        return R.string.generic_error_message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getXmlDetail() {
        return xmlDetail;
    }

    public void setXmlDetail(String xmlDetail) {
        this.xmlDetail = xmlDetail;
    }

    public Integer getResultCount() {
        return resultCount;
    }

    public void setResultCount(Integer resultCount) {
        this.resultCount = resultCount;
    }

    public Integer getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(Integer currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public Integer getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(Integer totalPageCount) {
        this.totalPageCount = totalPageCount;
    }
}
