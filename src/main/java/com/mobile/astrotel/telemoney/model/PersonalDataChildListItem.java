/*
 * Carries display data for one child on a personal-data screen: name, school, class and section,
 * meal band and meal type as text, an allergy flag and description, three status flags, and
 * debitMeals as a string. It has no Gson annotations and computes no derived values. Every field
 * is set through the constructor or a setter and returned as stored. The boolean setters are named
 * setIsActive, setIsVerified, setIsConfirmed and setIsAllergic, which do not match the isX getters
 * under JavaBeans naming. Code that looks up accessors by bean convention must therefore use these
 * exact names.
 */
package com.mobile.astrotel.telemoney.model;

public class PersonalDataChildListItem {

    private String name;
    private String school;
    private String classroom;
    private String classroomSection;
    private String mealCategory;
    private String mealType;
    /**
     * Read through isAllergic(). allergyDescription is independent of this flag and is neither
     * cleared nor checked when the flag is false.
     */
    private boolean isAllergic;
    private String allergyDescription;
    private boolean active;
    private boolean verified;
    private boolean confirmed;
    /**
     * Kept as preformatted text; the class does no arithmetic on it.
     */
    private String debitMeals;

    public PersonalDataChildListItem() {
    }

    /**
     * Arguments must be passed in exactly this order. Several neighbouring parameters share type
     * String or boolean, so a swap compiles silently and lands values in the wrong fields.
     */
    public PersonalDataChildListItem(String name, String school, String classroom, String classroomSection, String mealCategory, String mealType, boolean isAllergic, String allergyDescription, boolean active, boolean verified, boolean confirmed, boolean mealInProgress, String debitMeals) {
        this.name = name;
        this.school = school;
        this.classroom = classroom;
        this.classroomSection = classroomSection;
        this.mealCategory = mealCategory;
        this.mealType = mealType;
        this.isAllergic = isAllergic;
        this.allergyDescription = allergyDescription;
        this.active = active;
        this.verified = verified;
        this.confirmed = confirmed;
        this.debitMeals = debitMeals;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public boolean isActive() {
        return active;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setIsVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setIsConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getMealCategory() {
        return mealCategory;
    }

    public void setMealCategory(String mealCategory) {
        this.mealCategory = mealCategory;
    }

    public boolean isAllergic() {
        return isAllergic;
    }

    public void setIsAllergic(boolean allergic) {
        isAllergic = allergic;
    }

    public String getAllergyDescription() {
        return allergyDescription;
    }

    public void setAllergyDescription(String allergyDescription) {
        this.allergyDescription = allergyDescription;
    }

    public String getDebitMeals() {
        return debitMeals;
    }

    public void setDebitMeals(String debitMeals) {
        this.debitMeals = debitMeals;
    }

    public String getClassroomSection() {
        return classroomSection;
    }

    public void setClassroomSection(String classroomSection) {
        this.classroomSection = classroomSection;
    }
}
