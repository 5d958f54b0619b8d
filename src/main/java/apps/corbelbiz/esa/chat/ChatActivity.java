/*
 * Opens a one-to-one chat between the signed-in Firebase user and the delegate named in the intent
 * extras. onCreate needs a current Firebase user. It builds the shared pair key and attaches a
 * ChildEventListener to chats/<pair>. That listener appends each message to the list that
 * ChatAdapter reads. sendMessage pushes the message, updates both users' conversation entries in
 * one multi-path update, then posts send_chat. onDestroy detaches the listener, so no callbacks
 * reach the finished screen.
 */
package apps.corbelbiz.esa.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.AppController;
import apps.corbelbiz.esa.GlobalStuffs;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.UserBadge;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat with one delegate. Started with "chattype" "single" (the only kind), "toID" and "touserid"
 * (both the other delegate's chat user id) and "tousername" (their name). The chat database keeps
 * the pair's messages under chats/&lt;pair&gt;, the two chat user ids in sorted order joined by "_",
 * and each side's conversation list entry under users/&lt;uid&gt;/conversations/&lt;other uid&gt;. A sent
 * message is also announced to the other delegate with send_chat.
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * Used to read the preference key names and to call InvalidToken.
     */
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    /**
     * touserid builds the pair key and the conversation paths, while toID is only sent as
     * send_chat's to_id.
     */
    String toID, touserid, tousername, myid, pair;
    EditText etMessage;
    ListView listView;
    /**
     * The adapter holds this same list, so a message added here and followed by
     * notifyDataSetChanged shows up as a row.
     */
    ArrayList<ChatMessage> List = new ArrayList<>();
    ChatAdapter adapter;
    DatabaseReference chatRef;
    /**
     * Kept so onDestroy can remove the same listener it attached.
     */
    ChildEventListener chatListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.getPrefName(), Context.MODE_PRIVATE);
        Intent intent = getIntent();
        toID = intent.getStringExtra("toID");
        touserid = intent.getStringExtra("touserid");
        tousername = intent.getStringExtra("tousername");

        TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText(tousername);
        ImageView ivBack = (ImageView) findViewById(R.id.ivleftIcon);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView badge = (ImageView) findViewById(R.id.imageView7);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ChatActivity.this, UserBadge.class));
            }
        });

        // This check comes before any database reference is made. Because it returns early,
        // chatRef stays null and onDestroy skips the removal.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        myid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Both ids are put in sorted order, so the two delegates compute the same key. For
        // example, with myid "b7" and touserid "a3", "b7".compareTo("a3") is greater than 0, so
        // the pair is "a3_b7" on both phones.
        pair = myid.compareTo(touserid) < 0 ? myid + "_" + touserid : touserid + "_" + myid;

        etMessage = (EditText) findViewById(R.id.etMessage);
        listView = (ListView) findViewById(R.id.lvChat);
        adapter = new ChatAdapter(this, List, myid);
        listView.setAdapter(adapter);
        Button send = (Button) findViewById(R.id.btSend);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is trimmed, so whitespace alone is refused.
                String message = etMessage.getText().toString().trim();
                if (message.contentEquals("")) {
                    Toast.makeText(ChatActivity.this, "Please enter a message", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(message);
                    // The field is cleared right away, without waiting for the database write.
                    etMessage.setText("");
                }
            }
        });

        // Every message of the pair, the old ones first (push keys sort by time), then each new
        // one as it arrives.
        chatRef = FirebaseDatabase.getInstance().getReference("chats").child(pair);
        chatListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // getValue fills ChatMessage through its setters. Fields missing from the stored
                // child keep their defaults of "" and 0.
                List.add(dataSnapshot.getValue(ChatMessage.class));
                adapter.notifyDataSetChanged();
                // Scrolls to the newest once the list is laid out, also when the chat opens.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Position List.size() - 1 is the newest row.
                        listView.setSelection(List.size() - 1);
                    }
                });
            }

            // Edits, removals and moves are ignored, so the list only grows while the screen is
            // open.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is only logged; the list keeps what it already has.
                Log.e("chat", databaseError.getMessage());
            }
        };
        chatRef.addChildEventListener(chatListener);
    }

    /** Stores the message for the pair and in both conversation lists, then announces it. */
    public void sendMessage(final String message) {
        // One device-clock timestamp is used for the message and for both conversation entries, so
        // their times match.
        long time = System.currentTimeMillis();
        Map<String, Object> msg = new HashMap<String, Object>();
        msg.put("sender", myid);
        msg.put("receiver", touserid);
        // The sender's display name comes from the stored badge name.
        msg.put("name", pref.getString(globalStuffs.getPrefBadge(), ""));
        msg.put("message", message);
        msg.put("time", time);
        // push() makes a unique key that sorts by creation time, which keeps the chat in send
        // order. The write is not awaited.
        chatRef.push().setValue(msg);

        // The keys are paths relative to users, so updateChildren writes both entries together and
        // touches only those two children. Each side's entry names the other delegate: this user's
        // entry holds touserid and tousername, and the other user's holds myid and this user's
        // badge name.
        Map<String, Object> update = new HashMap<String, Object>();
        update.put(myid + "/conversations/" + touserid, conversation(touserid, tousername, message, time));
        update.put(touserid + "/conversations/" + myid,
                conversation(myid, pref.getString(globalStuffs.getPrefBadge(), ""), message, time));
        FirebaseDatabase.getInstance().getReference("users").updateChildren(update);

        // This is called as soon as the database writes are queued, not after they succeed.
        sendNotification(message);
    }

    /**
     * Builds the fields that ConversationsActivity reads back as a ChatMessage.
     */
    private Map<String, Object> conversation(String userid, String name, String message, long time) {
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("touserid", userid);
        entry.put("name", name);
        entry.put("message", message);
        entry.put("time", time);
        return entry;
    }

    /** send_chat: the server keeps it as a notification for the other delegate. */
    public void sendNotification(final String message) {
        final String url = GlobalStuffs.getSendNotificationURL();
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("cat", "send_chat response>>>>>>>>>>>>" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A successful response stays silent; only failures reach the user.
                    if (!obj.getBoolean("status")) {
                        if (obj.getString("msg").contentEquals("Invalid Token")) {
                            globalStuffs.InvalidToken(ChatActivity.this);
                        } else {
                            Toast.makeText(ChatActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only logged, and the message stays in the database.
                VolleyLog.d("cat", "send_chat Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(globalStuffs.getPrefToken(), ""));
                params.put("to_id", toID);
                params.put("message", message);
                return params;
            }
        };
        // A single attempt with a 5000 ms timeout, so one message is announced once.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(sr);
    }

    @Override
    protected void onDestroy() {
        // chatRef is null when onCreate returned early because no user was signed in.
        if (chatRef != null) {
            chatRef.removeEventListener(chatListener);
        }
        super.onDestroy();
    }
}
