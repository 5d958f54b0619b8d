/*
 * Plain holder for one notification: each field is text stored by its setter and returned
 * unchanged by its getter, with no parsing, checks or defaults, so a field never set reads as
 * null.
 */
package apps.corbelbiz.esa.notifications;

/**
 * One notification of notification_list. status is "10" or "20" as the server sends it.
 */
public class NotificationModel {
    private String id;
    private String title;
    private String content;
    private String date;
    private String time;
    /**
     * Held as the text received, so any check against its values must be a string comparison, not
     * a numeric one; nothing here limits it to those two values.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
