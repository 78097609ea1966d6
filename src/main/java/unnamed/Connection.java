/*
 * Loads one account's login from stored options 1 to 4 and runs its session on its own thread.
 * connect always ends an earlier session before starting a new one. On disconnect every node is
 * told first, then a null is queued to end the session's stream. Errors disconnect, refresh the UI
 * and are then passed to the parent's handling.
 */
package unnamed;

/**
 * One account: its contact list, its tree and its session.
 */
public class Connection extends Tree {
    String password;
    String host;
    int port;
    private Session session;

    public Connection() {
        load();
    }

    /**
     * Resets the profile list to a single entry with the account name. A null name becomes "null"
     * there.
     */
    void load() {
        name = Features.getString(1);
        password = Features.getString(2);
        host = Features.getString(3);
        port = Features.getInt(4);
        profiles.removeAllElements();
        profiles.addElement(String.valueOf(name));
    }

    Session getSession() {
        return session;
    }

    Socket getSocket() {
        // Session is also the socket.
        return session;
    }

    public void connect() {
        // Without an account name nothing connects.
        if (TextCodec.isEmpty(name)) {
            return;
        }
        // Ends any running session first, so only one runs at a time.
        disconnect();
        session = new Session(this);
        new Thread(session).start();
    }

    // the leaves the nodes queue go out before the stream ends
    public void disconnect() {
        if (null != session) {
            for (int i = 0; i < nodes.size(); i++) {
                ((Group) nodes.elementAt(i)).onDisconnect();
            }
            // The null goes onto the session's queue after anything the nodes queued above.
            session.enqueue(null);
        }
        connected = false;
    }

    void onError(NetworkException e) {
        disconnect();
        Ui.refresh();
        super.onError(e);
    }
}
