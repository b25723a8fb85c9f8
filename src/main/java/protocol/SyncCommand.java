/*
 * Four-byte frame: length 3, command high, command low, checksum.
 */
package protocol;

public class SyncCommand extends BleCommand {

    public SyncCommand(int command) {
        super(command);
    }
}
