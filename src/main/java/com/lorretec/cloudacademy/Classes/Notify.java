/*
 * Holds one notification. Only the message is required at construction; title, date, category and
 * image path are filled in through setters and stay null until set.
 */
package com.lorretec.cloudacademy.Classes;

public class Notify {
    private String message;
    private String title;
    private String created_date;
    private String category;
    private String imagepath;

    public Notify(String message) {
        this.message = message;
    }

    /**
     * ListAdapter reads the title, message and date of each item when it binds a row.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
}
