package apps.corbelbiz.esa.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen's navigation drawer: the drawer rows in a list backed by AdapterDrawer, which
 * handles a tap by the row's title. Each time the drawer is set up or opened it asks the drawer
 * request for the rows' values (counts) and shows them beside the titles.
 */
public class NavigationDrawerFragment extends Fragment {

    // The titles AdapterDrawer acts on, in the order the drawer shows them.
    private static final String[] TITLES = {"My Profile", "Notifications", "My Appointments", "Chats",
            "My Favourite Contacts", "My Scanned Contacts", "Notes Added", "Event Gallery", "Event Feedback",
            "weather", "App FAQs", "Settings", "qqqq", "Logout"};

    private final List<ItemsOfDrawer> items = new ArrayList<ItemsOfDrawer>();
    private AdapterDrawer adapter;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    GlobalStuffs globalStuffs = new GlobalStuffs();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the fragment's whole view, so it takes the id of the fragment tag.
        ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        items.clear();
        for (String title : TITLES) {
            items.add(new ItemsOfDrawer(title));
        }
        adapter = new AdapterDrawer(getActivity(), items);
        list.setAdapter(adapter);
        return list;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getDrawerValues();
            }
        };
        mDrawerLayout.addDrawerListener(drawerToggle);
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        getDrawerValues();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(containerView);
    }

    /**
     * Sends the drawer request with the stored token. status true gives info, a list of
     * {"title", "value"}: each value goes to the row with that title. "Invalid Token" goes back to
     * login as on the other screens.
     */
    private void getDrawerValues() {
        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        String url = GlobalStuffs.getDrawerURL() + "&token=" + pref.getString(GlobalStuffs.getPrefToken(), "");
        JsonObjectRequest req = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "drawer response " + response.toString());
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (response.getBoolean("status")) {
                        JSONArray info = response.getJSONArray("info");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject obj = info.getJSONObject(i);
                            for (ItemsOfDrawer item : items) {
                                if (item.title.contentEquals(obj.getString("title"))) {
                                    item.setValue(obj.getString("value"));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else if (response.getString("msg").contentEquals("Invalid Token")) {
                        globalStuffs.InvalidToken(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("drawer Error: %s", error.getMessage());
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(req);
    }
}
