/*
 * Mutable event naming a classification by id and type, plus an int status.
 */
package com.syvaren.vo.price;

/**
 * EventBus event choosing a price classification (classId of classType) for the price lists.
 */
public class ClassifyEvent {

    /**
     * An int that stays 0 unless set.
     */
    private int status;

    /**
     * Kept as a String, not parsed.
     */
    private String classId;

    private String classType;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }
}
