/*
 * Frame with one payload byte; length byte 4, five bytes in all.
 */
package protocol;

public class ByteCommand extends BleCommand {

    public ByteCommand(int command, byte value) {
        super(command, value);
    }
}
