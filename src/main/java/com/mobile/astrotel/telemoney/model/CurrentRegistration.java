/*
 * Gson model of a child's registration for one school year. It links the child, the academic year,
 * the class and the meal category, and adds confirmation flags and a meal count. ChildItem holds
 * one as its current registration, and TicketFragment starts its year chain from the academicYear
 * here. It is Serializable because it is part of the child data passed in the fragment's
 * arguments.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentRegistration implements Serializable {

    private long id;
    /**
     * Points back to a ChildItem, so a child and its registration can refer to each other. Java
     * serialization handles such cycles by reference.
     */
    @SerializedName("figlio")
    private ChildItem child;
    /**
     * The newest year in the chain that TicketFragment walks through each earlier-year link.
     */
    @SerializedName("annoScolastico")
    private AcademicYearItem academicYear;
    @SerializedName("classe")
    private ClassroomItem classroom;
    @SerializedName("fasciaPasto")
    private MealCategory mealCategory;
    @SerializedName("confermato")
    private boolean confirmed;
    @SerializedName("validatoFamiglia")
    private boolean familyApproved;
    /**
     * Count stored as a long under the key pastiADebito.
     */
    @SerializedName("pastiADebito")
    private long debitMeals;

    /**
     * The only constructor; this class has no no-argument constructor.
     */
    public CurrentRegistration(long id, ChildItem child, AcademicYearItem academicYear, ClassroomItem classroom, MealCategory mealCategory, boolean confirmed, boolean familyApproved, long debitMeals) {
        this.id = id;
        this.child = child;
        this.academicYear = academicYear;
        this.classroom = classroom;
        this.mealCategory = mealCategory;
        this.confirmed = confirmed;
        this.familyApproved = familyApproved;
        this.debitMeals = debitMeals;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ChildItem getChild() {
        return child;
    }

    public void setChild(ChildItem child) {
        this.child = child;
    }

    public AcademicYearItem getAcademicYear() {
        return academicYear;
    }

    public void setAcademicYear(AcademicYearItem academicYear) {
        this.academicYear = academicYear;
    }

    public ClassroomItem getClassroom() {
        return classroom;
    }

    public void setClassroom(ClassroomItem classroom) {
        this.classroom = classroom;
    }

    public MealCategory getMealCategory() {
        return mealCategory;
    }

    public void setMealCategory(MealCategory mealCategory) {
        this.mealCategory = mealCategory;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isFamilyApproved() {
        return familyApproved;
    }

    public void setFamilyApproved(boolean familyApproved) {
        this.familyApproved = familyApproved;
    }

    public long getDebitMeals() {
        return debitMeals;
    }

    public void setDebitMeals(long debitMeals) {
        this.debitMeals = debitMeals;
    }
}
