/*
 * Stand-in for the MultiME runtime that the converted classes call. That runtime is outside
 * code that no registry serves: here classLoaded notes the id, no other program takes a command,
 * and resources are read from the class's own jar.
 */
package multime;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class MultiME {
    public static final Vector loaded = new Vector();

    public static void classLoaded(String id) {
        loaded.addElement(id);
    }

    public static boolean previewCommandAction(Object owner, Command c, Displayable d) {
        return false;
    }

    public static InputStream getResourceAsStream(Class c, String name, String id) {
        return c.getResourceAsStream(name);
    }
}
