/*
 * Runs one frame sequence against the T42905, YF200 and W09560 control screens through the open,
 * connect, send, rx, out and text helpers of ControlScreensTest. The @Before method puts a freshly
 * started activity into that class's static activity field, so each test begins with its own
 * activity there.
 */
package app.device.ui;

import static app.device.ui.ControlScreensTest.connect;
import static app.device.ui.ControlScreensTest.open;
import static app.device.ui.ControlScreensTest.out;
import static app.device.ui.ControlScreensTest.rx;
import static app.device.ui.ControlScreensTest.send;
import static app.device.ui.ControlScreensTest.text;
import static org.junit.Assert.assertEquals;

import com.zalderen.app.AppTestSupport;
import com.zalderen.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each screen's parser: length byte, checksum modulo 256, command and frame length. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Before
    public void start() throws Exception {
        ControlScreensTest.activity = AppTestSupport.start(true, true, true).get();
    }

    private static void rules(String tag, String model, int display, String clamped) {
        open(tag, model, "C0:00:00:00:01:01", false);
        connect(false);
        send(0x8304, 1);
        send(0x8307, 2);
        // The 0x8307 frame with value 2 sets the display to "2"; every frame that follows up to
        // the last must leave it there.
        assertEquals("2", text(display));
        rx(0x04, 0x83, 0x07, 0x01, 0x8C);
        rx(0x05, 0x83, 0x07, 0x01, 0x8B);
        send(0x8307, 1, 1);
        send(0x8317, 1);
        assertEquals("2", text(display));
        // The outgoing bytes must read exactly "03 03 03 06" at this point.
        assertEquals("03 03 03 06", out());
        rx(0x04, 0x83, 0x07, 0xFF, 0x89);
        // A value byte of 0xFF shows the screen's clamped value: 3 for T42905 and W09560, 4 for
        // YF200.
        assertEquals(clamped, text(display));
    }

    @Test
    public void t42905Parser() {
        rules(ControlScreensTest.T, "T42905", R.id.number_view, "3");
    }

    @Test
    public void yf200Parser() {
        rules(ControlScreensTest.Y, "YF200", R.id.level_display, "4");
    }

    @Test
    public void w09560Parser() {
        rules(ControlScreensTest.W, "W09560", R.id.segment_view, "3");
    }
}
