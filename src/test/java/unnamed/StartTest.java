/*
 * Checks that right after start the display shows the main view object itself.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMainViewIsShownAtStart() throws Exception {
        Harness.start();
        assertSame(ViewManager.getMainView(), Harness.current());
    }
}
