/*
 * Runs one network connection on its own thread, with subclasses supplying the protocol through
 * the abstract hooks. run calls onStart, which is expected to call open so that connection is set.
 * It then loops while a listener is attached and the link is alive, giving queued messages first
 * priority, then incoming bytes, and otherwise sleeping and possibly calling onTick. Other threads
 * talk to the loop through two things: enqueue, which goes through the queue's monitor, and
 * shutdown, which clears listener so the loop ends. Stream failures become NetworkException and
 * are reported to the listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

import multime.MultiME;

public abstract class ConnectionWorker implements Runnable {
    protected StreamLink connection;
    protected ConnectionListener listener;
    
    // timing of the periodic onTick call
    private long lastActivity = 0;
    private long interval = 0;
    
    boolean running;
    
    /**
     * FIFO of messages from enqueue, drained only by run; every access locks the vector itself.
     */
    private final Vector queue = new Vector();

    static {
        MultiME.classLoaded("ln");
    }
    
    public ConnectionWorker(ConnectionListener listener) {
        this.listener = listener;
    }

    protected abstract void onData() throws NetworkException;
    
    protected abstract void onMessage(Object message) throws NetworkException;
    
    protected abstract void onTick() throws NetworkException;
    
    protected abstract void onStart() throws NetworkException;
    
    protected abstract void onClose();
    
    private boolean hasQueued() {
        synchronized (queue) {
            return !queue.isEmpty();
        }
    }
    
    /**
     * Clearing listener is what ends the loop in run; the loop ends on its next check, not at
     * once.
     */
    public final void shutdown() {
        running = false;
        listener = null;
    }
    
    /**
     * Any failure, including a failed cast of the opened connection, leaves connection null and
     * surfaces as a single NetworkException. On an IOException the partly opened link is shut down
     * first.
     */
    protected final void open(String url) throws NetworkException {
        try {
            connection = new StreamLink();
            StreamLink link = connection;
            try {
                link.stream = (StreamConnection) Connector.open(url, Connector.READ_WRITE);
                link.input = ((InputConnection) link.stream).openInputStream();
                link.output = ((OutputConnection) link.stream).openOutputStream();
                link.alive = true;
            } catch (IOException e) {
                link.shutdown();
                throw e;
            }
        } catch (Exception e) {
            connection = null;
            throw new NetworkException(120, 2, (byte) 0);
        }
    }
    
    /**
     * Writes and flushes the whole array in one call. Bytes are added to TrafficStats only after
     * the flush succeeds and only for links not marked uncounted. A null connection or a write
     * error becomes NetworkException.
     */
    protected final void send(byte[] data) throws NetworkException {
        try {
            StreamLink link = connection;
            try {
                link.output.write(data);
                link.output.flush();
            } catch (IOException e) {
                link.shutdown();
                throw e;
            }
            // count the sent bytes unless the link is excluded
            if (!link.uncounted) {
                TrafficStats.addSent(data.length);
            }
        } catch (Exception e) {
            throw new NetworkException(120, 1, (byte) 0);
        }
    }
    
    protected final int available() throws NetworkException {
        try {
            StreamLink link = connection;
            // bytes left in the link's buffer come first
            if (link.bufferPos < link.bufferLength) {
                return link.bufferLength - link.bufferPos;
            }
            return link.input.available();
        } catch (Exception e) {
            throw new NetworkException(120, 3, (byte) 0);
        }
    }
    
    public final void run() {
        // The configured value is clamped to at least 1 and turned from seconds to milliseconds,
        // so 120 gives 120000 ms between ticks.
        interval = Math.max(Settings.getLong(Features.getInt(13), 120), 1L) * 1000L;
        
        try {
            
            onStart();
            // If onStart never opened a link, connection is null here; the resulting exception
            // falls into the silent catch, and the cleanup below is skipped.
            while ((listener != null) && connection.alive) {
                // if there is more to process, continue.
                if (hasQueued()) {
                    Object message;
                    synchronized (queue) {
                        // take the first element
                        message = queue.elementAt(0);
                        queue.removeElementAt(0);
                    }
                    onMessage(message);
                    
                // data waiting on the stream
                } else if (available() > 0) {
                    onData();
                    
                // no current activity. sleep briefly.
                } else {
                    try { Thread.sleep(200L); }
                    catch (Exception e) {}
                    
                    /* periodic tick, when enabled */
                    long now;
                    if (Features.isEnabled(128) && (now = System.currentTimeMillis()) > lastActivity + interval) {
                        lastActivity = now;
                        onTick();
                    }
                }
            }
            
        /* communication failed. alert the listener. */
        } catch (NetworkException nex) {
            // Read once into a local because shutdown on another thread may clear the field
            // between the check and the call.
            ConnectionListener current = listener;
            if (current != null) current.onError(nex);
            
        } catch (Exception e) {
            
        }

        /* signal to the controlling class that we're done */
        if (connection != null) {
            // onClose runs only if the link is still alive, meaning the loop stopped because the
            // listener was removed, not because the link failed.
            shutdown();
            if (connection.alive) {
                onClose();
            }
            connection.shutdown();
            connection = null;
        }
    }
    
    /**
     * Safe to call from any thread; the message is handled later by onMessage on the worker
     * thread.
     */
    protected final void enqueue(Object o) {
        synchronized (queue) {
            queue.addElement(o);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ln");
    }

    public static void staticSuperCleaningRoutine() {}
}
