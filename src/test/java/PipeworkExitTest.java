import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in an emulator of its own. */
public class PipeworkExitTest extends Harness {

    @Test
    public void job9ExitEndsTheMidletAndTheHostShowsItsLauncher() throws Exception {
        // An emulator of its own, because exit ends the MIDlet.
        start();
        MIDlet gamelet = MIDletBridge.getCurrentMIDlet();
        press('5');
        waitFor(() -> state() == 1);
        // Up from the first entry wraps to the last, index 3, the exit entry.
        press(-1);
        assertEquals(3, get(scene(), "menuIndex"));
        // The game loop ends in the frame that takes the key, so the release is never seen.
        hold(-5);
        // Passes once the host has put another MIDlet in the Gamelet's place.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != gamelet);
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}
