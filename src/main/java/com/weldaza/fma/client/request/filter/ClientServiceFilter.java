/*
 * Classifies a client service as unused when it is not current, its remaining count is above zero,
 * and its expiration date is not before now.
 */
package com.weldaza.fma.client.request.filter;

import com.weldaza.fma.model.ClientService;

import java.util.Calendar;
import java.util.Date;

public class ClientServiceFilter {
    public static boolean isUnusedService(ClientService service) {
        Date now = Calendar.getInstance().getTime();
        boolean isExpired = service.getExpirationDate().before(now);
        boolean isCurrent = service.getCurrent();
        boolean remainingCountGT0=(service.getRemaining().intValue() > 0);
        
        return (!isCurrent && remainingCountGT0 && !isExpired);
    }

}
