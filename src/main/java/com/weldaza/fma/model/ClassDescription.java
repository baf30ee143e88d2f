/*
 * Serializable bean for the descriptive data of a class, linked to its Program; it has only
 * getters and setters.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The description shared by every occurrence of a class: name, text, prerequisites and program.
 */
public class ClassDescription implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while fields stay compatible;
     * changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = -4493760016307413592L;

    private Integer id;
    private String name;
    private String description;
    private String prereq;
    /**
     * Serializing a description also serializes this Program, so writing fails when program is set
     * and Program is not Serializable.
     */
    private Program program;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrereq() {
        return prereq;
    }

    public void setPrereq(String prereq) {
        this.prereq = prereq;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }
}
