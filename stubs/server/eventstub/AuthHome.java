// Stand-in for the event's server (not part of the app): sign-in (one-time password, guest), chat
// registration, logout, home/drawer data, settings, event details and the user's own profile.
package eventstub;

import eventstub.EventServer.*;

import java.util.*;

import static eventstub.EventServer.GUEST;
import static eventstub.EventServer.ok;

class AuthHome {
    static final String[] EDITABLE = {"badge", "designation", "company", "mobile", "email", "website",
            "comany_description", "product", "state", "country"};

    static void register(Map<String, Endpoint> r) {
        r.put("user_validation", AuthHome::userValidation);
        r.put("login", AuthHome::login);
        r.put("guest", AuthHome::guest);
        r.put("fcm_reg", AuthHome::fcmReg);
        r.put("logout", AuthHome::logout);
        r.put("ads_list", AuthHome::adsList);
        r.put("drawer", AuthHome::drawer);
        r.put("survey_status", AuthHome::surveyStatus);
        r.put("settings", q -> { Row d = q.me(); return ok("appointment", d.s("appointment"), "chat", d.s("chat")); });
        r.put("appointment_block", q -> block(q, "appointment", "Appointments"));
        r.put("chat_block", q -> block(q, "chat", "Chat"));
        r.put("event_details", AuthHome::eventDetails);
        r.put("profile", q -> ok("info", List.of(profileRow(q, q.me()))));
        r.put("edit_profile", AuthHome::editProfile);
        r.put("upload_pic", AuthHome::uploadPic);
    }

    /** username: a registered mobile, e-mail, badge code or delegate id gets a one-time password "by SMS". */
    static Map<String, Object> userValidation(Req q) {
        String who = q.p("username");
        if (who.isEmpty()) throw new Fail("Please enter your registered mobile number or email");
        Row d = null;
        for (Row x : q.st.delegates)
            if (who.equals(x.s("mobile")) || who.equalsIgnoreCase(x.s("email")) || who.equalsIgnoreCase(x.s("code"))
                    || who.equals(x.s("delegate_id"))) d = x;
        if (d == null) throw new Fail("You are not a registered delegate");
        String otp = q.st.newOtp();
        q.st.otps.put(d.s("delegate_id"), otp);
        System.out.println("[eventstub] SMS to " + d.s("mobile") + " (delegate " + d.s("delegate_id") + "): your OTP is " + otp);
        return ok("msg", "OTP sent to your registered mobile number", "delegate_id", d.s("delegate_id"), "badge", d.s("badge"));
    }

    /** POST delegate_id, user_password (the OTP), fcm_token. */
    static Map<String, Object> login(Req q) {
        String id = q.p("delegate_id"), otp = q.st.otps.get(id);
        if (otp == null || !otp.equals(q.p("user_password"))) throw new Fail("Invalid credentials");
        q.st.otps.remove(id);
        Row d = q.st.delegate(id);
        String token = q.st.newToken();
        q.st.tokens.put(token, id);
        d.put("fcm_token", q.p("fcm_token"));
        Row info = Row.of("token", token, "qr_image", q.img("qr_" + d.s("code")), "barcode_image", q.img("barcode_" + d.s("code")),
                "badge", d.s("badge"), "delegate_id", id, "img_link", q.img(d.s("img")));
        return ok("msg", "Login successful", "info", List.of(info));
    }

    static Map<String, Object> guest(Req q) {
        String token = q.st.newToken();
        q.st.tokens.put(token, GUEST);
        Row info = Row.of("token", token, "qr_image", "", "barcode_image", "", "badge", "Guest", "delegate_id", "", "img_link", q.img(""));
        return ok("msg", "Logged in as guest", "token", token, "info", List.of(info));
    }

    /** Firebase user id of the logged-in delegate: delegates with one show as online for chat. */
    static Map<String, Object> fcmReg(Req q) {
        Row d = q.me();
        if (q.p("fcm_user_id").isEmpty()) throw new Fail("Chat id missing");
        d.put("fcm_user_id", q.p("fcm_user_id"));
        return ok("msg", "Registered for chat");
    }

    static Map<String, Object> logout(Req q) {
        String id = q.who();
        q.st.tokens.remove(q.p("token"));
        Row d = q.st.delegateOrNull(id);
        if (d != null && !q.st.tokens.containsValue(id)) d.put("fcm_user_id", "");
        return ok("msg", "Logged out");
    }

    static Map<String, Object> adsList(Req q) {
        q.who();
        List<Row> info = new ArrayList<>();
        for (Row a : q.st.ads)
            info.add(Row.of("name", a.s("name"), "link", a.s("image").isEmpty() ? "" : q.img(a.s("image")), "web_link", a.s("web_link")));
        return ok("info", info);
    }

    /** Drawer titles, with a count as "value": unread notifications, meeting requests received, notes written. */
    static Map<String, Object> drawer(Req q) {
        String me = q.who();
        List<Row> info = new ArrayList<>();
        for (Object t : q.st.drawer) {
            long n = switch (String.valueOf(t)) {
                case "Notifications" -> Schedule.notificationsFor(q, me).stream().filter(x -> x.s("status").equals("10")).count();
                case "My Appointments" -> q.st.meetings.stream().filter(m -> m.s("with").equals(me) && m.s("b2b").equals(Meetings.PENDING)).count();
                case "Notes Added" -> q.st.notes.keySet().stream().filter(k -> k.startsWith(me + "|")).count();
                default -> -1;
            };
            info.add(Row.of("title", t, "value", n < 0 ? "" : String.valueOf(n)));
        }
        return ok("info", info);
    }

    static Map<String, Object> surveyStatus(Req q) {
        q.me();
        if (!q.st.event.s("survey_open").equals("true")) throw new Fail("Feedback is not open yet");
        return ok("msg", "Feedback is open");
    }

    /** status "10" allows, "20" blocks; the delegate list and profiles then show it. */
    static Map<String, Object> block(Req q, String key, String what) {
        Row d = q.me();
        String s = q.p("status");
        if (!s.equals("10") && !s.equals("20")) throw new Fail("Invalid status");
        d.put(key, s);
        return ok("msg", what + (s.equals("20") ? " blocked" : " enabled"));
    }

    static Map<String, Object> eventDetails(Req q) {
        q.who();
        Row e = q.st.event;
        return ok("info", List.of(Row.of("name", e.s("name"), "venue", e.s("venue"),
                "event_venue_latitude", e.s("latitude"), "event_venue_longitude", e.s("longitude"), "dates", e.list("dates"))));
    }

    /** The user's own record, with the profile keys spelled as delegate_profile spells them. */
    static Row profileRow(Req q, Row d) {
        Row r = Delegates.contactRow(q, d);
        for (String k : EDITABLE) r.put(k, d.s(k));
        return r.with("code", d.s("code")).with("qr_image", q.img("qr_" + d.s("code")))
                .with("barcode_image", q.img("barcode_" + d.s("code")));
    }

    /** Any of EDITABLE; the name (badge) may not be emptied. */
    static Map<String, Object> editProfile(Req q) {
        Row d = q.me();
        if (q.p.containsKey("badge") && q.p("badge").isEmpty()) throw new Fail("Name cannot be empty");
        for (String k : EDITABLE) if (q.p.containsKey(k)) d.put(k, q.p(k));
        return ok("msg", "Profile updated", "info", List.of(profileRow(q, d)));
    }

    /** The display picture: token + base64 "image". */
    static Map<String, Object> uploadPic(Req q) {
        Row d = q.me();
        if (q.p("image").isEmpty()) throw new Fail("No image received");
        savePicture(q, d, decodePicture(q));
        return ok("msg", "Profile picture updated", "img_link", q.img(d.s("img")));
    }

    static byte[] decodePicture(Req q) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(q.p("image"));
            if (bytes.length > 0) return bytes;
        } catch (IllegalArgumentException e) {
            // falls through
        }
        throw new Fail("Invalid image");
    }

    static void savePicture(Req q, Row d, byte[] bytes) {
        String name = "dp_" + d.s("delegate_id") + "_" + q.st.newId();
        q.st.images.put(name, bytes);
        d.put("img", name);
    }
}
