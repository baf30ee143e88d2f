/*
 * Holds one session type's id, name, program link, description and default length, all as nullable
 * boxed or text values set from outside. The program is referenced through programID and
 * programName copies, not a Program object. It is Serializable so that ScheduleItem can write it
 * into a Parcel with writeSerializable.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A kind of appointment (or visit type), with its program and default length in minutes.
 */
public class SessionType implements Serializable {

    private static final long serialVersionUID = 3349517206787325412L;

    private Integer id;
    private String name;
    private Integer programID;
    private String programName;
    private String description;
    private Integer defaultTimeLength;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getProgramID() {
        return programID;
    }

    public void setProgramID(Integer programID) {
        this.programID = programID;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Boxed, so it is null when no length was given. Unboxing it into an int in that case throws a
     * NullPointerException.
     */
    public Integer getDefaultTimeLength() {
        return defaultTimeLength;
    }

    public void setDefaultTimeLength(Integer defaultTimeLength) {
        this.defaultTimeLength = defaultTimeLength;
    }
}
