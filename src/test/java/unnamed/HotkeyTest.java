/*
 * Checks key dispatch. With Features 77 and 78 set, key '0' on the main view opens an ItemForm,
 * and MessageBox.dispatchKey does not take '4'. Then '*' with a second argument of 2 is taken only
 * after a one-second pause, and the running MIDlet instance is afterwards replaced.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HotkeyTest {
    @Test
    public void aMappedKeyReachesItsActionAndAHeldKeyQuitsOnce() throws Exception {
        Harness.start();
        Features.setString(77, "5");
        Features.setString(78, "7");
        ViewManager.getMainView().key(1, '0');
        Harness.waitFor(() -> Harness.current() instanceof ItemForm);
        assertFalse(MessageBox.dispatchKey(null, '4', 1));

        Harness.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof jimm.Jimm);
        Object program = MIDletBridge.getCurrentMIDlet();
        assertFalse(MessageBox.dispatchKey(null, '*', 1));
        assertFalse(MessageBox.dispatchKey(null, '*', 2));
        Thread.sleep(1000);
        assertTrue(MessageBox.dispatchKey(null, '*', 2));
        assertTrue(MessageBox.dispatchKey(null, '*', 2));
        Harness.waitFor(() -> program != MIDletBridge.getCurrentMIDlet());
        assertNotSame(program, MIDletBridge.getCurrentMIDlet());
    }
}
