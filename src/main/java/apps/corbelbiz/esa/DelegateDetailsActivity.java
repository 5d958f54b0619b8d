/*
 * Loads one delegate's profile from the server and lets the user act on it: call, email, open the
 * website, chat, write notes, book an appointment, toggle a favourite and save the delegate to the
 * phone's contacts. onCreate binds the views and click handlers, then getJSON fetches the profile
 * for the delegate ID held by GlobalStuffs. It fills the views and the session list and sets the
 * fields delegateID, imglink, toIDfcm, block_chat and block_appointment. The chat, appointment and
 * enlarged-photo handlers read those fields, so until the response arrives they see the empty
 * defaults. addToContact builds a phone contact from the text currently shown, asking for contact
 * permissions first and resuming through onRequestPermissionsResult.
 */
package apps.corbelbiz.esa;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.adapter.DelegateSessionAdaptor;
import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.chat.ChatActivity;
import apps.corbelbiz.esa.model.AdsClass;
import apps.corbelbiz.esa.model.ProgramSession;
import apps.corbelbiz.esa.newAppoint.NewAppointment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegateDetailsActivity extends AppCompatActivity {
    /**
     * Filled from the profile response. addToContact and the appointment intent read their current
     * text back, so these views also hold the delegate's details for later actions.
     */
    TextView add,company,desig,mob,name,email,webAdd,companyDetails,tvproducts;
    Button chat,notes,b2b;
    ImageView favourite,addContact;
    NetworkImageView thumbNail,fullimage;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    TextView title;
    /**
     * Taken from the response's "chat" field. The chat button opens a chat only when this is
     * exactly "10", so the empty default keeps chat refused until the profile has loaded.
     */
    String block_chat="";
    /**
     * Sessions parsed from each profile's "session_list" and handed to the adapter in onCreate.
     * getJSON adds entries here and then calls notifyDataSetChanged so the list view redraws.
     */
    private ArrayList<ProgramSession> List = new ArrayList<ProgramSession>();
    private ListView listView;
    private DelegateSessionAdaptor adapter;
    ProgressDialog progressDialog;
    /**
     * Chat recipient ID from "fcm_user_id". While it is empty, the chat button reports the
     * delegate as not logged in instead of opening a chat.
     */
    String toIDfcm="";
    /**
     * Set from the response's "delegate_id" and passed to NewAppointment. It stays empty until the
     * profile loads, unlike globalStuffs.getDelegateID(), which the requests themselves use.
     */
    String delegateID="";
    LinearLayout sessionLiner,companyLiner;
    /**
     * Image loader for the thumbnail and the enlarged photo. The null checks before each use fetch
     * it again from AppController if the field is ever null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * imglink is the thumbnail URL from "img_link"; it also goes to NewAppointment, and the
     * enlarged view loads it with "small/" removed. block_appointment gates the b2b button the
     * same way block_chat gates chat.
     */
    String imglink="",block_appointment="";
    /**
     * Every view and handler is bound before getJSON runs, because the response handler writes
     * straight into these views and expects them to be set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_details);
        ImageView ivBack=(ImageView)findViewById(R.id.ivleftIcon);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        globalStuffs =new GlobalStuffs();
        // With no network, Error_activity is started, but onCreate still goes on. This activity
        // builds its views and sends the profile request underneath that screen.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        }
        else
        {
            Intent intent=new Intent(DelegateDetailsActivity.this, Error_activity.class);
            startActivity(intent);
        }
        // The token and the signed-in user's delegate ID are read from these preferences, under
        // the keys from getPrefToken and getPrefDelegateID, by the requests and by the chat check.
        pref=getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        title = (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText("Delegate Details");

        ImageView scandetails=(ImageView)findViewById(R.id.imageView7);
        scandetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Badge=new Intent(DelegateDetailsActivity.this,UserBadge.class);
                startActivity(Badge);
            }
        });
        Button btscan = (Button) this.findViewById(R.id.btScan);
        btscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanner=new Intent(DelegateDetailsActivity.this,CaptureActivity.class);
                startActivity(scanner);
            }
        });

        fullimage=(NetworkImageView)findViewById(R.id.fullimage);
        name=(TextView)findViewById(R.id.tvName);
        desig=(TextView)findViewById(R.id.tvDesignation);
        company=(TextView)findViewById(R.id.tvCompany);
        mob=(TextView)findViewById(R.id.tvMob);
        companyDetails=(TextView)findViewById(R.id.tvCompanyDetails);
        mob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text means the profile has not loaded or sent no number, so the tap does
                // nothing. The email and website handlers below follow the same rule.
                if (!mob.getText().toString().contentEquals(""))
                {
                    globalStuffs.CallPhone(DelegateDetailsActivity.this,mob.getText().toString());
                }
            }
        });
        email=(TextView)findViewById(R.id.tvEmail);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!email.getText().toString().contentEquals(""))
                {
                    globalStuffs.sendEmail(DelegateDetailsActivity.this,email.getText().toString());
                }
            }
        });
        add=(TextView)findViewById(R.id.tvAddress);
        webAdd=(TextView)findViewById(R.id.tvWebsite);
        webAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!webAdd.getText().toString().contentEquals(""))
                {
                    globalStuffs.OpenBrowser(DelegateDetailsActivity.this,webAdd.getText().toString());
                }
            }
        });
        chat=(Button)findViewById(R.id.btChat);
        notes=(Button)findViewById(R.id.btNotes);
        b2b=(Button)findViewById(R.id.btb2b);
        sessionLiner =(LinearLayout)findViewById(R.id.llSessionList);
        companyLiner =(LinearLayout)findViewById(R.id.llAboutcompany);
        favourite=(ImageView)findViewById(R.id.ivFavorite);
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the delegate ID from GlobalStuffs rather than delegateID, so the toggle can
                // be sent even before the profile response has arrived.
                addFavourute(globalStuffs.getDelegateID());
            }
        });
        addContact=(ImageView)findViewById(R.id.ivAddToContacts);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToContact();
            }
        });
        tvproducts =(TextView) findViewById(R.id.tvpdtdetails);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: self-chat first (the stored own ID equals the viewed
                // ID), then a missing recipient, then the flag. For example, toIDfcm set and
                // block_chat "10" opens ChatActivity, with toID and touserid both set to toIDfcm.
                if(pref.getString(globalStuffs.getPrefDelegateID(),"").equals(globalStuffs.getDelegateID())){
                    Toast.makeText(DelegateDetailsActivity.this, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
                }
                else if(toIDfcm.equals("")){
                    Toast.makeText(DelegateDetailsActivity.this, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
                }
                else if(block_chat.contentEquals("10")) {
                    Log.d("toIdfcm", toIDfcm);
                    Intent intent = new Intent(DelegateDetailsActivity.this, ChatActivity.class);
                    intent.putExtra("chattype", "single");
                    intent.putExtra("toID", toIDfcm);
                    intent.putExtra("tousername", name.getText().toString());
                    intent.putExtra("touserid", toIDfcm);
                    startActivity(intent);
                }else {
                    Toast.makeText(DelegateDetailsActivity.this, "Chat Blocked", Toast.LENGTH_SHORT).show();
                }
            }

        });

        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DelegateDetailsActivity.this,DelegateNotesActivity.class);
                startActivity(intent);
            }
        });

        b2b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact value "10" opens NewAppointment. Any other value, including the
                // empty default before loading, shows the blocked message. The extras are copied
                // from the views as they stand at tap time.
                if (block_appointment.contentEquals("10")) {
                    Intent intent = new Intent(DelegateDetailsActivity.this, NewAppointment.class);
                    intent.putExtra("delegid", delegateID);
                    intent.putExtra("badge", name.getText().toString());
                    intent.putExtra("comp",company.getText().toString());
                    intent.putExtra("design", desig.getText().toString());
                    intent.putExtra("img", imglink);
                    startActivityForResult(intent, 100);
                }
                else {
                    Toast.makeText(DelegateDetailsActivity.this, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
                }
            }
        });

        thumbNail = (NetworkImageView)findViewById(R.id.ivDP);
        thumbNail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("thumbnail","clicked");
                if (imageLoader == null)
                    imageLoader = AppController.getInstance().getImageLoader();
                // If you are using NetworkImageView
                fullimage.setVisibility(View.VISIBLE);
                // The second setImageUrl replaces the first, so the enlarged view ends up on the
                // URL without "small/". For example, ".../small/a.jpg" becomes ".../a.jpg".
                fullimage.setImageUrl(imglink, imageLoader);
                fullimage.setImageUrl(imglink.replace("small/",""), imageLoader);
            }
        });
        fullimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("fullimage","clicked");
                // Tapping the enlarged photo hides it again. onBackPressed does the same when it
                // is showing.
                fullimage.setVisibility(View.GONE);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // The adapter is attached to the empty list before the request is sent, so the response
        // only has to add rows and notify.
        adapter = new DelegateSessionAdaptor(this, List);
        listView = (ListView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);
         getJSON();
        // The ad banner is set up only when GlobalStuffs reports that ads are available. Otherwise
        // the ad view keeps its layout visibility.
        if(GlobalStuffs.getAdsavailable() == true) {
            setAds();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the enlarged photo. Only when it is hidden does back finish the
        // activity.
        if(fullimage.getVisibility() == View.VISIBLE){
            fullimage.setVisibility(View.GONE);
        }
        else {
            finish();
        }
    }

    public void getJSON() {

        progressDialog.setMessage("Loading...");
        // Parameters are appended with "&", so the base URL from GlobalStuffs is expected to
        // already carry a query string. The signed-in token is read from preferences, with "" if
        // none is stored.
        final String  url = globalStuffs.getDelegateProfileURL()+"&token="+pref.getString(globalStuffs.getPrefToken(),"")+"&delegate_id="+globalStuffs.getDelegateID();
        // Logged without the token
        final String logUrl = globalStuffs.getDelegateProfileURL()+"&delegate_id="+globalStuffs.getDelegateID();

        progressDialog.show();
        JsonObjectRequest eventrequest = new JsonObjectRequest(url, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("cat", "urlprDet" +logUrl +"  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {
                    // A false status shows the server's "msg". Any missing key throws
                    // JSONException, which the catch below shows as a toast. Views set before the
                    // failing key keep their new values, and the dialog is hidden.
                    if (response.getBoolean("status") == true) {
                        {
                            JSONArray info = response.getJSONArray("info");
                            // Each element of "info" overwrites the same views and fields, so with
                            // several elements the last one wins. Their sessions, however, all
                            // accumulate in List.
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject cn = info.getJSONObject(i);
                                delegateID =cn.getString("delegate_id");
                                name.setText(cn.getString("badge"));
                                desig.setText(cn.getString("designation"));
                                company.setText(cn.getString("company"));
                                mob.setText(cn.getString("mobile"));
                                email.setText(cn.getString("email"));

                                // The key is read exactly as spelled. An empty description hides
                                // the about-company block with INVISIBLE, which still keeps its
                                // space in the layout.
                                if (!cn.getString("comany_description").contentEquals("")){
                                    companyDetails.setText(cn.getString("comany_description"));
                                }
                                else {
                                    companyLiner.setVisibility(View.INVISIBLE);
                                }

                                tvproducts.setText(cn.getString("product"));

                                add.setText(cn.getString("state") + " " + cn.getString("country"));
                                // "10" shows the selected star; any other value shows the
                                // unselected one. addFavourute applies the same rule to its own
                                // reply.
                                if (cn.getString("favourite").contentEquals("10")){
                                    favourite.setImageResource(R.mipmap.star_selected);
                                }
                                else
                                {
                                    favourite.setImageResource(R.mipmap.star_unselected);
                                }

                                webAdd.setText(cn.getString("website"));
                                if (imageLoader == null)
                                    imageLoader = AppController.getInstance().getImageLoader();
                                imglink = cn.getString("img_link");
                                // If you are using NetworkImageView
                                thumbNail.setImageUrl(imglink, imageLoader);
                                // These three fields unlock chat and appointments for the handlers
                                // set in onCreate. They are assigned after the views above, so a
                                // JSONException earlier leaves them at their defaults.
                                toIDfcm=cn.getString("fcm_user_id");
                                block_chat=cn.getString("chat");
                                block_appointment = cn.getString("appointment");
                                JSONArray sessions = cn.getJSONArray("session_list");
                                // An empty session list hides the session section with INVISIBLE.
                                // Otherwise each entry becomes a ProgramSession with its IDs,
                                // topics, date and times.
                                if (sessions.length() > 0) {
                                    for (int j = 0; j < sessions.length(); j++) {
                                        ProgramSession ld = new ProgramSession();
                                        JSONObject c = sessions.getJSONObject(j);
                                        ld.setMainSessioniD(c.getString("id"));
                                        ld.setMainSession(c.getString("main_topic"));
                                        ld.setName(c.getString("topic"));
                                        ld.setDate(c.getString("date"));
                                        ld.setStart_time(c.getString("start_time"));
                                        ld.setEnd_time(c.getString("end_time"));
                                        List.add(ld);
                                    }
                                }
                                else {
                                    sessionLiner.setVisibility(View.INVISIBLE);
                                }

                            }
                            // notifying list adapter about data changes
                            // so that it renders the list view with updated data
                            adapter.notifyDataSetChanged();
                            // This runs after notifyDataSetChanged, so the height is worked out
                            // from the rows just added.
                            globalStuffs.setListViewHeightBasedOnChildren(listView);
                            progressDialog.hide();
                        }
                    } else {
                        progressDialog.hide();
                        Toast.makeText(DelegateDetailsActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                    progressDialog.hide();
                    Toast.makeText(DelegateDetailsActivity.this, ""+e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts land here. The dialog is hidden and the error text
                // is shown, while the views keep their layout defaults.
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
               progressDialog.hide();
                Toast.makeText(DelegateDetailsActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // The request times out after 2000 ms, with Volley's default number of retries (none).
        eventrequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(eventrequest);
    }

    /**
     * Sends the favourite request for the given delegate ID with the stored token. The star is set
     * from the reply's "favourite" value, not flipped locally, so the icon follows the server. On
     * a network error or a JSONException, only a log entry is written and the star stays as it
     * was.
     */
    public void addFavourute(final String delegate) {
        final String  url = globalStuffs.getAdd_favouriteURL()+"&token="+pref.getString(globalStuffs.getPrefToken(),"")+"&delegate_id="+delegate;
        // Logged without the token
        final String logUrl = globalStuffs.getAdd_favouriteURL()+"&delegate_id="+delegate;
        Log.d("cat","urlLogin" +logUrl);
        JsonObjectRequest eventrequest = new JsonObjectRequest(url, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("cat", "url" +logUrl +"  urlLogin response>>>>>>>>>>>>" + response.toString());
                try {
                    if (response.getBoolean("status") == true){
                        // On success the server's message is shown, then the star is redrawn from
                        // the returned state.
                        Toast.makeText(DelegateDetailsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (response.getString("favourite").contentEquals("10")){
                            favourite.setImageResource(R.mipmap.star_selected);
                        }
                        else
                        {
                            favourite.setImageResource(R.mipmap.star_unselected);
                        }
                    }
                    else {
                        Toast.makeText(DelegateDetailsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });
        // A 1000 ms timeout and no retry: the request toggles, so it must not be sent twice.
        eventrequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(eventrequest);
    }

    /**
     * Saves the shown delegate as a new phone contact through one ContentProvider batch. The
     * fields come from the current view text, so before the profile loads the views hold only
     * their layout defaults.
     */
    public void addToContact() {

        // requestPermissions only asks and returns at once. A missing permission is asked for and
        // the save stops here; onRequestPermissionsResult runs it again once the user grants it.
        if (ContextCompat.checkSelfPermission(DelegateDetailsActivity.this, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 5 asks for read access and code 2 for write access. A full first save
            // runs like this: tap, read asked, granted, rerun, write asked, granted, rerun, save.
            // A denial ends the chain with no message.
            ActivityCompat.requestPermissions(DelegateDetailsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
            return;
        }

        if (ContextCompat.checkSelfPermission(DelegateDetailsActivity.this, android.Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DelegateDetailsActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, 2);
            return;
        }

        // The raw contact insert must stay at index 0. Every data row below uses back reference 0
        // to attach its RAW_CONTACT_ID to the ID that insert produces.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        // Null account type and name create the raw contact without a sync account.
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (name.getText()  != null){
            // The display name row, linked to the raw contact created at index 0.
            operationList.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            name.getText().toString()).build());
        }

        if (mob.getText()  != null){
            // The shown number is stored twice, once with TYPE_MOBILE here and once with TYPE_HOME
            // in the next block.
            operationList.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                            mob.getText().toString())
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        if (mob.getText()  != null){
            operationList.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                            mob.getText().toString())
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());
        }

        if (email.getText()  != null){
            // The email is stored with the work type.
            operationList.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS,
                            email.getText().toString())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // The organization row needs both company and designation to be non-empty. For example, a
        // company with an empty designation adds no organization row at all, and the company is
        // not saved.
        if ( (!company.getText().toString().contentEquals("")) && (!desig.getText().toString().contentEquals("")) ){
            operationList.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                            company.getText().toString())
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                            desig.getText().toString())
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        try {
            // All queued operations go to the contacts provider in one applyBatch call. Any
            // exception is printed and shown as a toast instead of the success message.
            DelegateDetailsActivity.this.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, operationList);
            Toast.makeText(DelegateDetailsActivity.this,"Contact added to phone succesfully",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(DelegateDetailsActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for a single permission, so only grantResults[0] is checked. An empty
        // result array, as on a cancelled dialog, does not resume the save.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 5 and 2 are addToContact's requests: once granted, the save goes on.
        if ((requestCode == 5 || requestCode == 2) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addToContact();
        }
    }

    @Override
    protected void onResume() {
        // The network check runs again each time the activity returns to the foreground. If
        // offline, Error_activity is started again over this screen.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        }
        else
        {
            Intent intent=new Intent(DelegateDetailsActivity.this, Error_activity.class);
            startActivity(intent);
        }
        super.onResume();
    }
    /**
     * Fetches the ad for the "delegates_prof" placement. The image is shown only for a URL that is
     * non-null, non-empty and not the literal "null". The click listener is attached even when no
     * image is shown. With a null ad, only a log line is written.
     */
    private void setAds() {
        final NetworkImageView ad_ui = (NetworkImageView)findViewById(R.id.ivAd);
        final AdsClass ads = AppController.getInstance().getAds("delegates_prof",this);

        if(ads==null){
            Log.e("ads null"," null");
        }
        else {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            final String img_url = ads.getImagelink();
            final String web_link = ads.getWeblink();
            Log.e(" ad=" + img_url, web_link);
            // Only in this case is the ad view made visible; otherwise its visibility stays as set
            // in the layout.
            if ((img_url != null)&&(!img_url.contentEquals(""))&&(!img_url.contentEquals("null"))) {
                ad_ui.setImageUrl(img_url, imageLoader);
                ad_ui.setVisibility(View.VISIBLE);
            }
            ad_ui.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // An empty link does nothing. Any exception thrown while opening the link
                        // is caught and logged, so a tap on the ad cannot crash the activity.
                        if ((web_link.equals("")) || (web_link == null)) {
                        } else {
                            GlobalStuffs globalStuffs = new GlobalStuffs();
                            // Opens ads.getWeblink() rather than the captured web_link. Both are
                            // read from the same ads object.
                            globalStuffs.OpenUrl(DelegateDetailsActivity.this, ads.getWeblink());
                        }

                    }
                    catch(Exception e)
                    {   Log.e("exception hm ads",e.toString());

                    }
                }
            });
        }}
}
