/*
 * Holds one scale's identity and its latest advertised status, built either from a BLE scan record
 * by parse or from saved fields. Equality and hashing use the serial alone, which is how
 * DeviceDatabase matches a fresh scan to its stored entry. The parcel form writes device, rssi,
 * header, productCode, statusA, statusB, model and serial in that order. Alias and countdown are
 * not parcelled.
 */
package scale.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

import app.helper.ColorUtils;

public class DeviceInfo implements Serializable, Parcelable {
    private BluetoothDevice device;
    private int rssi;
    private int header;
    private int statusA;
    private int statusB;
    private String serial;
    private String model;
    private String alias;
    private int productCode;
    /**
     * Ticks left before DeviceDatabase treats the device as expired; it starts at 0, so a new
     * object counts as expired until it is reset.
     */
    private int countdown = 0;

    public DeviceInfo(BluetoothDevice device, int rssi, int header, int productCode, int statusA, int statusB, String serial, String model) {
        this.device = device;
        this.rssi = rssi;
        this.header = header;
        this.productCode = productCode;
        this.statusA = statusA;
        this.statusB = statusB;
        this.serial = serial;
        this.model = model;
    }

    /**
     * Returns null unless the second AD structure is 13 bytes long: a 0xFF manufacturer type plus
     * 12 data bytes. Those bytes hold a 0x0100 header, a two-byte product code, statusA, statusB
     * and six address bytes.
     */
    public static DeviceInfo parse(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length < 3) {
            return null;
        }
        // The first byte is the length of the first AD structure, so the second one starts at
        // offset+1; as a signed byte, a length over 127 is negative and rejected.
        int offset = scanRecord[0];
        // Ensures the length byte and the type byte both exist before they are read.
        if (offset < 0 || offset + 2 >= scanRecord.length) {
            return null;
        }
        int index = offset + 1;
        int length = scanRecord[index];

        if (length != 13) {
            return null;
        }

        final byte[] data = new byte[length - 1];
        int adType = scanRecord[offset + 2];
        int header, productCode;
        int statusA, statusB;
        String model, address;

        // Example: with offset 2 the data sits at indexes 5 to 16, so the record needs at least 17
        // bytes.
        if (data.length == 12 && (adType < 0 ? 256 + adType : adType) == 255
                && offset + 3 + data.length <= scanRecord.length) {
            System.arraycopy(scanRecord, offset + 3, data, 0, data.length);

            // Bytes are sign-extended, so a header of 256 requires data[0] == 1 and data[1] == 0.
            if ((header = data[0] << 8 | data[1]) != 256) {
                return null;
            }

            // Bytes 0x03 and 0x04 give 772; a low byte of 0x80 or more sign-extends and matches no
            // case below.
            productCode = data[2] << 8 | data[3];
            // The status bytes keep their sign, so they range from -128 to 127.
            statusA = data[4];
            statusB = data[5];
            // The six trailing bytes become the serial that identifies the device for equals and
            // lookups.
            address = ColorUtils.formatMacAddress(Arrays.copyOfRange(data, 6, data.length));

            switch (productCode) {
                case 772:
                    model = "T42905";
                    break;
                case 773:
                    model = "W09560";
                    break;
                case 774:
                    model = "YF200";
                    break;
                case 775:
                    model = "C32160";
                    break;
                default:
                    return null;
            }

            return new DeviceInfo(device, rssi, header, productCode, statusA, statusB, address, model);
        }

        return null;
    }

    /**
     * Builds a saved device; device and rssi stay unset.
     */
    public DeviceInfo(String model, String alias, int productCode, String serial) {
        this.model = model;
        this.alias = alias;
        this.productCode = productCode;
        this.serial = serial;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together; alias comes back null and countdown comes back 0.
     */
    protected DeviceInfo(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        header = in.readInt();
        productCode = in.readInt();
        statusA = in.readInt();
        statusB = in.readInt();
        model = in.readString();
        serial = in.readString();
    }


    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getSerial() {
        return serial;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getModel() {
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof DeviceInfo)) {
            return false;
        }

        DeviceInfo o = (DeviceInfo) obj;
        // Only serials are compared; the other object's serial must be non-null.
        return o.getSerial().equals(serial);
    }

    @Override
    public int hashCode() {
        // Uses the same serial as equals, and a null serial hashes to 0.
        return java.util.Objects.hashCode(serial);
    }

    public int getStatusA() {
        return statusA;
    }

    public int getStatusB() {
        return statusB;
    }

    public void setStatusA(int statusA) {
        this.statusA = statusA;
    }

    public void setStatusB(int statusB) {
        this.statusB = statusB;
    }

    public int getProductCode() {
        return productCode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public void setDevice(BluetoothDevice bluetoothDevice) {
        this.device = bluetoothDevice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeInt(rssi);
        dest.writeInt(header);
        dest.writeInt(productCode);
        dest.writeInt(statusA);
        dest.writeInt(statusB);
        dest.writeString(model);
        dest.writeString(serial);
    }
}
