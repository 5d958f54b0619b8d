/*
 * The list type read from GlobalStuffs decides both the toolbar title and which of two URLs
 * getJSON calls. It must therefore be set before the screen is created, and it is read again on
 * each call. getJSON appends the stored token, refills the shared List in place from the "info"
 * array and notifies the adapter, which was given that same list in onCreate. The connectivity
 * check runs in onCreate and again in every onResume, opening Error_activity when there is no
 * network. The contacts themselves are fetched only once per creation.
 */
package apps.corbelbiz.esa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.adapter.DelegateAdaptor;
import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.model.Delegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's favourite contacts or scanned contacts, as chosen by
 * GlobalStuffs.getContactType() ("fav" or "scan") before the screen is opened. A row opens the
 * delegate's details screen.
 */
public class MyContactsActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    /**
     * Handed to the adapter by reference, so it must be changed in place (clear, then add);
     * assigning a new list would leave the adapter showing the old rows.
     */
    ArrayList<Delegate> List = new ArrayList<>();
    private ListView listView;
    private DelegateAdaptor adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contacts);
        globalStuffs = new GlobalStuffs();
        if (globalStuffs.isNetworkConnected(MyContactsActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(MyContactsActivity.this, Error_activity.class));
        }
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);

        TextView tvToolbar = (TextView) findViewById(R.id.tvToolbarTitle);
        // Any type other than "scan" gets the favourites title, matching getJSON, which also falls
        // back to the favourites URL.
        tvToolbar.setText(GlobalStuffs.getContactType().contentEquals("scan") ? "My Scanned Contacts" : "My Favourite Contacts");
        ImageView leftIcon = (ImageView) findViewById(R.id.ivleftIcon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView rightIcon = (ImageView) findViewById(R.id.imageView7);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MyContactsActivity.this, UserBadge.class);
                startActivity(i);
            }
        });
        // Opens the scanner; coming back here does not refetch, because getJSON runs only from
        // onCreate.
        Button scan = (Button) findViewById(R.id.btScan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyContactsActivity.this, CaptureActivity.class);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Browse mode: a row sets the delegate id and opens DelegateDetailsActivity.
        adapter = new DelegateAdaptor(this, List);
        listView = (ListView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        getJSON();
    }

    public void getJSON() {
        // Same choice as the title: "scan" picks the scanned-contacts URL, and anything else picks
        // the favourites URL.
        String base = GlobalStuffs.getContactType().contentEquals("scan")
                ? GlobalStuffs.getContact_list_scannedURL() : GlobalStuffs.getContact_list_favouriteURL();
        String url = base + "&token=" + pref.getString(GlobalStuffs.getPrefToken(), "");
        Log.d("str", "url" + base);
        progressDialog.show();
        JsonObjectRequest jsonReq = new JsonObjectRequest(url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("cat", "url" + base + "  response>>>>>>>>>>>>" + jsonObject.toString());
                        progressDialog.hide();
                        try {
                            // "Invalid Token" is matched exactly and handed to
                            // GlobalStuffs.InvalidToken; any other msg with a false status is
                            // shown as a toast and the list keeps its previous rows.
                            if (jsonObject.getBoolean("status")) {
                                JSONArray res = jsonObject.getJSONArray("info");
                                // Cleared only once status is true, so a refused request leaves
                                // whatever was shown before.
                                List.clear();
                                for (int i = 0; i < res.length(); i++) {
                                    JSONObject jo = res.getJSONObject(i);
                                    Delegate obj = new Delegate();
                                    obj.setId(jo.getString("delegate_id"));
                                    // The displayed name is the "badge" value of each item.
                                    obj.setName(jo.getString("badge"));
                                    obj.setDesignation(jo.getString("designation"));
                                    obj.setCompany(jo.getString("company"));
                                    obj.setImage(jo.getString("img_link"));
                                    List.add(obj);
                                }
                                adapter.notifyDataSetChanged();
                            } else if (jsonObject.getString("msg").contentEquals("Invalid Token")) {
                                globalStuffs.InvalidToken(MyContactsActivity.this);
                            } else {
                                Toast.makeText(MyContactsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ee) {
                            ee.printStackTrace();
                            Log.d("pat", "erorr" + ee);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("cat", "url Error: " + volleyError.getMessage());
                progressDialog.hide();
            }
        });
        // 2 s first timeout and up to 10 retries, with the timeout growing by its own value after
        // each try (multiplier 1.0): 2, 4, 8 s and so on.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and on every return to this screen, including from
        // Error_activity, so the error screen opens again until a network is connected.
        if (globalStuffs.isNetworkConnected(MyContactsActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(MyContactsActivity.this, Error_activity.class));
        }
        super.onResume();
    }
}
