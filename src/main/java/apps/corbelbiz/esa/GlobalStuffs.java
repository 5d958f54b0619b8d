/*
 * Holds the app's shared state as static fields: server endpoint strings built once from a base
 * address, preference key names, event dates and place, and values one screen stores for another,
 * such as the chosen session, exhibitor, contact type and the speaker and sub-session lists.
 * Static getters and setters expose that state. Every endpoint is concatenated from domain0 and
 * domain when the class initializes, so later changes to domain0 do not reach them. Instance
 * methods add helpers that need an Activity or Context: a guest-login prompt, time and date
 * reformatting, connectivity checks, and intents for dialing, mail and browsing. Two static
 * methods size a ListView or RecyclerView to the total height of its items.
 */
package apps.corbelbiz.esa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import apps.corbelbiz.esa.model.Delegate;
import apps.corbelbiz.esa.model.ProgramSession;
import apps.corbelbiz.esa.newAppoint.AppointModel;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Static members need no instance, but the dialog, intent and formatting helpers are instance
 * methods, so callers create a GlobalStuffs object to use them; the object itself carries no
 * per-instance fields.
 */
public class GlobalStuffs {

    /**
     * One list shared by all code; the getter returns this same object, so a caller that adds or
     * clears items changes what every other reader sees.
     */
    public static ArrayList<ProgramSession> SubSessionList = new ArrayList<>();

    /**
     * The field has the same name as its type: where a value is expected, as in setAppointModel,
     * the bare name means this field, while after new it names the class.
     */
    public static AppointModel AppointModel = new AppointModel();

    /**
     * Start empty; setTitle and setUrlweb overwrite them for every later reader.
     */
    public static String title = "";

    public static String urlweb = "";

    /**
     * No setter exists here, so it stays false unless code assigns the public field directly.
     */
    public static Boolean adsavailable = false;

    /*
     *Preferences
     */

    public static String
            PrefName = "apps.corbelbiz.esa",
            PrefDelegateID = "delegateID",
            PrefToken = "token",
            PrefBadge = "username",
            Prefguest="guest",
            PrefDPImage="pfimage",
            Prefadpos="adcount",
            Prefadimage="adimage",
            Prefadweb="adweb";

    public static String appfolderName = "DOSTAS";

    public static String appHometitle = "DOSTAS";

    /**
     * Day values are year-month-day text read through the getDay methods; the Name values are
     * display labels with no getters in this class.
     */
    public static String
            day_1 = "2018-10-01", day_1Name = "01 OCT", day_11Name = "05 OCT",
            day1 = "2018-10-02", day1Name = "02 OCT", day11 = "2018-10-05",
            day2 = "2018-10-03", day2Name = "03 OCT",
            day3 = "2018-10-04", day3Name = "04 OCT",
            day4 = "2018-2-7", day5 = "2018-2-4";

    /**
     * The server's address: the setting "esa.domain" (a system property) where it is given, so
     * that runs and tests reach the stub server in stubs/, else the event's server.
     */
    public static String domain0 = System.getProperty("esa.domain", "https://api.example/");

    /**
     * Built once at class initialization from domain0, which must be declared above it for this to
     * see its value. Each endpoint is this string plus a type value, so loginURL becomes domain0
     * followed by api/index.php?&type=login, and callers append further parameters with &.
     */
    public static String domain = domain0 + "api/index.php?&type=";

    /**
     * Coordinates are kept as decimal-degree text, so a map caller must parse them to numbers.
     */
    public static String eventLattitude = "9.933720";

    public static String eventLongitude = "76.316446";

    public static String eventPlacename = "";

    /**
     * Each URL is fixed when the class initializes; setValidationURL, setProfilePic and
     * setProfileURL replace single values, but nothing rebuilds the rest. feedbackurl ends in
     * token= so the caller appends the token; speaker_listURL already carries its page size and an
     * empty search, and the two contact list URLs carry their list_type.
     */
    public static String

            galleryurl = domain0 + "gallery_view",
            feedbackurl = domain0 + "feedback/?token=",
            placeinteresturl = domain0 + "layout/place_interest.php",
            venueurl = domain0 + "layout/Layout_Hotel.jpg",
            boothurl = domain0 + "layout/Layout_Exhibitor.jpg",
            faqurl = domain0 + "layout/FAQ.pdf",
            settingsurl = domain + "settings",
            block_chaturl = domain + "chat_block",
            block_appointmenturl = domain + "appointment_block",
            profilePic = domain0 + "/api/?",
            loginURL = domain + "login",
            validationURL = domain + "user_validation",
            guestLoginURL = domain + "guest",
            drawerURL = domain + "drawer",
            chatRegistrationURL = domain + "fcm_reg",
            Adslisturl = domain + "ads_list",
            contact_list_favouriteURL = domain+"contact_list&list_type=10",
            contact_list_scannedURL = domain+"contact_list&list_type=20",
            delegate_note_listURL = domain+"delegate_note_list",
            eventDetailsURL = domain + "event_details",
            programScheduleURL = domain + "program_schedule",
            session_scheduleURL = domain + "session_schedule",
            seminar_query_statusURL = domain+"seminar_query_status",
            session_queryURL = domain+"session_query",
            session_ratingURL = domain+"session_rating",
            survey_statusURL = domain+"survey_status",
            survey_questionURL = domain+"survey_question",
            survey_answerURL = domain+"survey_answer",
            delegateProfileURL = domain + "delegate_profile",
            profileURL = domain + "profile",
            delegate_noteURL = domain+"delegate_note",
            delegate_note_detURL = domain+"delegate_note_det",
            delegateListURL = domain+"delegate_list",
            speaker_listURL = domain+"speakers_list&pagesize=100&st_with=&search=",
            add_favouriteURL = domain + "add_favourite",
            add_scannedURL = domain + "add_scanned",
            categoryListURL = domain + "category_list",
            sessioncategoryListURL = domain + "session_category",
            exhibitorcategoryListURL = domain + "exhibitor_category",
            exhibitor_listURL = domain + "exhibitor_list",
            exhibitor_detURL = domain + "exhibitor_det",
            profileEditURL = domain + "edit_profile",
            LogoutURL = domain + "logout",
            NewAppointPendingcancelURL = domain + "b2b_cancel",
            NewAppointacceptURL = domain + "b2b_accept",
            NewAppointAddURL = domain + "add_b2b",
            NewAppointPendingURL = domain + "b2b_send_list",
            NewAppointAcceptedURL = domain + "b2b_my_meetings",
            NewAppointReceivedURL = domain + "b2b_received_list",
            NewAppointCancelledURL = domain + "b2b_cancelled_list",
            NotificationListURL = domain + "notification_list",
            NotificationMarkreadURL = domain + "notification_status",
            sendNotificationURL = domain + "send_chat",
            seminarFavourite = domain + "seminar_favorite",
            countPPT = domain + "ppt_count",
            b2blist = domain + "my_meetings",
            saveTodo = domain + "add_appointment",
            editTodo = domain + "edit_appointment",
            deleteTodo = domain + "delete_appointment",
            AppointcancelURL = domain + "b2b_cancel",
            AppointacceptURL = domain + "b2b_accept",
            AdscountURL = domain + "ad_count";


    //Global Fav, Scan, Speaker etc ...

    public static String  sessionID="", exhibitorID="", exhibitorLogo="", exhibitorPic="", mainSessionID="",
    sessionName="", sessionTime="", sessionDate="", contactType="fav", delegateID = "";

    public  static String getAppHometitle() { return appHometitle; }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        GlobalStuffs.title = title;
    }

    public static String getUrlweb() {
        return urlweb;
    }

    public static void setUrlweb(String urlweb) {
        GlobalStuffs.urlweb = urlweb;
    }

    public static Boolean getAdsavailable() {
        return adsavailable;
    }

    //Preference name getters

    public static String getPrefName() { return PrefName; }

    /**
     * These getters return key names, not stored values; reading a value still needs the
     * preferences themselves.
     */
    public static String getPrefDelegateID() {
        return PrefDelegateID;
    }

    public static String getPrefToken() {
        return PrefToken;
    }

    public static String getPrefBadge() {
        return PrefBadge;
    }

    public static String getPrefguest() { return Prefguest; }

    public static String getPrefDPImage() {
        return PrefDPImage;
    }

    public static String getPrefadpos() {
        return Prefadpos;
    }

    public static String getPrefadimage() { return Prefadimage; }

    public static String getPrefadweb() {
        return Prefadweb;
    }

    //Min and Max dates

    public static Calendar getMinDate() {
        Calendar minDate = Calendar.getInstance();
        // Calendar.getInstance starts from the current moment and set replaces only year, month
        // and day, so the time of day of the call stays in the result. The month argument counts
        // from zero. A new Calendar is built on each call, so callers may change it freely.
        minDate.set(2018,04,22);

        return minDate;
    }

    public static Calendar getMaxDate() {
        Calendar maxDate = Calendar.getInstance();
        // Built the same way as getMinDate with a later day, so it also carries the current time
        // of day.
        maxDate.set(2018,04,26);

        return maxDate;
    }

    //Maplatlong getters

    public static String getEventLattitude() {
        return eventLattitude;
    }

    public static String getEventLongitude() {
        return eventLongitude;
    }

    public static String getEventPlacename() {
        return eventPlacename;
    }

    //Schedule names and dates

    public static String getDay_1() {
        return day_1;
    }

    public static String getDay11() { return day11; }

    public static String getDay1() { return day1; }

    public static String getDay2() { return day2; }

    public static String getDay3() {
        return day3;
    }

    public static String getDay4() {
        return day4;
    }

    public static String getDay5() {
        return day5;
    }

    // URl getters starts here

    public static String getSettingsurl() { return settingsurl; }

    public static String getBlock_chaturl() {
        return block_chaturl;
    }

    public static String getBlock_appointmenturl() {
        return block_appointmenturl;
    }

    public static String getGalleryurl() {
        return galleryurl;
    }


    public static String getFeedbackurl() {
        return feedbackurl;
    }

    public static String getPlaceinteresturl() {
        return placeinteresturl;
    }

    public static String getVenueurl() {
        return venueurl;
    }

    public static String getBoothurl() {
        return boothurl;
    }

    public static String getFaqurl() {
        return faqurl;
    }

    public static String getDomain0() {
        return domain0;
    }


    public static void setDomain0(String domain0) {
        // Replaces only the base address; domain and every URL field were concatenated from the
        // old value at class initialization, so they keep pointing there.
        GlobalStuffs.domain0 = domain0;
    }

    public static String getAdscountURL() {
        return AdscountURL;
    }

    public static String getAppointcancelURL() { return AppointcancelURL;}

    public static String getAppointacceptURL() { return AppointacceptURL;}

    public static String getEditTodo() { return editTodo; }

    public static String getDeleteTodo() { return deleteTodo; }

    public static String getSaveTodo() {
        return saveTodo;
    }

    public static String getB2blist() {
        return b2blist;
    }

    public static String getCountPPT() {
        return countPPT;
    }

    public static String getSeminarFavourite() {
        return seminarFavourite;
    }

    public static String getLoginURL() { return loginURL; }

    public static String getValidationURL() { return validationURL; }


    public static void setValidationURL(String validationURL) {
        GlobalStuffs.validationURL = validationURL;
    }

    public static String getProfilePic() {
        return profilePic;
    }


    public static void setProfilePic(String profilePic) {
        GlobalStuffs.profilePic = profilePic;
    }


    public static String getGuestLoginURL() { return guestLoginURL; }

    public static String getDrawerURL() { return drawerURL; }

    public static String getSurvey_statusURL() { return survey_statusURL; }

    public static String getSurvey_questionURL() {
        return survey_questionURL;
    }

    public static String getSurvey_answerURL() {
        return survey_answerURL;
    }

    public static String getContact_list_favouriteURL() { return contact_list_favouriteURL; }

    public static String getContact_list_scannedURL() { return contact_list_scannedURL; }

    public static String getDelegate_note_listURL() { return delegate_note_listURL; }

    public static String getEventDetailsURL() {
        return eventDetailsURL;
    }

    public static String getProgramScheduleURL() {
        return programScheduleURL;
    }

    public static String getSession_scheduleURL() { return session_scheduleURL; }

    public static String getSeminar_query_statusURL() { return seminar_query_statusURL; }

    public static String getSession_queryURL() { return session_queryURL; }

    public static String getSession_ratingURL() { return session_ratingURL; }

    public static String getDelegate_noteURL() {
        return delegate_noteURL;
    }

    public static String getDelegate_note_detURL() {
        return delegate_note_detURL;
    }

    public static String getDelegateProfileURL() { return delegateProfileURL; }

    public static String getProfileURL() {
        return profileURL;
    }

    public static void setProfileURL(String profileURL) {
        GlobalStuffs.profileURL = profileURL;
    }

    public static String getAdd_favouriteURL() {
        return add_favouriteURL;
    }

    public static String getAdd_scannedURL() {
        return add_scannedURL;
    }

    public static String getDelegateListURL() {
        return delegateListURL;
    }

    public static String getSpeaker_listURL() {
        return speaker_listURL;
    }

    public static String getCategoryListURL() {
        return categoryListURL;
    }

    public static String getSessioncategoryListURL() {
        return sessioncategoryListURL;
    }

    public static String getExhibitorcategoryListURL() {
        return exhibitorcategoryListURL;
    }

    public static String getExhibitor_listURL() {
        return exhibitor_listURL;
    }

    public static String getExhibitor_detURL() {
        return exhibitor_detURL;
    }

    public static String getNewAppointPendingcancelURL() {
        return NewAppointPendingcancelURL;
    }

    public static String getNewAppointacceptURL() {
        return NewAppointacceptURL;
    }

    public static String getNewAppointAddURL() {
        return NewAppointAddURL;
    }

    public static String getNewAppointPendingURL() {
        return NewAppointPendingURL;
    }

    public static String getNewAppointAcceptedURL() {
        return NewAppointAcceptedURL;
    }

    public static String getNewAppointReceivedURL() { return NewAppointReceivedURL; }

    public static String getNewAppointCancelledURL() { return NewAppointCancelledURL; }

    public static String getNotificationListURL() {
        return NotificationListURL;
    }

    public static String getNotificationMarkreadURL() {
        return NotificationMarkreadURL;
    }


    public static String getSendNotificationURL() {
        return sendNotificationURL;
    }

    public static String getChatRegistrationURL( ) { return chatRegistrationURL; }

    public static String getProfileEditURL() {
        return profileEditURL;
    }


    public static String getAdslisturl()  {
        return Adslisturl; }

    public static String getLogoutURL() {
        return LogoutURL;
    }

    public void GuestAlert(final Activity activity){
        // OK opens LoginActivity on top of the current screen without finishing it, and Cancel
        // only dismisses the dialog. The dialog attaches to the given activity, so call this while
        // that activity is showing.
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(activity);
        alertDialog.setTitle("Guest Alert");
        alertDialog.setMessage("You should Login to Access this Feature");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent=new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public void InvalidToken(final Activity activity){
        // Only opens the login screen; it neither clears stored values nor finishes the calling
        // activity, which stays on the back stack below the login screen.
        Intent intent=new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    public String time24to12hr(String time24){
        // Starts empty, so an unparseable input logs its stack trace and returns the empty string
        // rather than null.
        String time12="";
        try {
            //Get Only Time
            final SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss");
            // H accepts an hour with or without a leading zero, so both 9:05:00 and 14:05:00
            // parse.
            final Date dateObj = sdf.parse(time24);

            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
            // hh pads the hour to two digits and a adds the marker, so 14:05:00 becomes 02:05 PM;
            // the marker text follows the default locale.
            time12=sdf1.format(dateObj);

        } catch (final ParseException e) {
            e.printStackTrace();

        }
        return time12;
    }
    public String dateFormat(String date){
        String returningDate="";
        try {
            final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            // Reads year-month-day text; a failed parse prints the stack trace and leaves
            // returningDate empty.
            final Date dt1 = format1.parse(date);
            final SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yy");
            // Writes a two-digit day, the short month name and a two-digit year separated by
            // spaces; the month name follows the default locale.
            returningDate = format2.format(dt1);

        }catch (final ParseException e) {
            e.printStackTrace();
        }

        return returningDate;
    }

    public boolean isNetworkConnected(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True whenever the system reports an active network, even one that cannot reach the
        // internet; isInternetAvailable is the check that tries a lookup.
        return cm.getActiveNetworkInfo() != null;
    }

    public boolean isInternetAvailable() {
        try {
            // Resolves a host name; a URL with a scheme never resolves
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            // An InetAddress never equals a String, so this returns true whenever the lookup
            // succeeds. An unknown host or any other exception gives false. Called on the main
            // thread, Android throws NetworkOnMainThreadException, which is caught here as false.
            return !ipAddr.equals(""); }
        catch (Exception e) {
            return false;
        }

    }

    //Intent Calls

    public void CallPhone(Activity activity, String number){
        try{
            // ACTION_DIAL only opens the dialer with the number filled in and needs no call
            // permission; the catch shows a toast if a SecurityException is thrown anyway.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (SecurityException e) {
            Toast.makeText(activity, "Allow PHONE Permission", Toast.LENGTH_SHORT).show();
            Log.d("SecurityException", "SecurityException>>" + e);
        }

    }

    public void sendEmail(Activity activity, String recipient) {
        Log.i("Send email", "");

        Intent intentSend = new Intent(Intent.ACTION_SEND);

        intentSend.setData(Uri.parse("mailto:"));
        intentSend.setType("text/plain");
        // EXTRA_EMAIL takes an array, so the single recipient is wrapped; the chooser lists the
        // apps that accept the intent, and when none exist the toast explains it.
        intentSend.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });

        try {
            activity.startActivity(Intent.createChooser(intentSend, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void OpenBrowser(final Activity activity, String url){

        String url0 = url.substring(0, Math.min(url.length(), 7));

        if (!url0.contentEquals("http://") && !url0.contentEquals("https:/")){
            url = "http://" + url;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        activity.startActivity(browserIntent);

    }


    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure and the height is left unchanged.
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view passed in, and measured with no size
            // limit, so rows report their natural height whatever the list's width.
            View view = listAdapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three rows of 100 with a divider of 2 give
        // 300 + 2*2 = 304. With no rows, Math.max keeps the divider term at zero, so the height
        // becomes 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void setRecyclerViewHeightBasedOnChildren(int listingtype, RecyclerView recyclerView) {
        RecyclerView.Adapter mAdapter = recyclerView.getAdapter();
        if (mAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // Creates a new holder of the item's view type for every item and measures its view
            // without binding data to it.
            RecyclerView.ViewHolder holder = mAdapter.onCreateViewHolder(recyclerView, mAdapter.getItemViewType(i));
            holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += holder.itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Unlike the ListView version, no divider or decoration space is added, so the height is
        // the plain sum of item heights; an empty adapter gives 0.
        params.height = totalHeight;
        recyclerView.setLayoutParams(params);
        recyclerView.requestLayout();
    }

    public static AppointModel getAppointModel() {
        return AppointModel;
    }

    public static void setAppointModel(AppointModel appointModel) {
        // Replaces the shared model for every later reader; code still holding the old object
        // keeps editing that one.
        AppointModel = appointModel;
    }

    public static String getContactType() {
        // Starts as fav; any other value comes only from setContactType.
        return contactType;
    }

    public static void setContactType(String contactType) {
        GlobalStuffs.contactType = contactType;
    }

    public static String getDelegateID() {
        // The session, exhibitor and delegate values are shared by all code and start as empty
        // strings, so a read before any setter gets an empty string, not null.
        return delegateID;
    }

    public static void setDelegateID(String delegateID) {
        GlobalStuffs.delegateID = delegateID;
    }

    public static String getSessionID() {
        return sessionID;
    }

    public static void setSessionID(String sessionID) {
        GlobalStuffs.sessionID = sessionID;
    }

    public static String getSessionName() {
        return sessionName;
    }

    public static void setSessionName(String sessionName) {
        GlobalStuffs.sessionName = sessionName;
    }

    public static String getSessionTime() {
        return sessionTime;
    }

    public static void setSessionTime(String sessionTime) {
        GlobalStuffs.sessionTime = sessionTime;
    }

    public static String getSessionDate() {
        return sessionDate;
    }

    public static void setSessionDate(String sessionDate) {
        GlobalStuffs.sessionDate = sessionDate;
    }

    public static String getMainSessionID() {
        return mainSessionID;
    }

    public static void setMainSessionID(String mainSessionID) {
        GlobalStuffs.mainSessionID = mainSessionID;
    }

    public static String getExhibitorID() {
        return exhibitorID;
    }

    public static void setExhibitorID(String exhibitorID) {
        GlobalStuffs.exhibitorID = exhibitorID;
    }

    public static String getExhibitorLogo() {
        return exhibitorLogo;
    }

    public static void setExhibitorLogo(String exhibitorLogo) {
        GlobalStuffs.exhibitorLogo = exhibitorLogo;
    }

    public static String getExhibitorPic() {
        return exhibitorPic;
    }

    public static void setExhibitorPic(String exhibitorPic) {
        GlobalStuffs.exhibitorPic = exhibitorPic;
    }

    public static ArrayList<ProgramSession> getSubSessionList() {
        return SubSessionList;
    }

    public static void setSubSessionList(ArrayList<ProgramSession> subSessionList) {
        // Replaces the list reference; code that took the previous list from getSubSessionList
        // keeps the old one.
        SubSessionList = subSessionList;
    }

    public static ArrayList<Delegate> getSpeakerList() {
        return speakerList;
    }

    public void setSpeakerList(ArrayList<Delegate> speakerList) {
        // An instance method writing the static field, so setting the list needs a GlobalStuffs
        // object while reading it through the static getter does not.
        this.speakerList = speakerList;
    }

    /**
     * Static like the sub-session list, so the speakers set through any GlobalStuffs object are
     * read by the next screen.
     */
    public static ArrayList<Delegate> speakerList = new ArrayList<>();

    public void OpenUrl(final Activity activity, String url) {
        // Passes the url through unchanged, unlike OpenBrowser, so a value without a scheme is not
        // given one. With no app to handle the intent, startActivity throws
        // ActivityNotFoundException to the caller.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        activity.startActivity(browserIntent);
    }
}
