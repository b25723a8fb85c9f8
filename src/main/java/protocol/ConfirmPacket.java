/*
 * Payload-free frame: length, two command bytes, checksum.
 */
package protocol;

public class ConfirmPacket extends BleCommand {

    public ConfirmPacket(int command) {
        super(command);
    }
}
