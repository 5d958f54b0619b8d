/*
 * Lists the signed-in user's chats from users/<uid>/conversations, newest first, and opens
 * ChatActivity for a tapped row or for a newly picked delegate. A ValueEventListener rebuilds the
 * shared list on every change and sorts it by descending time. The "New Chat" button starts
 * DelegateListActivity for a result, and onActivityResult opens the chat with the delegate it
 * returns. openChat is the single place that builds the ChatActivity intent extras. The listener
 * is removed in onDestroy.
 */
package apps.corbelbiz.esa.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apps.corbelbiz.esa.DelegateListActivity;
import apps.corbelbiz.esa.R;
import apps.corbelbiz.esa.UserBadge;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The signed-in delegate's chats, newest first, from the chat database
 * (users/&lt;uid&gt;/conversations, written by ChatActivity). A row opens that chat; "New Chat"
 * picks a delegate from DelegateListActivity in its "chat" mode (result 200) and opens a chat
 * with them.
 */
public class ConversationsActivity extends AppCompatActivity {
    /**
     * This list is shared with the adapter and is rebuilt on every snapshot.
     */
    ArrayList<ChatMessage> List = new ArrayList<>();
    ConversationAdapter adapter;
    ListView listView;
    DatabaseReference conversationsRef;
    ValueEventListener conversationsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText("Chats");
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
                startActivity(new Intent(ConversationsActivity.this, UserBadge.class));
            }
        });

        // When no user is signed in, the screen closes before any reference is made, so
        // conversationsRef stays null.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String myid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        listView = (ListView) findViewById(R.id.lvConversations);
        adapter = new ConversationAdapter(this, List);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // touserid in a conversation entry is the other delegate's chat user id.
                ChatMessage c = List.get(position);
                openChat(c.getTouserid(), c.getName());
            }
        });
        Button newChat = (Button) findViewById(R.id.btNewChat);
        newChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConversationsActivity.this, DelegateListActivity.class);
                // The "chat" extra asks DelegateListActivity for its chat mode. 200 is the request
                // code.
                intent.putExtra("chat", true);
                startActivityForResult(intent, 200);
            }
        });

        // A ValueEventListener receives the whole conversations node when it is attached and again
        // after every change under it.
        conversationsRef = FirebaseDatabase.getInstance().getReference("users").child(myid).child("conversations");
        conversationsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback brings the full set of entries, so the list is cleared first;
                // appending would duplicate rows.
                List.clear();
                for (DataSnapshot c : dataSnapshot.getChildren()) {
                    List.add(c.getValue(ChatMessage.class));
                }
                Collections.sort(List, new Comparator<ChatMessage>() {
                    @Override
                    public int compare(ChatMessage a, ChatMessage b) {
                        // b comes before a, so the order is descending. For times 100 and 300,
                        // compare(100-entry, 300-entry) is Long.compare(300, 100), which is
                        // greater than 0, so the 300 entry is listed first.
                        return Long.compare(b.getTime(), a.getTime());
                    }
                });
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is only logged; the list keeps its last contents.
                Log.e("conversations", databaseError.getMessage());
            }
        };
        conversationsRef.addValueEventListener(conversationsListener);
    }

    /** The delegate picked in DelegateListActivity's chat mode comes back with result 200. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 200 with data opens a chat, and requestCode is not checked. A cancelled
        // pick returns RESULT_CANCELED with no data, so nothing happens.
        if (resultCode == 200 && data != null) {
            openChat(data.getStringExtra("fcmid"), data.getStringExtra("badge"));
        }
    }

    /**
     * The same id goes into both toID and touserid. ChatActivity uses touserid for the pair key
     * and the conversation paths, and toID for send_chat's to_id.
     */
    private void openChat(String userid, String name) {
        Intent intent = new Intent(ConversationsActivity.this, ChatActivity.class);
        intent.putExtra("chattype", "single");
        intent.putExtra("toID", userid);
        intent.putExtra("tousername", name);
        intent.putExtra("touserid", userid);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // conversationsRef is null when onCreate returned early because no user was signed in.
        if (conversationsRef != null) {
            conversationsRef.removeEventListener(conversationsListener);
        }
        super.onDestroy();
    }
}
