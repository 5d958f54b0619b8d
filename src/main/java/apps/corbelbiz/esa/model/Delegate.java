/*
 * Stores one delegate or speaker as plain strings. Each setter keeps the value exactly as given
 * and each getter returns it, with no parsing, defaults or checks, so every field is null until it
 * is set. The two block fields keep the server's text codes unchanged rather than turning them
 * into booleans, so any test of them has to be a string comparison.
 */
package apps.corbelbiz.esa.model;

/**
 * A delegate or speaker as listed by delegate_list, speakers_list, session_schedule and the saved
 * notes. block_chat and block_appointment hold the server's "10" (allowed) or "20" (blocked).
 */
public class Delegate {
    private String id;
    private String sessionId;
    private String name;
    private String designation;
    private String company;
    private String image;
    /**
     * Stored as given; nothing here checks or refreshes it.
     */
    private String fcmid;
    /**
     * Null until set, so set both block fields before any code compares them with "10" or "20".
     */
    private String block_chat;
    private String block_appointment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFcmid() {
        return fcmid;
    }

    public void setFcmid(String fcmid) {
        this.fcmid = fcmid;
    }

    public String getBlock_chat() {
        return block_chat;
    }

    public void setBlock_chat(String block_chat) {
        this.block_chat = block_chat;
    }

    public String getBlock_appointment() {
        return block_appointment;
    }

    public void setBlock_appointment(String block_appointment) {
        this.block_appointment = block_appointment;
    }
}
