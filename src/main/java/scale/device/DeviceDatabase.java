/*
 * Keeps one shared registry of scanned scale devices and a separate history list, and ages each
 * device out with a countdown. updateDevice and resetCountdown set a device's countdown to 100. A
 * Timer started by startCountdown lowers every positive countdown once per second while running is
 * true. When a countdown reaches zero, or an expired device is refreshed, an "update_list" intent
 * is broadcast through the stored Context. The devices list is shared with the timer thread;
 * history is a plain list the timer never touches.
 */
package scale.device;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceDatabase {
    private static final DeviceDatabase instance;
    /**
     * Matched case-insensitively by isKnownModel; "Chipsea9210" is accepted here although
     * DeviceInfo.parse maps no product code to it.
     */
    private static List<String> knownModels;
    private final List<DeviceInfo> devices;
    private final List<DeviceInfo> history;
    /**
     * Used only to send broadcasts; until setContext is called, expiries and refreshes change
     * state without any broadcast.
     */
    private Context context;
    /**
     * Gates the timer body; it starts true, so ticks count down as soon as startCountdown runs,
     * and stopUpdates pauses them without cancelling the timer.
     */
    private boolean running;
    private Timer timer;

    static {
        instance = new DeviceDatabase();
        DeviceDatabase.knownModels = new ArrayList<>();
        DeviceDatabase.knownModels.add("T42905");
        DeviceDatabase.knownModels.add("W09560");
        DeviceDatabase.knownModels.add("C32160");
        DeviceDatabase.knownModels.add("YF200");
        DeviceDatabase.knownModels.add("Chipsea9210");
    }

    {
        this.running = true;
        // Copy-on-write, so the timer thread's tick iterates a snapshot while the main thread
        // adds, removes or replaces entries.
        this.devices = new CopyOnWriteArrayList<>();
        this.history = new ArrayList<>();
    }

    private DeviceDatabase() {
    }

    public static DeviceDatabase getInstance() {
        return DeviceDatabase.instance;
    }

    public void addDevice(DeviceInfo deviceInfo) {
        devices.add(deviceInfo);
    }

    public void addHistory(DeviceInfo deviceInfo) {
        history.add(deviceInfo);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void clearHistory() {
        history.clear();
    }

    /**
     * Linear scan that returns the first match; every stored device needs a non-null serial, since
     * equals is called on it.
     */
    public DeviceInfo findBySerial(String serial) {
        for (DeviceInfo device : devices) {
            if (device.getSerial().equals(serial)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns a copy, so callers can iterate or modify it without touching the registry.
     */
    public ArrayList<DeviceInfo> getDevices() {
        return new ArrayList<>(devices);
    }

    /**
     * Returns the live list, so a caller's changes alter the history itself.
     */
    public List<DeviceInfo> getHistory() {
        return history;
    }

    /**
     * A null list is ignored and leaves the current devices in place.
     */
    public void setDevices(List<DeviceInfo> list) {
        if (list != null) {
            devices.clear();
            devices.addAll(list);
        }
    }

    public boolean isKnownModel(String name) {
        if (name != null) {
            for (String model : DeviceDatabase.knownModels) {
                // The name is trimmed and upper-cased first, so " yf200 " matches "YF200".
                if (model.toUpperCase().equals(name.trim().toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * DeviceInfo.equals compares serials only, so any history entry with the same serial counts as
     * a match.
     */
    public boolean isInHistory(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            for (DeviceInfo device : history) {
                if (deviceInfo.equals(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeDevice(DeviceInfo deviceInfo) {
        devices.remove(deviceInfo);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Any earlier timer is cancelled so only one ticks; the first tick comes after 500 ms and then
     * one every 1000 ms, so a countdown of 100 expires after about 100 seconds.
     */
    public void startCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (running) {
                    for (DeviceInfo device : DeviceDatabase.this.devices) {
                        int countdown = device.getCountdown();
                        if (countdown > 0) {
                            // A countdown of 1 becomes 0 here and triggers one broadcast; devices
                            // already at 0 are skipped, so each expiry is broadcast once.
                            device.setCountdown(--countdown);
                            if (countdown == 0 && DeviceDatabase.this.context != null) {
                                DeviceDatabase.this.context.sendBroadcast(new Intent("update_list"));
                            }
                        }
                    }
                }
            }
        }, 500L, 1000L);
    }

    public void startUpdates() {
        running = true;
    }

    public void stopUpdates() {
        running = false;
    }

    /**
     * 100 ticks is about 100 seconds at the timer's one-second period.
     */
    public void resetCountdown(String serial) {
        setCountdownBySerial(serial, 100);
    }

    public void setCountdownBySerial(String serial, int countdown) {
        for (DeviceInfo device : devices) {
            if (device.getSerial().equals(serial)) {
                // The broadcast fires only when the device had expired, so listeners hear when it
                // comes back; the loop does not stop at the first match.
                final boolean wasExpired = device.getCountdown() == 0;
                device.setCountdown(countdown);
                if (wasExpired && context != null) {
                    this.context.sendBroadcast(new Intent("update_list"));
                }
            }
        }
    }

    public void updateDevice(DeviceInfo deviceInfo) {
        int i;
        for (i = 0; i < devices.size(); ++i) {
            final DeviceInfo device = devices.get(i);
            if (deviceInfo.equals(device)) {
                // notify is false only when the old entry is still live, its alias differs and its
                // statusB differs; for example, an old entry with countdown 0 always notifies.
                final boolean notify = !(device.getCountdown() != 0 && !java.util.Objects.equals(device.getAlias(), deviceInfo.getAlias()) && device.getStatusB() != deviceInfo.getStatusB());
                deviceInfo.setCountdown(100);
                // The incoming object takes over the stored alias, because parse never sets one.
                deviceInfo.setAlias(devices.get(i).getAlias());
                // Replaced in place, so the device keeps its position in the list.
                devices.set(i, deviceInfo);
                if (notify && this.context != null) {
                    this.context.sendBroadcast(new Intent("update_list"));
                    break;
                }
                break;
            }
        }

        // The history entry with the same serial is replaced by the same object, so both lists
        // then share that instance.
        for (i = 0; i < history.size(); ++i) {
            if (deviceInfo.equals(history.get(i))) {
                history.set(i, deviceInfo);
                break;
            }
        }
    }

    /**
     * Resets statusA on every device with this serial, and sends no broadcast.
     */
    public void clearStatus(String serial) {
        for (DeviceInfo device : devices) {
            if (device.getSerial().equals(serial)) {
                device.setStatusA(0);
            }
        }
    }
}
