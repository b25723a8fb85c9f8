/*
 * Command-only frame of four bytes; the checksum is the two command bytes summed.
 */
package protocol;

public class NotifyMessage extends BleCommand {

    public NotifyMessage(int command) {
        super(command);
    }
}
