/*
 * Gson model of a class within a school: its ordinal, section, school, shift, active flag and
 * following class. Both constructors are private, so other code cannot create one with new.
 * Instances come from reflection-based deserialization such as Gson's, which can call the private
 * no-argument constructor.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassroomItem implements Serializable {

    /**
     * id, ordinalNumber, section and school are public, so they can be changed directly as well as
     * through their setters; the other fields go only through accessors.
     */
    public long id;
    @SerializedName("ordinale")
    public String ordinalNumber;
    @SerializedName("sezione")
    public String section;
    @SerializedName(value = "scuola")
    public SchoolItem school;
    @SerializedName("attivo")
    private boolean active;
    @SerializedName("turno")
    private String classShift;
    /**
     * The following class is kept as a plain string.
     */
    @SerializedName("classeSuccessiva")
    private String nextClass;

    private ClassroomItem() {
    }

    /**
     * Sets every field except nextClass.
     */
    private ClassroomItem(long id, String ordinalNumber, String section, SchoolItem school, boolean active, String classShift) {
        this.id = id;
        this.ordinalNumber = ordinalNumber;
        this.section = section;
        this.school = school;
        this.active = active;
        this.classShift = classShift;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrdinalNumber() {
        return ordinalNumber;
    }

    public void setOrdinalNumber(String ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public SchoolItem getSchool() {
        return school;
    }

    public void setSchool(SchoolItem school) {
        this.school = school;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getClassShift() {
        return classShift;
    }

    public void setClassShift(String classShift) {
        this.classShift = classShift;
    }

    public String getNextClass() {
        return nextClass;
    }

    public void setNextClass(String nextClass) {
        this.nextClass = nextClass;
    }
}
