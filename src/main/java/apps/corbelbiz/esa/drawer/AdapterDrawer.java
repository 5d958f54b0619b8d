/*
 * Binds a list of drawer entries to rows showing a title and a value, and turns a tap on a row
 * into an action chosen by matching the entry's title string. getView refreshes the shared fields
 * pref, guest, globalStuffs and pDialog on every bind, and the click handlers and the two network
 * methods read them later. Logout and getSurveyStatus therefore work only after at least one row
 * has been bound. Both send a token-bearing request through the app's Volley queue and act on the
 * "status" and "msg" keys of the JSON reply. Most entries are refused for guests with an alert,
 * but FAQs, weather, gallery, logout and the "qqqq" exit prompt are open to everyone.
 */
package apps.corbelbiz.esa.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.ActivityWeb;
import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.LoginActivity;
import apps.corbelbiz.esa.MyContactsActivity;
import apps.corbelbiz.esa.ProfileditActivity;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.SavedNotesList;
import apps.corbelbiz.esa.Settings;
import apps.corbelbiz.esa.newAppoint.Appointment;
import apps.corbelbiz.esa.notifications.NotificationList;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are identified only by list position, so getItemId returns the index, and the list passed
 * in must stay non-null for getCount.
 */
public class AdapterDrawer extends BaseAdapter {

    GlobalStuffs globalStuffs;
    private static final String TAG = "AdapterDrawer";
    /**
     * Opened from the application context in getView; Logout and getSurveyStatus read the stored
     * token from it.
     */
    SharedPreferences pref;
    private Activity activity;
    /**
     * Set on each bind from the stored guest flag, which defaults to false, so a missing key
     * counts as a signed-in user; the comparisons with false unbox it.
     */
    Boolean guest;
    private LayoutInflater inflater;
    /**
     * Replaced with a new dialog on every getView call; getSurveyStatus shows whichever dialog the
     * last bind created.
     */
    private ProgressDialog pDialog;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * bind.
     */
    private List<ItemsOfDrawer> Items;
    /**
     * Public so the hosting activity can match this request code in its permission result
     * callback.
     */
    public static final int CHAT_STORAGE_PERMISSION_CODE = 105;


    public AdapterDrawer(Activity activity, List<ItemsOfDrawer> ListItems) {
        this.activity = activity;
        this.Items = ListItems;
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public Object getItem(int location) {
        return Items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Captured by the click listener below, so a recycled row always acts on the entry it was
        // last bound to.
        final ItemsOfDrawer dataModel = Items.get(position);
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycles the row view when one is passed in. Inflating with a null root means the
        // layout_ attributes on item_drawer's root are not applied against the list.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_drawer, null);

        TextView drawerText = (TextView) convertView.findViewById(R.id.drawerListText);
        final TextView drawerValue = (TextView) convertView.findViewById(R.id.drawerListValue);
        // A new dialog, helper and preference read on each bind keep these fields current even
        // after the sign-in state changes between binds.
        pDialog = new ProgressDialog(convertView.getContext());
        globalStuffs = new GlobalStuffs();
        pref = convertView.getContext().getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        guest = pref.getBoolean(globalStuffs.getPrefguest(), false);
        final ItemsOfDrawer m = Items.get(position);
        drawerText.setText(m.title);
        drawerValue.setText(m.getValue());

        // A listener is set on each bind and replaces the one left on a recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Titles must match these strings exactly, case included ("weather" is lowercase);
                // a title with no case does nothing when tapped.
                switch (dataModel.title) {
                    case "App FAQs":
                        globalStuffs.setTitle("App FAQs");
                        // The FAQ address is appended to an embedded document-viewer address, so
                        // ActivityWeb shows the file inside a web page instead of downloading it.
                        globalStuffs.setUrlweb("http://docs.google.com/gview?embedded=true&url=" + globalStuffs.getFaqurl());
                        Intent faq = new Intent(parent.getContext(), ActivityWeb.class);
                        parent.getContext().startActivity(faq);
                        break;

                    case "Logout":
                        Logout();
                        break;

                    case "weather":
                        // Asks which of two fixed locations to show. Each button sets the title
                        // and address on globalStuffs before starting ActivityWeb, and Cancel only
                        // closes the dialog.
                        AlertDialog.Builder builders = new AlertDialog.Builder(activity);
                        builders.setTitle("Weather Forecast");
                        builders.setCancelable(true);
                        builders.setNeutralButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builders.setPositiveButton("Kandy, Sri Lanka",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        globalStuffs.setTitle("Weather Forecast");
                                        globalStuffs.setUrlweb("https://www.accuweather.com/en/lk/kandy/307303/month/307303?monyr=11/01/2017");
                                        Intent weather = new Intent(parent.getContext(), ActivityWeb.class);
                                        parent.getContext().startActivity(weather);
                                    }
                                });
                        builders.setNegativeButton("Nuwara Ellya, Sri Lanka",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        globalStuffs.setUrlweb("https://www.accuweather.com/en/lk/nuwara-eliya/307308/month/307308?monyr=11/01/2017");
                                        globalStuffs.setTitle("Weather Forecast");
                                        Intent weather = new Intent(parent.getContext(), ActivityWeb.class);
                                        parent.getContext().startActivity(weather);
                                    }
                                });

                        AlertDialog alert11 = builders.create();
                        alert11.show();
                        break;

                    case "Event Feedback":
                        // Guest check shared by the entries below: only when the stored flag is
                        // false does the action run; otherwise GuestAlert is shown on the
                        // activity.
                        if (guest == false) {
                            getSurveyStatus();
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;

                    case "Notifications":
                        if (guest == false) {
                            Intent intent = new Intent(parent.getContext(), NotificationList.class);
                            parent.getContext().startActivity(intent);
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;
                    case "My Profile":
                        if (guest == false) {
                            Intent intent2 = new Intent(parent.getContext(), ProfileditActivity.class);
                            parent.getContext().startActivity(intent2);
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;

                    case "Settings":
                        if (guest == false) {
                            Intent intent4 = new Intent(parent.getContext(), Settings.class);
                            parent.getContext().startActivity(intent4);
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;

                    case "Notes Added":
                        if (guest == false) {
                            Intent intent5 = new Intent(parent.getContext(), SavedNotesList.class);
                            parent.getContext().startActivity(intent5);
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;
                    case "My Appointments":
                        if (guest == false) {
                            Intent intent6 = new Intent(parent.getContext(), Appointment.class);
                            parent.getContext().startActivity(intent6);
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;
                    case "Chats":
                        if (guest == false) {
                            // The chat entry only asks for storage permission here; what opens
                            // next depends on how the activity handles the permission result.
                            OpenchatWindow();
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;

                    case "My Favourite Contacts":
                        if (guest == false) {
                            // The contact type must be set before the activity starts, because
                            // both contact entries open the same MyContactsActivity and differ
                            // only in "fav" versus "scan".
                            globalStuffs.setContactType("fav");
                            Intent intent7 = new Intent(parent.getContext(), MyContactsActivity.class);
                            parent.getContext().startActivity(intent7);
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;

                    case "My Scanned Contacts":
                        if (guest == false) {
                            globalStuffs.setContactType("scan");
                            Intent intent8 = new Intent(parent.getContext(), MyContactsActivity.class);
                            parent.getContext().startActivity(intent8);
                        } else {
                            globalStuffs.GuestAlert(activity);
                        }
                        break;

                    // Open to guests. The intent is built before the title and address are set,
                    // which is harmless because ActivityWeb receives no extras and only starts
                    // when startActivity runs.
                    case "Event Gallery":

                        Intent intent4 = new Intent(parent.getContext(), ActivityWeb.class);
                        globalStuffs.setTitle("Event Gallery");
                        globalStuffs.setUrlweb(globalStuffs.getGalleryurl());
                        parent.getContext().startActivity(intent4);
                        break;

                    // Exit prompt for entries titled "qqqq". YES brings up the home screen, then
                    // ends the process, and NO only closes the dialog.
                    case "qqqq":
                        AlertDialog.Builder clr = new AlertDialog.Builder(parent.getContext());
                        clr.setTitle("Exit App ?");
                        clr.setMessage("Are you sure you want to leave the application?");
                        clr.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                // Marks the home intent to start in a new task, so it does not
                                // join the app's own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                parent.getContext().startActivity(intent);
                                System.exit(0);
                            }
                        });
                        clr.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        clr.show();
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Not guest-checked, and it uses pref and globalStuffs, which are set in getView. The dialog
     * cannot be cancelled, so it stays up until one of the two listeners dismisses it.
     */
    public void Logout() {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        // Adds the stored token as a query parameter; with no token stored, an empty token is
        // sent.
        String urlEventsDetails = globalStuffs.getLogoutURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "");
        progressDialog.show();
        JsonObjectRequest jsonreq = new JsonObjectRequest(urlEventsDetails, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlprDet  urlprDe response>>>>>>>>>>>>" + response.toString());
                // The dialog is dismissed before parsing, so a missing "status" or "msg" key, which
                // throws JSONException, still leaves the screen usable.
                progressDialog.dismiss();
                try {
                    if (response.getBoolean("status")) {
                        // A true status clears every key in the app's preference file, token and
                        // guest flag included, and then opens LoginActivity.
                        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE).edit();
                        editor.clear();
                        editor.commit();
                        Intent in = new Intent(activity, LoginActivity.class);
                        activity.startActivity(in);
                    } else if (response.getString("msg").contentEquals("Invalid Token")) {
                        globalStuffs.InvalidToken(activity);
                        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE).edit();
                        editor.clear();
                        editor.commit();
                        Intent in = new Intent(activity, LoginActivity.class);
                        activity.startActivity(in);
                    } else {
                        // Any other failure message is shown as a toast, and the stored session is
                        // kept.
                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());

                // dismiss the progress dialog
                progressDialog.dismiss();
            }
        });
        // The timeout is 2000 ms with no retry: the logout is sent once, and when the server does
        // not answer, the error listener dismisses the dialog after about 2 s.
        jsonreq.setRetryPolicy(new
                DefaultRetryPolicy(2000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonreq);
    }

    /**
     * Reached only for non-guests from the "Chats" entry.
     */
    private void OpenchatWindow() {
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE");
        // The answer arrives asynchronously in the activity's onRequestPermissionsResult with code
        // 105, not in this adapter.
        ActivityCompat.requestPermissions(activity,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                CHAT_STORAGE_PERMISSION_CODE);
    }


    /**
     * Reached only for non-guests from "Event Feedback". It shows the progress dialog and checks
     * the survey status with the stored token before opening the feedback page.
     */
    public void getSurveyStatus() {
        // The dialog this request shows, kept here: a later bind replaces the field.
        final ProgressDialog pDialog = this.pDialog;
        pDialog.setMessage("Loading...");
        // Same token rule as Logout: the stored token is appended, or an empty one if none is
        // saved.
        String urlEventsDetails = globalStuffs.getSurvey_statusURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "");
        pDialog.show();
        JsonObjectRequest jsonreq = new JsonObjectRequest(urlEventsDetails, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlprDet  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        pDialog.hide();
                        globalStuffs.setTitle("Event Feedback");
                        // The feedback page address is the feedback URL with the raw token
                        // appended directly, with no parameter name added here.
                        globalStuffs.setUrlweb(globalStuffs.getFeedbackurl() + pref.getString(globalStuffs.getPrefToken(), ""));
                        Intent ia = new Intent(activity.getApplicationContext(), ActivityWeb.class);
                        // The activity starts from the application context, which is not an
                        // Activity, so the new-task flag is required for startActivity to succeed
                        // there.
                        ia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.getApplicationContext().startActivity(ia);
                    } else {

                        // The dialog is hidden rather than dismissed on every path, including the
                        // parse and network error paths below, so the spinner never stays up after
                        // a reply or an error.
                        pDialog.hide();
                        Toast.makeText(activity, response.getString("msg") + " ", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                    Log.d("pat", "erorr" + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();
            }
        });
        // A 2000 ms timeout and Volley's default number of retries (none), so about 2 s at most
        // before onErrorResponse runs.
        jsonreq.setRetryPolicy(new
                DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonreq);
    }
}
