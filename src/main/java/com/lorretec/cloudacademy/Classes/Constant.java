package com.lorretec.cloudacademy.Classes;

/**
 * The web API's address; every screen builds its request URLs from it.
 */
public class Constant {
    public static final String BASE_URL = "http://localhost:25756";
}
