/*
 * Holds one session's text fields for the schedule screens, with setters that store strings
 * unchanged and getters that return them as stored. Every field is a String, so times, dates and
 * flags stay in whatever text form they were set in. Any formatting, ordering or comparison
 * happens in the code that reads them. One object serves both the schedule shape and the
 * delegate-profile shape, and nothing here checks which fields a given shape fills in.
 */
package apps.corbelbiz.esa.model;

/**
 * One program session (program_schedule, session_schedule) or one session of a delegate's profile
 * (mainSession / mainSessioniD). Unset fields stay null; the adapters test description, venue and
 * category for null.
 */
public class ProgramSession {
    private String id;
    private String name;
    private String note;
    private String question;
    private String feedback;
    private String pdf;
    /**
     * The start and end times are plain strings. Nothing here parses them or checks that the start
     * comes before the end.
     */
    private String start_time;
    private String end_time;
    private String description;
    private String venue;
    private String type;
    /**
     * Kept as the text it was set with, so matching it against a day string is an exact string
     * comparison.
     */
    private String date;
    /**
     * Holds the server's flag text as given; no boolean conversion is done here.
     */
    private String favorite;
    private String category;
    /**
     * These two hold the enclosing session's name and its id. They are set independently, and
     * neither setter checks the other.
     */
    private String mainSession;
    private String mainSessioniD;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getCategory() {
        return category;
    }

    public String getMainSession() {
        return mainSession;
    }

    public void setMainSession(String mainSession) {
        this.mainSession = mainSession;
    }

    public String getMainSessioniD() {
        return mainSessioniD;
    }

    public void setMainSessioniD(String mainSessioniD) {
        this.mainSessioniD = mainSessioniD;
    }
}
