/*
 * Wraps the client returned by an add-or-update client call and turns its messages into text or a
 * string resource, preferring the client's own messages over the response-level message.
 */
package com.weldaza.fma.model;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.StringUtils;

import java.util.regex.Pattern;

public class AddOrUpdateClientResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public String toString() {
        return "AddOrUpdateClientResponse [client=" + client + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + "]";
    }

    public String getMergedErrors() {
        StringBuilder messages = new StringBuilder();
        // Client messages win, each followed by a newline. Only when there are none is the
        // response message used, without a newline; with neither, the result is empty.
        if (client != null && client.getMessages() != null && client.getMessages().size() > 0) {
            for (String message : client.getMessages()) {
                messages.append(message);
                messages.append("\n");
            }
        } else if (!StringUtils.isEmpty(getMessage())) {
            messages.append(getMessage());
        }

        return messages.toString();
    }

    @Override
    public int getHumanizedMessageResource() {
        // A first client message of the form "X is required." selects the update-info error; every
        // other case, including a null client, uses the base class resource.
        Pattern updateErrorPattern = Pattern.compile("(.*) is required.");
        if (client != null && client.getMessages() != null && !client.getMessages().isEmpty()
                && updateErrorPattern.matcher(client.getMessages().get(0)).matches()) {
            return R.string.profile_updatemyinfo_error_humanized_error;
        } else {
            return super.getHumanizedMessageResource();
        }
    }
}
