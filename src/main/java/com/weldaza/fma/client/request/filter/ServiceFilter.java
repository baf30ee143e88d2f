/*
 * Reads the service name filters from AppSettings.buyServicesFilter: hasServiceFilter reports
 * whether any are set, and matchesServiceFilter tells whether a service name contains one of them.
 */
package com.weldaza.fma.client.request.filter;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.Service;

public class ServiceFilter {
    
    public static boolean matchesServiceFilter(Service item){
        boolean settingDisplayServiceFlag = false;
        
        String[] buyServiceNameFilters=AppSettings.buyServicesFilter;
        
        // An empty array, or one holding a single empty string, counts as unset, and then every
        // service gives false.
        boolean hasSettingFilterFlag =(buyServiceNameFilters.length != 0 && 
                !(buyServiceNameFilters.length==1 && "".equals(buyServiceNameFilters[0])))?true:false;

        if(hasSettingFilterFlag){
            settingDisplayServiceFlag = false;
            
            String itemName = item.getName().toLowerCase();
            //Only exclude matched service names, keep unmatched
            for(String filter : buyServiceNameFilters){
                
                // The first filter found anywhere in the name ends the loop. Example: with filters
                // gift and trial, the name gift card returns true on gift.
                if(itemName.contains(filter)){
                    settingDisplayServiceFlag = true;
                    break;
                }
            }
        }
        
        return settingDisplayServiceFlag;
    }
    
    public static boolean hasServiceFilter() {
        String[] buyServiceNameFilters=AppSettings.buyServicesFilter;
        
        boolean hasSettingFilterFlag =(buyServiceNameFilters.length != 0 && 
                !(buyServiceNameFilters.length==1 && "".equals(buyServiceNameFilters[0])))?true:false;
        
        return hasSettingFilterFlag;
    }
}
