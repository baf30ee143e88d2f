/*
 * Decides whether a class schedule is left out: it is dropped when unavailable schedules are
 * turned off in AppSettings and this one is unavailable, or when its program id is listed in
 * AppSettings.excludeProgramIdsOnEnrollmentTab.
 */
package com.weldaza.fma.client.request.filter;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.ClassSchedule;

public class ClassScheduleFilter {
    public static boolean isScheduleExcluded(ClassSchedule item){
        boolean excludeFlag = false;
        boolean programExclusionFlag = false;
        
        String[] excludeProgramIds = AppSettings.excludeProgramIdsOnEnrollmentTab;
        
        boolean hasProgramData=(item.getClassDescription() != null && item.getClassDescription().getProgram() != null)?true:false;
        
        boolean isExcludedUnavailableClass = (AppSettings.showUnavailableEnrollments==false
                && item.getIsAvailable()==false);
        
        // The program check is skipped once the schedule is excluded as unavailable, since the
        // result is true either way. Example: program id 8 with setting 8 excludes an available
        // schedule.
        if(hasProgramData && !isExcludedUnavailableClass) {
            int programId = item.getClassDescription().getProgram().getId();
            
            for (int i = 0; i < excludeProgramIds.length; i++) {
                if (!excludeProgramIds[i].isEmpty() && Integer.valueOf(excludeProgramIds[i]) == programId) {
                    programExclusionFlag = true;
                    break;
                }
            }   
        }
        
        if(programExclusionFlag || isExcludedUnavailableClass){
            excludeFlag = true;
        }
        
        return excludeFlag;
    }

}
