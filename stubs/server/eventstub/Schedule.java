// Stand-in for the event's server (not part of the app): the program (sessions by day, sub-sessions
// with speakers and slides), session favourites, questions and ratings, speakers, notifications, chat.
package eventstub;

import eventstub.EventServer.*;

import java.util.*;

import static eventstub.EventServer.GUEST;
import static eventstub.EventServer.ok;

class Schedule {
    static void register(Map<String, Endpoint> r) {
        r.put("program_schedule", Schedule::programSchedule);
        r.put("session_schedule", Schedule::sessionSchedule);
        r.put("seminar_favorite", Schedule::seminarFavorite);
        r.put("ppt_count", Schedule::pptCount);
        r.put("seminar_query_status", Schedule::queryStatus);
        r.put("session_query", Schedule::sessionQuery);
        r.put("session_rating", Schedule::sessionRating);
        r.put("speakers_list", Schedule::speakersList);
        r.put("notification_list", q -> ok("info", notificationsFor(q, q.who())));
        r.put("notification_status", Schedule::notificationStatus);
        r.put("send_chat", Schedule::sendChat);
    }

    static Row session(Req q, String id) {
        Row s = State.find(q.st.sessions, "id", id);
        if (s == null) throw new Fail("Session not found");
        return s;
    }

    static Row sub(Req q, String id) {
        Row s = State.find(q.st.subs, "id", id);
        if (s == null) throw new Fail("Session not found");
        return s;
    }

    /** token, date: the day's sessions by start time, with the caller's favourite mark ("10"/"20"). */
    static Map<String, Object> programSchedule(Req q) {
        String me = q.who(), day = State.day(q.p("date"));
        List<Row> info = new ArrayList<>();
        for (Row s : q.st.sessions) {
            if (!State.day(s.s("date")).equals(day)) continue;
            info.add(Row.of("id", s.s("id"), "name", s.s("name"), "start_time", s.s("start_time"), "end_time", s.s("end_time"),
                    "description", s.s("description"), "venue", s.s("venue"), "type", s.s("type"), "date", s.s("date"),
                    "favorite", q.st.favSessions.contains(me + "|" + s.s("id")) ? "10" : "20"));
        }
        info.sort(Comparator.comparing(x -> x.s("start_time")));
        return ok("info", info);
    }

    /** token, id (main session): its sub-sessions, each with its speakers (key spelled delgate_id). */
    static Map<String, Object> sessionSchedule(Req q) {
        q.who();
        String main = session(q, q.p("id")).s("id");
        List<Row> info = new ArrayList<>();
        for (Row s : q.st.subs) {
            if (!s.s("session").equals(main)) continue;
            List<Row> speakers = new ArrayList<>();
            for (Object id : s.list("speakers")) {
                Row d = q.st.delegate(String.valueOf(id));
                speakers.add(Row.of("delgate_id", d.s("delegate_id"), "seminar_id", s.s("id"), "badge", d.s("badge"),
                        "designation", d.s("designation"), "company", d.s("company"), "img_link", q.img(d.s("img"))));
            }
            info.add(Row.of("id", s.s("id"), "name", s.s("name"), "note", s.s("note"), "question", s.s("question"),
                    "feedback", s.s("feedback"), "pdf", q.link(s.s("pdf")), "speakers", speakers));
        }
        return ok("info", info);
    }

    /** token, id: toggles the session in the caller's favourites (shown in my_meetings as type 30). */
    static Map<String, Object> seminarFavorite(Req q) {
        String key = q.me().s("delegate_id") + "|" + session(q, q.p("id")).s("id");
        boolean now = q.st.favSessions.add(key);
        if (!now) q.st.favSessions.remove(key);
        return ok("msg", now ? "Added to favourites" : "Removed from favourites", "favorite", now ? "10" : "20");
    }

    /** token, id (sub-session): counts a view of the slides. */
    static Map<String, Object> pptCount(Req q) {
        q.who();
        String id = sub(q, q.p("id")).s("id");
        int n = q.st.pptCounts.merge(id, 1, Integer::sum);
        return ok("msg", "Counted", "count", String.valueOf(n));
    }

    /** token, main_seminar_id: whether questions and ratings are open for the session. */
    static Map<String, Object> queryStatus(Req q) {
        q.me();
        if (!session(q, q.p("main_seminar_id")).s("query").equals("10")) throw new Fail("Questions and ratings are closed for this session");
        return ok("msg", "Open");
    }

    /** token, seminar_id (the sub-session), speaker_id ("" for the whole sub-session), question. */
    static Map<String, Object> sessionQuery(Req q) {
        Row me = q.me(), s = sub(q, q.p("seminar_id"));
        String text = q.p("question");
        if (text.isEmpty()) throw new Fail("Please enter your question");
        if (!s.s("question").equals("10")) throw new Fail("Questions are closed for this session");
        q.st.questions.add(Row.of("id", q.st.newId(), "by", me.s("delegate_id"), "sub_session", s.s("id"),
                "speaker", q.p("speaker_id"), "question", text));
        return ok("msg", "Your question has been sent");
    }

    /** token, seminar_id (the sub-session), speaker_id ("" for the whole sub-session), rating 1-5. */
    static Map<String, Object> sessionRating(Req q) {
        Row me = q.me(), s = sub(q, q.p("seminar_id"));
        int stars;
        try {
            stars = (int) Math.round(Double.parseDouble(q.p("rating")));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) throw new Fail("Please give a rating");
        if (!s.s("feedback").equals("10")) throw new Fail("Rating is closed for this session");
        String speaker = q.p("speaker_id");
        q.st.ratings.removeIf(x -> x.s("by").equals(me.s("delegate_id")) && x.s("sub_session").equals(s.s("id")) && x.s("speaker").equals(speaker));
        q.st.ratings.add(Row.of("by", me.s("delegate_id"), "sub_session", s.s("id"), "speaker", speaker,
                "rating", String.valueOf(stars)));
        return ok("msg", "Thank you for your rating");
    }

    /** token, search, st_with (name starts with), pagesize. */
    static Map<String, Object> speakersList(Req q) {
        q.who();
        String search = q.p("search").toLowerCase(), start = q.p("st_with").toLowerCase();
        int size = Delegates.number(q.p("pagesize"), 100);
        List<Row> info = new ArrayList<>();
        for (String id : q.st.speakerIds()) {
            Row d = q.st.delegate(id);
            String name = d.s("badge").toLowerCase();
            if (!name.startsWith(start) || !(name + " " + d.s("company").toLowerCase()).contains(search) || info.size() >= size) continue;
            info.add(Row.of("delegate_id", id, "badge", d.s("badge"), "designation", d.s("designation"),
                    "company", d.s("company"), "img_link", q.img(d.s("img"))));
        }
        return ok("info", info);
    }

    /** Broadcasts and the caller's own notifications, newest first; status "10" unread, "20" read. */
    static List<Row> notificationsFor(Req q, String me) {
        List<Row> out = new ArrayList<>();
        for (Row n : q.st.notifications) {
            if (!n.s("to").isEmpty() && !n.s("to").equals(me)) continue;
            out.add(0, Row.of("id", n.s("id"), "content", n.s("content"), "title", n.s("title"), "date", n.s("date"),
                    "time", n.s("time"), "status", !me.equals(GUEST) && q.st.read.contains(me + "|" + n.s("id")) ? "20" : "10"));
        }
        return out;
    }

    /** token, id: marks the notification read for the caller. */
    static Map<String, Object> notificationStatus(Req q) {
        String me = q.me().s("delegate_id"), id = q.p("id");
        if (notificationsFor(q, me).stream().noneMatch(n -> n.s("id").equals(id))) throw new Fail("Notification not found");
        q.st.read.add(me + "|" + id);
        return ok("msg", "Marked as read");
    }

    /** token, to_id (the recipient's chat id), message. */
    static Map<String, Object> sendChat(Req q) {
        Row me = q.me();
        String to = q.p("to_id"), text = q.p("message");
        Row d = null;
        for (Row x : q.st.delegates) if (!to.isEmpty() && to.equals(x.s("fcm_user_id"))) d = x;
        if (d == null) throw new Fail("Recipient not found");
        if (text.isEmpty()) throw new Fail("Please enter a message");
        if (!d.s("chat").equals("10")) throw new Fail("Chat is blocked by this delegate");
        q.st.notifications.add(Row.of("id", q.st.newId(), "to", d.s("delegate_id"), "title", "Message from " + me.s("badge"),
                "content", text, "date", State.now("yyyy-MM-dd"), "time", State.now("hh:mm a")));
        return ok("msg", "Message sent");
    }
}
