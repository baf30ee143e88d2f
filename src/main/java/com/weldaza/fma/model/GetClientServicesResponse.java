/*
 * Holds a list of a client's services from a response and supplies a comparator that puts the
 * newest payment first. Undated services go last, and services paid on the same date are ordered
 * by name.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientServicesResponse extends BaseMindBodyResponse {
    List<ClientService> clientServices;

    public List<ClientService> getClientServices() {
        return clientServices;
    }

    public void setClientServices(List<ClientService> clientServices) {
        this.clientServices = clientServices;
    }

    public static Comparator<ClientService> getSaleItemComparatorByDate() {
        return new Comparator<ClientService>() {

            public int compare(ClientService lhs, ClientService rhs) {
                int result = 0;
                // Two undated services compare equal; the name tie-break is applied only to dated
                // services.
                if ((lhs.getPaymentDate() == null) && (rhs.getPaymentDate() == null)) {
                    result = 0;
                } else if (lhs.getPaymentDate() == null && rhs.getPaymentDate() != null) {
                    result = 1;
                } else if (lhs.getPaymentDate() != null && rhs.getPaymentDate() == null) {
                    result = -1;
                } else {
                    // The arguments are swapped so that later payment dates sort first; for
                    // example, a payment on the 10th comes before one on the 3rd.
                    result = rhs.getPaymentDate().compareTo(lhs.getPaymentDate());
                    // A tie on the date is broken alphabetically only when both names are present;
                    // otherwise the two services stay equal.
                    if (result == 0 && (lhs.getName() != null && rhs.getName() != null)) {
                        result = lhs.getName().compareTo(rhs.getName());
                    }
                }
                return result;
            }
        };
    }

    @Override
    public String toString() {
        return "GetClientServicesResponse [clientServices=" + clientServices + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
