/*
 * Holds one homework as a plain value object. The constructor sets all eleven fields, and getters
 * expose only the id, session name, batch, description, date, title and path. Only the description
 * and the saved flag can change after construction.
 */
package com.lorretec.cloudacademy.Classes;

public class Homework {
    private String homeworkID;
    private String CmpID;
    private String sessionID;
    private String sessionName;
    private String batchID;
    private String batch;
    private String description;
    private String date;
    private String title;
    private String path;
    private boolean homeworkSaved;

    /**
     * All parameters are Strings except the last, so the compiler can't catch two swapped
     * arguments; callers must keep this exact order.
     */
    public Homework(String homeworkID, String CmpID, String sessionID, String sessionName, String batchID,
                    String batch, String description, String date, String title, String path, boolean homeworkSaved) {
        this.homeworkID = homeworkID;
        this.CmpID = CmpID;
        this.sessionID = sessionID;
        this.sessionName = sessionName;
        this.batchID = batchID;
        this.batch = batch;
        this.description = description;
        this.date = date;
        this.title = title;
        this.path = path;
        this.homeworkSaved = homeworkSaved;
    }

    public String getHomeworkID() {
        return homeworkID;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getBatch() {
        return batch;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public void setHomeworkSaved(boolean homeworkSaved) {
        this.homeworkSaved = homeworkSaved;
    }
}
