/*
 * Bare command frame with no payload: length 3, four bytes total.
 */
package protocol;

public class AckPacket extends BleCommand {

    public AckPacket(int command) {
        super(command);
    }
}
