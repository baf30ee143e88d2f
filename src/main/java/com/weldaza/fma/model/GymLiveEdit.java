package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The studio's own booking pages: the button label and the schedule URL templates
 * (scheduleDirectURL takes class schedule id, class id and client id; scheduleURL the class id).
 */
public class GymLiveEdit implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String buttonName;
    /**
     * Templates are stored unfilled; each caller fills in the ids in the order listed above.
     */
    private String scheduleURL;
    private String scheduleDirectURL;

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getScheduleURL() {
        return scheduleURL;
    }

    public void setScheduleURL(String scheduleURL) {
        this.scheduleURL = scheduleURL;
    }

    public String getScheduleDirectURL() {
        return scheduleDirectURL;
    }

    public void setScheduleDirectURL(String scheduleDirectURL) {
        this.scheduleDirectURL = scheduleDirectURL;
    }
}
