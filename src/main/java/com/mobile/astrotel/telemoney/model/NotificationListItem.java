/*
 * Row data for NotificationListAdapter: the date already formatted as text, the subject, and the
 * unread flag that decides whether the subject is bold.
 */
package com.mobile.astrotel.telemoney.model;

/**
 * Display row for one notification. It has no Gson names.
 */
public class NotificationListItem {

    /**
     * Held as display text; the adapter shows it without conversion.
     */
    private String notificationDate;
    private String notificationObject;
    private boolean isUnread;

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationObject() {
        return notificationObject;
    }

    public void setNotificationObject(String notificationObject) {
        this.notificationObject = notificationObject;
    }

    public boolean isUnread() {
        return isUnread;
    }

    /**
     * Named setIsUnread, while the getter is isUnread.
     */
    public void setIsUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }
}
