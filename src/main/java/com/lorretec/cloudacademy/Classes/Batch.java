/*
 * Holds a batch's id and display name; only the name can be read back.
 */
package com.lorretec.cloudacademy.Classes;

public class Batch {
    private String batchID;
    private String batchName;

    public Batch(String batchID, String batchName) {
        this.batchID = batchID;
        this.batchName = batchName;
    }

    public String getBatchName() {
        return batchName;
    }
}
