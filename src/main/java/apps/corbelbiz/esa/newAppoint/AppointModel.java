package apps.corbelbiz.esa.newAppoint;

/**
 * One item of b2b_my_meetings: a meeting, a to-do note or a session, told apart by type. The
 * fragments of this package read type directly.
 */
public class AppointModel {
    private String id;
    private String date;
    private String from;
    private String to;
    String type;
    private String remarks;
    private String location;
    private String delegate_id;
    private String name;
    private String badge;
    private String company;
    private String b2b_status;
    private String note;
    private String seminar_name;
    private String seminar_venue;
    private String img_link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDelegate_id() {
        return delegate_id;
    }

    public void setDelegate_id(String delegate_id) {
        this.delegate_id = delegate_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getB2b_status() {
        return b2b_status;
    }

    public void setB2b_status(String b2b_status) {
        this.b2b_status = b2b_status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSeminar_name() {
        return seminar_name;
    }

    public void setSeminar_name(String seminar_name) {
        this.seminar_name = seminar_name;
    }

    public String getSeminar_venue() {
        return seminar_venue;
    }

    public void setSeminar_venue(String seminar_venue) {
        this.seminar_venue = seminar_venue;
    }

    public String getImg_link() {
        return img_link;
    }

    public void setImg_link(String img_link) {
        this.img_link = img_link;
    }
}
