/*
 * One page of the push-message list. Unlike the SOAP results it does not extend
 * BaseMindBodyResponse, so it has no status fields and no isSuccess.
 */
package com.weldaza.fma.model;

import java.util.List;

/**
 * One page of the device's push messages; total counts the messages over all pages.
 */
public class GetAndroidMessagesResponse {

    private int total;
    /**
     * pageCount, offset and page are stored but have no getters; only total and messages can be
     * read back.
     */
    private int pageCount;
    private int offset;
    private int page;
    private List<GCMMessage> messages;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<GCMMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<GCMMessage> messages) {
        this.messages = messages;
    }
}
