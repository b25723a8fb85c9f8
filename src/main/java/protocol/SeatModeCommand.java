/*
 * Frame with a single payload byte after the two command bytes.
 */
package protocol;

public class SeatModeCommand extends BleCommand {

    public SeatModeCommand(int command, byte value) {
        super(command, value);
    }
}
