package com.lorretec.cloudacademy.interfaces;

public interface DeleteItem {
    /**
     * Removes the homework at this position of the shown list once the server has deleted it.
     */
    void deleteHomework(int pos);
}
