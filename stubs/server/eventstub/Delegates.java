// Stand-in for the event's server (not part of the app): delegates (list, profile, favourites,
// notes), my contacts (favourites and scanned badges) and exhibitors.
package eventstub;

import eventstub.EventServer.*;

import java.util.*;

import static eventstub.EventServer.ok;

class Delegates {
    static void register(Map<String, Endpoint> r) {
        r.put("category_list", q -> {
            q.me(); // the second list's key is spelled "bussiness", as the app reads it
            return ok("info", Row.of("delegate_category", q.st.categories, "bussiness", q.st.business));
        });
        r.put("delegate_list", Delegates::delegateList);
        r.put("delegate_profile", Delegates::delegateProfile);
        r.put("add_favourite", Delegates::addFavourite);
        r.put("delegate_note_det", q -> ok("note", q.st.notes.getOrDefault(pair(q), "")));
        r.put("delegate_note", Delegates::saveNote);
        r.put("delegate_note_list", Delegates::noteList);
        r.put("contact_list", Delegates::contactList);
        r.put("add_scanned", Delegates::addScanned);
        r.put("exhibitor_list", Delegates::exhibitorList);
        r.put("exhibitor_det", Delegates::exhibitorDetails);
    }

    static int number(String s, int dflt) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return dflt; }
    }

    /** "me|delegate_id" for the caller and the delegate named by the delegate_id parameter. */
    static String pair(Req q) {
        return q.me().s("delegate_id") + "|" + q.st.delegate(q.p("delegate_id")).s("delegate_id");
    }

    /** A row of the delegate list: chat/appointment "10" allowed, "20" blocked; fcm_user_id "" = not logged in. */
    static Row listRow(Req q, Row d) {
        return Row.of("delegate_id", d.s("delegate_id"), "badge", d.s("badge"), "designation", d.s("designation"),
                "company", d.s("company"), "img_link", q.img(d.s("img")), "fcm_user_id", d.s("fcm_user_id"),
                "chat", d.s("chat"), "appointment", d.s("appointment"));
    }

    /** A list row plus what a phone contact needs. */
    static Row contactRow(Req q, Row d) {
        return listRow(q, d).with("mobile", d.s("mobile")).with("email", d.s("email")).with("website", d.s("website"));
    }

    /** POST token, page_no, pagesize, search, category_id ("" = any), business ("0" = any). */
    static Map<String, Object> delegateList(Req q) {
        q.me();
        String search = q.p("search").toLowerCase(), cat = q.p("category_id"), bus = q.p("business");
        int size = Math.max(1, number(q.p("pagesize"), 1000)), skip = Math.max(0, number(q.p("page_no"), 0)) * size;
        List<Row> info = new ArrayList<>();
        for (Row d : q.st.delegates) {
            String text = (d.s("badge") + " " + d.s("company") + " " + d.s("designation")).toLowerCase();
            if (!text.contains(search) || !cat.isEmpty() && !cat.equals(d.s("category"))
                    || !bus.isEmpty() && !bus.equals("0") && !bus.equals(d.s("business"))) continue;
            if (skip-- > 0) continue;
            if (info.size() < size) info.add(listRow(q, d));
        }
        return ok("info", info);
    }

    /** GET token, delegate_id: the profile (key comany_description as the app spells it) and the sessions they speak in. */
    static Map<String, Object> delegateProfile(Req q) {
        String me = q.me().s("delegate_id");
        Row d = q.st.delegate(q.p("delegate_id"));
        List<Row> talks = new ArrayList<>();
        for (Row s : q.st.subs) {
            if (!s.list("speakers").contains(d.s("delegate_id"))) continue;
            Row main = Schedule.session(q, s.s("session"));
            talks.add(Row.of("id", main.s("id"), "main_topic", main.s("name"), "topic", s.s("name"), "date", main.s("date"),
                    "start_time", main.s("start_time"), "end_time", main.s("end_time")));
        }
        Row r = listRow(q, d);
        for (String k : new String[]{"mobile", "email", "comany_description", "product", "state", "country", "website"}) r.put(k, d.s(k));
        r.put("favourite", q.st.favDelegates.contains(me + "|" + d.s("delegate_id")) ? "10" : "20");
        r.put("session_list", talks);
        return ok("info", List.of(r));
    }

    /** GET token, delegate_id: toggles the favourite; answers the new state. */
    static Map<String, Object> addFavourite(Req q) {
        String key = pair(q);
        boolean now = q.st.favDelegates.add(key);
        if (!now) q.st.favDelegates.remove(key);
        return ok("msg", now ? "Added to favourites" : "Removed from favourites", "favourite", now ? "10" : "20");
    }

    /** POST (or GET) token, delegate_id, note. */
    static Map<String, Object> saveNote(Req q) {
        String key = pair(q);
        if (q.p("note").isEmpty()) throw new Fail("Please enter a note");
        q.st.notes.put(key, q.p("note"));
        return ok("msg", "Note saved");
    }

    /** token: the delegates the caller has written a note on. */
    static Map<String, Object> noteList(Req q) {
        String me = q.me().s("delegate_id");
        List<Row> info = new ArrayList<>();
        for (Row d : q.st.delegates) {
            String note = q.st.notes.get(me + "|" + d.s("delegate_id"));
            if (note != null) info.add(listRow(q, d).with("note", note));
        }
        return ok("info", info);
    }

    /** token, list_type: "10" favourite delegates, "20" scanned badges. */
    static Map<String, Object> contactList(Req q) {
        String me = q.me().s("delegate_id"), type = q.p("list_type");
        if (!type.equals("10") && !type.equals("20")) throw new Fail("Invalid list type");
        List<Row> info = new ArrayList<>();
        for (String key : type.equals("10") ? q.st.favDelegates : q.st.scans)
            if (key.startsWith(me + "|")) info.add(contactRow(q, q.st.delegate(key.substring(me.length() + 1))));
        return ok("info", info);
    }

    /** token, code: the code printed on a delegate's badge (the seed's "code"). */
    static Map<String, Object> addScanned(Req q) {
        String me = q.me().s("delegate_id"), code = q.p("code");
        Row d = null;
        for (Row x : q.st.delegates) if (!code.isEmpty() && code.equalsIgnoreCase(x.s("code"))) d = x;
        if (d == null) throw new Fail("Invalid badge");
        boolean added = q.st.scans.add(me + "|" + d.s("delegate_id"));
        return ok("msg", added ? "Contact saved" : "Contact already saved", "delegate_id", d.s("delegate_id"),
                "badge", d.s("badge"), "info", List.of(contactRow(q, d)));
    }

    static Map<String, Object> exhibitorList(Req q) {
        q.who();
        List<Row> info = new ArrayList<>();
        for (Row e : q.st.exhibitors)
            info.add(Row.of("id", e.s("id"), "name", e.s("name"), "logo", q.img(e.s("logo")), "address", e.s("address"), "pic", q.img(e.s("pic"))));
        return ok("info", info);
    }

    /** token, id. */
    static Map<String, Object> exhibitorDetails(Req q) {
        q.who();
        Row e = State.find(q.st.exhibitors, "id", q.p("id"));
        if (e == null) throw new Fail("Exhibitor not found");
        Row r = Row.of("logo", q.img(e.s("logo")), "pic", q.img(e.s("pic")));
        for (String k : new String[]{"name", "address", "certifications", "email", "phone", "web", "about", "products", "contact_name"}) r.put(k, e.s(k));
        r.put("brochure", q.link(e.s("brochure")));
        r.put("video", q.link(e.s("video")));
        return ok("info", List.of(r));
    }
}
