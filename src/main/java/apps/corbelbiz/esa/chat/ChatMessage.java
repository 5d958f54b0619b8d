package apps.corbelbiz.esa.chat;

/**
 * A message of a chat, as stored in the chat database under chats/&lt;pair&gt;/&lt;key&gt;, and also an entry
 * of a conversation list (users/&lt;uid&gt;/conversations/&lt;other uid&gt;): there touserid and name are the
 * other delegate's, and message/time are the last message's. time is in milliseconds.
 */
public class ChatMessage {
    private String sender = "";
    private String receiver = "";
    private String touserid = "";
    private String name = "";
    private String message = "";
    private long time;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTouserid() {
        return touserid;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
