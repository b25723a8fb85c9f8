package protocol;

/**
 * A command frame: length (bytes after it), command high, command low, payload, checksum.
 * The checksum is the sum of the command and payload bytes, modulo 256.
 */
public class BleCommand {

    private final byte[] bytes;

    public BleCommand(int command, byte... payload) {
        // Four bytes around the payload: length, two command bytes and the checksum.
        bytes = new byte[payload.length + 4];
        // Counts the command, payload and checksum bytes. A payload over 252 bytes no longer fits
        // in this byte.
        bytes[0] = (byte) (payload.length + 3);
        // Only the low 16 bits of command are sent, high byte first.
        bytes[1] = (byte) (command >> 8);
        bytes[2] = (byte) command;
        System.arraycopy(payload, 0, bytes, 3, payload.length);
        int sum = 0;
        for (int i = 1; i < bytes.length - 1; i++) {
            sum += bytes[i] & 0xff;
        }
        // The cast keeps the low 8 bits, so a sum of 0x1FE is sent as FE.
        bytes[bytes.length - 1] = (byte) sum;
    }

    public byte[] getBytes() {
        // This is the frame's own array, so changing it changes what is written.
        return bytes;
    }
}
