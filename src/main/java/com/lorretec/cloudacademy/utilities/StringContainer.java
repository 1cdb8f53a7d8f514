package com.lorretec.cloudacademy.utilities;

/**
 * Marks the screens that talk to the web API; nothing is read from it.
 */
public interface StringContainer {
}
