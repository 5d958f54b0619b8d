// Stand-in for the event's server (not part of the app): the server's whole state, in memory,
// seeded from stubs/server/seed.json. Handlers use it while holding its lock (see EventServer.api).
package eventstub;

import eventstub.EventServer.*;

import java.security.*;
import java.time.*;
import java.time.format.*;
import java.util.*;

class State {
    final EventServer server;
    final Row event;
    final List<Row> delegates, categories, business, sessions, subs, exhibitors, notifications, ads;
    final List<Object> drawer;

    final Map<String, String> tokens = new HashMap<>();        // token -> delegate id (or GUEST)
    final Map<String, String> otps = new HashMap<>();          // delegate id -> pending one-time password
    final Map<String, String> notes = new HashMap<>();         // me|delegate -> note on that delegate
    final Set<String> favDelegates = new LinkedHashSet<>();    // me|delegate, in the order added
    final Set<String> scans = new LinkedHashSet<>();           // me|delegate, in scan order
    final Set<String> favSessions = new HashSet<>();           // me|session id
    final Set<String> read = new HashSet<>();                  // me|notification id
    final Map<String, Integer> pptCounts = new HashMap<>();    // sub-session id -> slide views
    final List<Row> todos = new ArrayList<>();                 // id, owner, date, from, to, note
    final List<Row> meetings = new ArrayList<>();              // id, by, with, date, from, to, remarks, location, b2b
    final List<Row> questions = new ArrayList<>(), ratings = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();        // uploaded pictures, served at /img/<name>.png
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    State(EventServer server) {
        this.server = server;
        Row seed = EventServer.readSeed();
        event = (Row) seed.get("event");
        delegates = rows(seed, "delegates");
        categories = rows(seed, "delegate_category");
        business = rows(seed, "business");
        sessions = rows(seed, "sessions");
        subs = rows(seed, "sub_sessions");
        exhibitors = rows(seed, "exhibitors");
        notifications = rows(seed, "notifications");
        ads = rows(seed, "ads");
        drawer = seed.list("drawer");
        for (Row n : rows(seed, "notes")) notes.put(n.s("by") + "|" + n.s("delegate_id"), n.s("note"));
        for (Row f : rows(seed, "favourites")) favDelegates.add(f.s("by") + "|" + f.s("delegate_id"));
        for (Row t : rows(seed, "todos")) todos.add(t.with("id", newId()));
        for (Row m : rows(seed, "meetings")) meetings.add(m.with("id", newId()));
    }

    private static List<Row> rows(Row seed, String key) {
        List<Row> out = new ArrayList<>();
        for (Object o : seed.list(key)) out.add((Row) o);
        return out;
    }

    String newId() { return String.valueOf(nextId++); }

    String newToken() { return String.format("%032x", new java.math.BigInteger(128, random)); }

    String newOtp() { return String.format("%06d", random.nextInt(1_000_000)); }

    static Row find(List<Row> rows, String key, String value) {
        for (Row r : rows) if (r.s(key).equals(value)) return r;
        return null;
    }

    /** A delegate by id, or null. */
    Row delegateOrNull(String id) { return find(delegates, "delegate_id", id); }

    /** A delegate by id; unknown fails. */
    Row delegate(String id) {
        Row d = delegateOrNull(id);
        if (d == null) throw new Fail("Delegate not found");
        return d;
    }

    /** The delegates who speak in some sub-session. */
    Set<String> speakerIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (Row s : subs) for (Object id : s.list("speakers")) ids.add(String.valueOf(id));
        return ids;
    }

    /** "2018-10-2" and "2018-10-02" are the same day; anything unparsable compares as given. */
    static String day(String date) {
        try {
            return LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
        } catch (RuntimeException e) {
            return date;
        }
    }

    /** "9:30" / "09:30" / "09:30:00" -> "09:30:00"; fails on anything else. */
    static String time(String t) {
        try {
            return LocalTime.parse(t.length() <= 5 ? t + ":00" : t, DateTimeFormatter.ofPattern("H:mm:ss"))
                    .format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (RuntimeException e) {
            throw new Fail("Please give a valid time");
        }
    }

    static String now(String pattern) { return java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern)); }
}
