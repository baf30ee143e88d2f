/*
 * Holds a program's id and its schedule type text. The explicit serialVersionUID keeps already
 * serialized instances readable as long as it stays unchanged.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A program (class, enrollment, appointment, resource or media type of schedule).
 */
public class Program implements Serializable {

    private static final long serialVersionUID = -6118339206651235217L;

    private Integer id;
    private String scheduleType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }
}
