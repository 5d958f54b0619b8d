// Stand-in for the event's server (not part of the app): the appointment day lists (to-do notes,
// meetings between delegates, favourite sessions), to-do add/edit/delete and meeting requests.
package eventstub;

import eventstub.EventServer.*;

import java.time.*;
import java.time.format.*;
import java.util.*;

import static eventstub.EventServer.ok;

class Meetings {
    // A meeting's "b2b" is "20" while requested, "10" once accepted, "40" once cancelled. In a list the
    // requester sees a pending one as "20" and the invited delegate as "30" (the app colours them apart).
    static final String PENDING = "20", ACCEPTED = "10", CANCELLED = "40";

    static void register(Map<String, Endpoint> r) {
        r.put("my_meetings", Meetings::myMeetings);
        r.put("add_appointment", Meetings::addTodo);
        r.put("edit_appointment", Meetings::editTodo);
        r.put("delete_appointment", q -> { Row t = todo(q); q.st.todos.remove(t); return ok("msg", "Deleted successfully"); });
        r.put("add_b2b", Meetings::addB2b);
        r.put("b2b_accept", Meetings::accept);
        r.put("b2b_cancel", Meetings::cancel);
    }

    /** The 16 keys the app reads from every my_meetings item, all present. */
    static Row item(String id, String date, String from, String to, String type) {
        Row r = Row.of("id", id, "date", date, "from", from, "to", to, "type", type);
        for (String k : new String[]{"remarks", "location", "delegate_id", "name", "badge", "company", "b2b_status", "note",
                "seminar_name", "seminar_venue", "img_link"}) r.put(k, "");
        return r;
    }

    /** A meeting as the delegate "me" sees it: the other delegate's details and the b2b_status for me. */
    static Row meetingItem(Req q, Row m, String me) {
        Row other = q.st.delegate(m.s(m.s("by").equals(me) ? "with" : "by"));
        String status = !m.s("b2b").equals(PENDING) ? m.s("b2b") : m.s("by").equals(me) ? "20" : "30";
        return item(m.s("id"), m.s("date"), m.s("from"), m.s("to"), "10").with("remarks", m.s("remarks"))
                .with("location", m.s("location")).with("delegate_id", other.s("delegate_id")).with("name", other.s("badge"))
                .with("badge", other.s("badge")).with("company", other.s("company")).with("b2b_status", status)
                .with("img_link", q.img(other.s("img")));
    }

    /** POST token, date: type 20 to-do notes, type 10 meetings (not cancelled), type 30 favourite sessions. */
    static Map<String, Object> myMeetings(Req q) {
        String me = q.me().s("delegate_id"), day = State.day(q.p("date"));
        List<Row> info = new ArrayList<>();
        for (Row t : q.st.todos)
            if (t.s("owner").equals(me) && State.day(t.s("date")).equals(day))
                info.add(item(t.s("id"), t.s("date"), t.s("from"), t.s("to"), "20").with("note", t.s("note")));
        for (Row m : q.st.meetings)
            if ((m.s("by").equals(me) || m.s("with").equals(me)) && !m.s("b2b").equals(CANCELLED) && State.day(m.s("date")).equals(day))
                info.add(meetingItem(q, m, me));
        for (Row s : q.st.sessions)
            if (q.st.favSessions.contains(me + "|" + s.s("id")) && State.day(s.s("date")).equals(day))
                info.add(item(s.s("id"), s.s("date"), s.s("start_time"), s.s("end_time"), "30")
                        .with("seminar_name", s.s("name")).with("seminar_venue", s.s("venue")));
        info.sort(Comparator.comparing(x -> x.s("from")));
        return ok("info", info);
    }

    static String plusHalfHour(String from) {
        String to = LocalTime.parse(from).plusMinutes(30).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        return to.compareTo(from) > 0 ? to : "23:59:59";
    }

    /** POST token, note, date, time (slot start "HH:mm"): a half-hour to-do. */
    static Map<String, Object> addTodo(Req q) {
        String me = q.me().s("delegate_id");
        if (q.p("note").isEmpty()) throw new Fail("Please enter a note");
        if (q.p("date").isEmpty()) throw new Fail("Please give a date");
        String from = State.time(q.p("time"));
        q.st.todos.add(Row.of("id", q.st.newId(), "owner", me, "date", State.day(q.p("date")), "from", from,
                "to", plusHalfHour(from), "note", q.p("note")));
        return ok("msg", "Saved successfully");
    }

    /** A to-do of the caller's, by the id parameter. */
    static Row todo(Req q) {
        String me = q.me().s("delegate_id");
        Row t = State.find(q.st.todos, "id", q.p("id"));
        if (t == null || !t.s("owner").equals(me)) throw new Fail("To-do not found");
        return t;
    }

    /** POST token, note, date, time, id. */
    static Map<String, Object> editTodo(Req q) {
        Row t = todo(q);
        if (q.p("note").isEmpty()) throw new Fail("Please enter a note");
        String from = q.p("time").isEmpty() ? t.s("from") : State.time(q.p("time"));
        if (!q.p("date").isEmpty()) t.put("date", State.day(q.p("date")));
        t.put("from", from);
        t.put("to", plusHalfHour(from));
        t.put("note", q.p("note"));
        return ok("msg", "Updated successfully");
    }

    /** POST token, delegate_id (the invited delegate), date, time (slot start "HH:mm"), remarks: a half-hour request. */
    static Map<String, Object> addB2b(Req q) {
        String me = q.me().s("delegate_id");
        Row other = q.st.delegate(q.p("delegate_id"));
        if (other.s("delegate_id").equals(me)) throw new Fail("Self Appointments are not Allowed");
        if (!other.s("appointment").equals("10")) throw new Fail("Appointments are Blocked");
        if (q.p("date").isEmpty()) throw new Fail("Please give a date");
        String from = State.time(q.p("time")), id = q.st.newId();
        q.st.meetings.add(Row.of("id", id, "by", me, "with", other.s("delegate_id"), "date", State.day(q.p("date")), "from", from,
                "to", plusHalfHour(from), "remarks", q.p("remarks"), "location", "", "b2b", PENDING));
        return ok("msg", "Meeting request sent");
    }

    static Row meeting(Req q, String me) {
        Row m = State.find(q.st.meetings, "id", q.p("id"));
        if (m == null || !m.s("by").equals(me) && !m.s("with").equals(me)) throw new Fail("Meeting not found");
        return m;
    }

    /** token, id: only the invited delegate accepts a pending request. */
    static Map<String, Object> accept(Req q) {
        String me = q.me().s("delegate_id");
        Row m = meeting(q, me);
        if (!m.s("with").equals(me)) throw new Fail("Only the invited delegate can accept");
        if (!m.s("b2b").equals(PENDING)) throw new Fail("This request is no longer pending");
        m.put("b2b", ACCEPTED);
        return ok("msg", "Meeting accepted");
    }

    /** token, id: either delegate cancels (or declines) the meeting. */
    static Map<String, Object> cancel(Req q) {
        Row m = meeting(q, q.me().s("delegate_id"));
        if (m.s("b2b").equals(CANCELLED)) throw new Fail("This meeting is already cancelled");
        m.put("b2b", CANCELLED);
        return ok("msg", "Meeting cancelled");
    }
}
