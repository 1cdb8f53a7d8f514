package com.lorretec.cloudacademy.Notification;

/**
 * The handler of incoming GCM messages. NotificationFragment creates one and calls nothing on it.
 */
public class GcmMessageHandler {
}
