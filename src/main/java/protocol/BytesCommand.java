/*
 * Frame carrying the given array as payload; length byte is payload length plus 3.
 */
package protocol;

public class BytesCommand extends BleCommand {

    public BytesCommand(int command, byte[] payload) {
        super(command, payload);
    }
}
