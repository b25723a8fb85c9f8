/*
 * One-byte payload frame; the checksum adds the value to both command bytes.
 */
package protocol;

public class LevelCommand extends BleCommand {

    public LevelCommand(int command, byte value) {
        super(command, value);
    }
}
