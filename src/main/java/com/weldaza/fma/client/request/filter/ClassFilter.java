/*
 * Decides whether a class is hidden by combining four tests: it is not active, it is cancelled
 * with hide-cancel set, its program id is listed in AppSettings.excludeProgramIds, or its program
 * has the Enrollment schedule type while isEnrollment is true. Any one test that holds hides the
 * class.
 */
package com.weldaza.fma.client.request.filter;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Program;

public class ClassFilter {
    public static boolean shouldHideClass(ClassData item, boolean isEnrollment){
        boolean excludeFlag = false;
        boolean programExclusionFlag = false;
        boolean enrollmentExclusionFlag = false;
        
        // A null active value counts as not active, so such a class is hidden.
        boolean isNotActive=(item.getActive()!=null && item.getActive())?false:true;
        boolean isHideCancelWithCancel=item.getHideCancel() && item.getIsCanceled();
        
        programExclusionFlag = false;
        String[] excludeProgramIds = AppSettings.excludeProgramIds;
        
        boolean hasProgramData=(item.getClassDescription() != null && item.getClassDescription().getProgram() != null)?true:false;
        
        // Without a class description or program, the program and enrollment tests stay false, and
        // only the active and cancel tests decide.
        if (hasProgramData) {
            Program program = item.getClassDescription().getProgram();
            int programId = program.getId();
            
            // A non-numeric entry makes Integer.valueOf throw NumberFormatException. Example:
            // settings 12, an empty string and 40, with program id 40, skip the empty entry and
            // set the flag at 40.
            for (int i = 0; i < excludeProgramIds.length; i++) {
                // Each configured id is parsed as an integer; an empty setting excludes nothing.
                if (!excludeProgramIds[i].isEmpty() && Integer.valueOf(excludeProgramIds[i]) == programId) {
                    programExclusionFlag = true;
                    break;
                }
            }
        
            String scheduleType = program.getScheduleType();
            // Example: schedule type Enrollment hides the class only when isEnrollment is true,
            // and the match is exact and case sensitive.
            enrollmentExclusionFlag = ("Enrollment".equals(scheduleType) && isEnrollment) ? true : false;
        }
        
        excludeFlag = (isNotActive ||
                isHideCancelWithCancel ||
                programExclusionFlag ||
                enrollmentExclusionFlag) ? true : false;

                
        return excludeFlag;
    }

}
