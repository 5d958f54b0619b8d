/*
 * Shows a searchable, filterable list of delegates, passing the list adapter the appointment or
 * chat mode taken from the launching intent. onCreate wires the views and ends with getCat, which
 * fetches both category lists and fills the two spinners with a header row followed by the
 * server's names. Every spinner selection or OK tap clears the list, builds a new DelegateAdaptor
 * over the same List and calls getJSON. getJSON posts the keyword and both category ids, then
 * replaces List's contents with the parsed delegates. The fields search, category_id and
 * category_id2 are the filter state: the listeners write them and getParams reads them when the
 * request is sent.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.adapter.DelegateAdaptor;
import apps.corbelbiz.esa.barscan.CaptureActivity;
import apps.corbelbiz.esa.model.AdsClass;
import apps.corbelbiz.esa.model.Category;
import apps.corbelbiz.esa.model.Delegate;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegateListActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    private ListView listView;
    /**
     * Backing list shared by every DelegateAdaptor this activity creates; getJSON empties and
     * refills this same object, so notifyDataSetChanged on the current adapter is enough to show
     * new rows.
     */
    ArrayList<Delegate> List= new ArrayList<>();
    /**
     * Delegate categories kept parallel to ar: index 0 is the header with id "" and later entries
     * carry server ids, so the first spinner's listener can map a selected name back to its id.
     */
    ArrayList<Category> catList= new ArrayList<>();
    /**
     * Business categories parallel to ar2, with the same header-first layout, read by the second
     * spinner's listener.
     */
    ArrayList<Category> catList2= new ArrayList<>();
    /**
     * Spinner labels; dataAdapter wraps this list directly, so getCat only has to add to it and
     * call notifyDataSetChanged.
     */
    ArrayList<String> ar= new ArrayList<>();

    ArrayList<String> ar2= new ArrayList<>();
    NetworkImageView ivAd;
   GlobalStuffs globalStuffs;
    private DelegateAdaptor adapter;
    SharedPreferences pref;
    /**
     * page_no and pagesize are sent with every delegate request and are never reassigned, so each
     * search asks for page "0" with page size "1000".
     */
    String page_no="0";
    String pagesize="1000";
    String st_with="0";
    String search="";
    /**
     * Stays "" until a category name is matched; the header row also maps to "", so choosing it
     * removes the filter again.
     */
    String category_id="";
    String category_id2="";
    EditText keyWord;
    Spinner spinner,spinner2;
    ArrayAdapter<String> dataAdapter,dataAdapter2;
    Button ok;
    /**
     * Only chat gets false here; appoin is null until onCreate assigns it.
     */
    Boolean appoin,chat=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_list);
        ((TextView)this.findViewById(R.id.tvToolbarTitle)).setText("Delegates");
        ImageView ivleftIcon = (ImageView) this.findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelegateListActivity.this.onBackPressed();
            }
        });
        setAds();

        // Gives appoin a value before it reaches any adapter; with neither extra both modes stay
        // false, and an "Appoint" extra wins over "chat" because of the else-if.
        appoin=false;
        Intent intent=getIntent();
        if(intent.hasExtra("Appoint")) {
            appoin = getIntent().getExtras().getBoolean("Appoint");
            chat = false;
        }
        else if(intent.hasExtra("chat")) {
            chat=getIntent().getExtras().getBoolean("chat");
            appoin = false;

        }
        keyWord=(EditText)findViewById(R.id.etKeyword);
        ImageView imageView7=(ImageView)findViewById(R.id.imageView7);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(DelegateListActivity.this,UserBadge.class);
                startActivity(i);
            }
        });
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        ok=(Button)findViewById(R.id.btOk);
    // Applies the typed keyword: empties the shown list, swaps in a fresh adapter over the same
    // List and requests matches, keeping the current spinner filters.
    ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            List.clear();
            search=keyWord.getText().toString();
            adapter.notifyDataSetInvalidated();
            adapter = new DelegateAdaptor(DelegateListActivity.this, List, appoin, chat);
            listView.setAdapter(adapter);
            getJSON();

        }
    });
        globalStuffs=new GlobalStuffs();
        // With no network connection the error screen is started, but the rest of onCreate still
        // runs and still issues its requests.
        if (globalStuffs.isNetworkConnected(DelegateListActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(DelegateListActivity.this, Error_activity.class));
        }

        pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        Log.d("token", "token loaded");
        // Built before getCat at the end of onCreate, which shows it; the category and delegate
        // responses hide it.
        progressDialog= new ProgressDialog(DelegateListActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Must exist before the spinner listeners run, because they call notifyDataSetInvalidated
        // on it.
        adapter = new DelegateAdaptor(DelegateListActivity.this, List, appoin, chat);
        listView= (ListView)findViewById(R.id.lvList);


        listView.setAdapter(adapter);
        Button btScan=(Button)findViewById(R.id.btScan);
        btScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DelegateListActivity.this, CaptureActivity.class);
                startActivity(intent);

            }
        });
        // Both adapters start empty and wrap ar and ar2, so the names loaded later by getCat
        // appear once it calls notifyDataSetChanged.
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ar);
        dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ar2);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner2.setAdapter(dataAdapter2);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List.clear();
                search=keyWord.getText().toString();
                adapter.notifyDataSetInvalidated();
                adapter = new DelegateAdaptor(DelegateListActivity.this, List, appoin, chat);
                listView.setAdapter(adapter);
                // Maps the label back by name, not position; with duplicate names the last match
                // wins, and a label with no match leaves category_id as it was. Example: catList =
                // [header "", {id "7", "Retail"}]; selecting "Retail" sets category_id to "7".
                String ss=spinner.getSelectedItem().toString();

                for(int i=0;i<catList.size();i++){
                    if(ss.contentEquals(catList.get(i).getName())){
                        category_id=catList.get(i).getId();
                    }
                }
                // Sends the new category_id together with the current keyword and business filter.
                getJSON();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List.clear();
                search=keyWord.getText().toString();
                adapter.notifyDataSetInvalidated();
                adapter = new DelegateAdaptor(DelegateListActivity.this, List, appoin, chat);
                listView.setAdapter(adapter);
                String ss=spinner2.getSelectedItem().toString();
                Log.e("tag",catList2.size()+" "+position+" "+ss);

                // Same name lookup for the second spinner. The resulting category_id2 is sent as
                // the business filter.
                for(int i=0;i<catList2.size();i++){
                    if(ss.contentEquals(catList2.get(i).getName())){
                        category_id2=catList2.get(i).getId();
                        Log.e("tag",category_id2+" "+i);

                    }
                }
                getJSON();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Loads spinner data last, after progressDialog, pref and both spinner adapters exist,
        // since getCat and its response use all of them.
        getCat();

    }

    /**
     * Fetches the ad stored under the "delegates_list" key; when one exists its image is shown and
     * a tap opens its web link, and with no ad the view is left untouched.
     */
    private void setAds() {
        ivAd=(NetworkImageView)this.findViewById(R.id.ivAd);
        final AdsClass ads = AppController.getInstance().getAds("delegates_list", this);
        if (ads == null) {
            Log.e("ads null", " null");
        } else {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            Log.e(" ad="+ads.getImagelink(),ads.getWeblink());
            // The image is loaded only for a real link: null, empty and the literal text "null"
            // are skipped, leaving the view's visibility as the layout set it.
            if (ads.getImagelink()!= null && !ads.getImagelink().contentEquals("") && !ads.getImagelink().contentEquals("null")) {
                ivAd.setImageUrl(ads.getImagelink(),imageLoader);
                ivAd.setVisibility(View.VISIBLE);
            }
            ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while opening the link is logged instead of escaping the click
                    // handler.
                    try {
                        if (!ads.getWeblink().equals("") &&  ads.getWeblink()!= null) {
                            new GlobalStuffs().OpenUrl(DelegateListActivity.this,ads.getWeblink());
                        }
                    }catch(Exception e){
                        Log.e("exception hm ads", e.toString());
                    }
                }
            });
        }
    }
    /**
     * Requests both category lists with the saved token appended as a query parameter, then fills
     * ar/catList from info.delegate_category and ar2/catList2 from info.bussiness.
     */
    public void getCat() {


        String url = globalStuffs.getCategoryListURL() + "&token=" + pref.getString(globalStuffs.getPrefToken(), "");
        Log.d("str", "url" + globalStuffs.getCategoryListURL());
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlCAt" + globalStuffs.getCategoryListURL()+"  Cat response>>>>>>>>>>>>" + response.toString());

                        try {
                            boolean success = response.getBoolean("status");
                            if (success) {
                                JSONArray j = response.getJSONObject("info").getJSONArray("delegate_category");
                                for (int i = 0; i < j.length(); i++) {
                                    // The delegate header is added on the first pass only, so an
                                    // empty delegate_category array leaves the first spinner with
                                    // no rows at all.
                                    if(i==0)
                                    {
                                        ar.add(i,"-- Delegate Type --");
                                        Category cat=new Category();
                                        cat.setId("");
                                        cat.setName("-- Delegate Type --");
                                        catList.add(cat);

                                    }
                                    JSONObject jsonObj=j.getJSONObject(i);
                                    // Index i+1 keeps each name one slot after the header; the
                                    // third server entry (i = 2) lands at position 3.
                                    ar.add(i+1,jsonObj.getString("name"));
                                    Category cat=new Category();
                                    cat.setId(jsonObj.getString("id"));
                                    cat.setName(jsonObj.getString("name"));
                                    catList.add(cat);

                                }

                                JSONArray j2 = response.getJSONObject("info").getJSONArray("bussiness");
                                // Unlike the delegate list, the business header is added even when
                                // bussiness is empty.
                                ar2.add(0,"-- Business Type --");
                                Category header=new Category();
                                header.setId("");
                                header.setName("-- Business Type --");
                                catList2.add(header);
                                for (int i = 0; i < j2.length(); i++) {
                                    JSONObject jsonObj=j2.getJSONObject(i);
                                    ar2.add(i+1,jsonObj.getString("name"));
                                    Category cat=new Category();
                                    cat.setId(jsonObj.getString("id"));
                                    cat.setName(jsonObj.getString("name"));
                                    catList2.add(cat);

                                }
                                // Both spinners are refreshed only after both lists are complete;
                                // a JSONException part way through skips these refreshes.
                                dataAdapter.notifyDataSetChanged();
                                dataAdapter2.notifyDataSetChanged();
                                progressDialog.hide();

                            }
                            else {
                                // A false status shows the server's msg text.
                                progressDialog.hide();
                                Toast.makeText(DelegateListActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            progressDialog.hide();
                            Toast.makeText(DelegateListActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        // A 2000 ms timeout, with Volley's default number of retries (none).
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Posts the current filters as form parameters; on a true status, replaces List's contents
     * with the delegates from the info array.
     */
    public void getJSON()

    {
        // Reads the preferences again into a local that getParams captures; it names the same file
        // as the field pref.
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(globalStuffs.getPrefName(), Context.MODE_PRIVATE);
        final String url = globalStuffs.getDelegateListURL();
        Log.d("url", " " + url);
        StringRequest jsonObjReq = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SendPatch", "response"+response);
                        try {

                            JSONObject obj = new JSONObject(response);
                            Log.d("checkPatched", "status obj" + obj.getBoolean("status"));
                            if (obj.getBoolean("status")) {
                                JSONArray j = obj.getJSONArray("info");
                                // Rows are collected in a separate list first, so a missing field
                                // that throws part way leaves the shown list unchanged.
                                ArrayList<Delegate> delegates = new ArrayList<Delegate>();
                                for (int i = 0; i < j.length(); i++) {
                                     JSONObject jObje = j.getJSONObject(i);
                                    Delegate delegate = new Delegate();
                                    delegate.setId(jObje.getString("delegate_id"));
                                    // The badge field supplies the displayed name, and the chat
                                    // and appointment fields feed the two block flags.
                                    delegate.setName(jObje.getString("badge"));
                                    delegate.setDesignation(jObje.getString("designation"));
                                    delegate.setCompany(jObje.getString("company"));
                                    delegate.setImage(jObje.getString("img_link"));
                                    delegate.setFcmid(jObje.getString("fcm_user_id"));
                                    delegate.setBlock_chat(jObje.getString("chat"));
                                    delegate.setBlock_appointment(jObje.getString("appointment"));
                                    delegates.add(delegate);
                                }
                                // Clear then addAll keeps the same List object the adapter holds,
                                // so notifyDataSetChanged is enough to redraw.
                                List.clear();

                                List.addAll(delegates);
                                adapter.notifyDataSetChanged();
                                progressDialog.hide();

                            }
                            else if(obj.getString("msg").contentEquals("Invalid Token")){
                                // Only the exact msg "Invalid Token" is handled; any other failure
                                // message is ignored here.
                                globalStuffs.InvalidToken(DelegateListActivity.this);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                Toast.makeText(DelegateListActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it sends the request, so the filters read here are
                // their values at that moment, not at the getJSON call.
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                params.put("page_no",page_no);
                params.put("pagesize",pagesize);
                params.put("search",search);
                params.put("category_id",category_id);
                // The business filter is the second spinner's category; "0" (any) for its header row.
                params.put("business",category_id2.contentEquals("") ? "0" : category_id2);


                // Log the params without the token
                Map<String, String> logged = new HashMap<>(params);
                logged.remove("token");
                Log.d("params", " " + logged.toString());

                return params;


            }

        };


       // 5000 ms timeout with no retries, queued under the "api" tag.
       jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "api");
    }

    @Override
    protected void onResume() {
        // Repeats the network check each time the screen returns to the foreground.
        if (globalStuffs.isNetworkConnected(DelegateListActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(DelegateListActivity.this, Error_activity.class));
        }
        super.onResume();
    }
}
