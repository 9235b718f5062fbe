package com.solteno.service;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener the user enables in the system settings; its component is what
 * MediaSessionManager needs to hand this app the active media sessions.
 */
public class NotificationListener extends NotificationListenerService {
}
