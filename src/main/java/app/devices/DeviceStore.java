package app.devices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import scale.device.DeviceInfo;

public class DeviceStore {
    private static DeviceStore instance;
    private DeviceDbHelper helper;
    private SQLiteDatabase database;
    @SuppressWarnings("unused")
    private Context context;

    /**
     * Constructor por Defecto
     */
    private DeviceStore(Context context) {
        if (helper == null) {
            helper = new DeviceDbHelper(context);
        }

        this.context = context;
    }

    /**
     * Metodo que devuelve la instancia unica de DeviceStore
     */
    public synchronized static DeviceStore getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored once the instance
        // exists.
        if (instance == null) {
            instance = new DeviceStore(context);
        }

        return instance;
    }

    /**
     * Metodo que abre la base de datos si no esta abierta.
     */
    private void openDatabase() {
        // One SQLiteDatabase handle is shared by every method; it is reopened here whenever an
        // earlier call has closed it.
        if (this.database == null || !this.database.isOpen()) {
            this.database = helper.getWritableDatabase();
        }
    }

    /**
     * Metodo que cierra la base de datos despues de concluir una operacion con ella.
     */
    public void closeDatabase() {
        if (this.database != null) {
            this.database.close();
        }
    }

    // CRUD DE LA CLASE DEVICE INFO / DEVICES INFORMATION IN DEVICE TABLE

    /**
     * Metodo que se encarga de inicializar los ContentValues necesarios para guardar un dispositivo
     *
     * @return <b>ContentValues</b>
     */
    private ContentValues toContentValues(DeviceInfo deviceInfo) {
        ContentValues values = new ContentValues();
        values.put("deviceName", deviceInfo.getModel());
        values.put("address", deviceInfo.getSerial());
        values.put("type", deviceInfo.getProductCode());
        values.put("location", deviceInfo.getAlias());
        return values;
    }

    /**
     * Metodo que borra filas de una tabla
     *
     * @return Retorna True si se filas fueron borradas y False si se borro ninguna.
     */
    private boolean deleteRows(String table, String clause, String[] args) {
        int nRowsDeleted;
        this.openDatabase();


        // A null clause deletes every row in the table.
        nRowsDeleted = this.database.delete(table, clause, args);

        this.closeDatabase();
        return nRowsDeleted > 0;
    }

    /**
     * Metodo que hace una query en una tabla
     */
    private Cursor query(String table, String[] fields, String clause,
                         String[] args, String orderBy) {
        Cursor cursor = null;
        this.openDatabase();
        // The cursor stays open on the shared database handle, so the caller must read it before
        // anything calls closeDatabase.
        cursor = this.database.query(table, fields, clause, args, null, null,
                orderBy);
        return cursor;
    }

    /**
     * Metodo para ejecutar operaciones de un update en la BD
     *
     * @return Retorna True si se filas fueron actualizadas y False si no se actualizo ninguna.
     */
    private boolean updateRows(String table, ContentValues values, String clause,
                               String[] args) {
        int nRowsUpdated;
        this.openDatabase();


        nRowsUpdated = this.database.update(table, values, clause, args);

        this.closeDatabase();
        return nRowsUpdated > 0;
    }

    /**
     * Metodo para obtener todas los dispositivos guardados en bd
     *
     * @return Cursor con el conjunto de dispositivos, o null si hubo un error
     */
    private Cursor queryAllDevices() {
        String[] fields = null;
        String clause = null;
        String[] args = null;
        String orderBy = null;
        Cursor devicesCursor = null;
        this.openDatabase();
        try {


            // The fifth argument is groupBy, so orderBy fills that slot, and rows are sorted by
            // type ascending.
            devicesCursor = this.database.query("DevicesTable", fields,
                    clause, args, orderBy, null, "type ASC");


        } catch (SQLException e) {
            Log.e("apps", Log.getStackTraceString(e));
        }
        return devicesCursor;
    }

    /**
     * Metodo para obtener todas los dispositivos por dirección MAC de la bd
     *
     * @return Cursor con los dispositivos, o null si hubo un error
     */
    private Cursor queryByAddress(String mac) {
        Cursor devicesCursor = null;
        String[] fields = {"deviceName", "address", "type", "location"};
        String clause = "address = ?";
        // The MAC is passed as a bound argument, so it is matched as a literal value and not
        // parsed as SQL.
        String[] args = {String.valueOf(mac)};

        try {
            devicesCursor = query("DevicesTable", fields, clause, args, null);
        } catch (SQLException e) {
            Log.e("apps", Log.getStackTraceString(e));
        }
        return devicesCursor;
    }

    /**
     * Metodo para leer el cursor de un dispositivo y extraer la información
     *
     * @param deviceCursor Cursor con la información
     * @return DeviceInfo con la información, o null si no se pudo leer
     */
    private DeviceInfo readDevice(Cursor deviceCursor) {
        DeviceInfo deviceInfo = null;

        // Begin accessing cursor data.
        try {
            // Columns are looked up by name, so every query that feeds this method must select
            // these four columns.
            String name = deviceCursor.getString(deviceCursor.getColumnIndex("deviceName"));
            String address = deviceCursor.getString(deviceCursor.getColumnIndex("address"));
            String location = deviceCursor.getString(deviceCursor.getColumnIndex("location"));
            int deviceType = deviceCursor.getInt(deviceCursor.getColumnIndex("type"));

            // The constructor takes location before type, unlike the column order in
            // toContentValues.
            deviceInfo = new DeviceInfo(name,location,deviceType,address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Metodo para guardar un dispositivo; si ya existe uno con la misma dirección se actualiza
     *
     * @param deviceInfo dispositivo a guardar
     * @return Siempre null
     */
    public synchronized DeviceInfo save(DeviceInfo deviceInfo) {
        this.openDatabase();
        try {
            if (!database.isOpen()) database = helper.getWritableDatabase();
            // The lookup closes its cursor but not the database, and the insert below uses the
            // same handle; updateRows instead closes the database before this method's own
            // closeDatabase.
            if (getDeviceByAddress(deviceInfo.getSerial()) != null) {
                // Every row with this address is updated, even if duplicates exist.
                updateRows("DevicesTable", toContentValues(deviceInfo), "address = ?", new String[]{String.valueOf(deviceInfo.getSerial())});
            } else {
                database.insert("DevicesTable", null,
                        toContentValues(deviceInfo));
            }
        } catch (SQLException e) {
            Log.e("apps", Log.getStackTraceString(e));
        }
        this.closeDatabase();

        return null;
    }

    /**
     * Metodo que obtiene todos los dispositivos guardados.
     *
     * @return Lista con los dispositivos
     */
    public synchronized ArrayList<DeviceInfo> getAllDevices() {
        this.openDatabase();
        ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        Cursor devicesCursor = queryAllDevices();

        // queryAllDevices returns null after an SQLException, and then an empty list is returned.
        if (devicesCursor != null) {
            while (devicesCursor.moveToNext()) {
                DeviceInfo device = this.readDevice(devicesCursor);
                // Null entries are kept, so the list size matches the row count.
                devices.add(device);
            }
            devicesCursor.close();
        }
        this.database.close();
        return devices;
    }

    /**
     * Metodo que obtiene un dispositivo por su dirección MAC.
     *
     * @param mac dirección MAC del dispositivo que se busca
     * @return El dispositivo, o null si no hay exactamente uno
     */
    public synchronized DeviceInfo getDeviceByAddress(String mac) {
        DeviceInfo device = null;
        Cursor deviceCursor = queryByAddress(mac);
        if (deviceCursor != null) {
            // With zero or duplicate rows for the MAC this returns null, and save then inserts
            // another row, so one duplicate leads to more duplicates.
            if (deviceCursor.getCount() == 1) {
                deviceCursor.moveToFirst();
                device = readDevice(deviceCursor);
            }
            deviceCursor.close();
        }
        return device;
    }

    /**
     * Metodo que cuenta todos los dispositivos guardados
     *
     * @return Numero total de dispositivos.
     */
    public synchronized int countDevices() {
        int count;
        Cursor cursor;

        this.openDatabase();
        // Every row is loaded only to count it, so the cost grows with the table size.
        cursor = this.database.rawQuery("SELECT * FROM "
                + "DevicesTable", null);

        count = cursor.getCount();

        cursor.close();
        this.closeDatabase();

        return count;
    }

    /**
     * Metodo mediante el cual eliminamos un dispositivo por su dirección MAC
     *
     * @param deviceAddress La dirección del dispositivo a eliminar
     * @return true|false
     */
    public synchronized boolean deleteByAddress(String deviceAddress) {
        boolean result = false;
        // deleteRows opens and closes the database itself, so the closeDatabase below runs on a
        // handle that is already closed.
        this.openDatabase();
        try {
            String clause = "address = ?";
            String[] args = {String.valueOf(deviceAddress)};
            result = deleteRows("DevicesTable", clause, args);
        } catch (SQLException e) {
            Log.e("apps", Log.getStackTraceString(e));
        }
        this.closeDatabase();
        return result;
    }
    /**
     * Metodo para actualizar la locación de un dispositivo
     *
     * @param address Dirección MAC
     * @param location Locación del dispositivo
     */
    public synchronized void updateLocation(String address, String location) {
        this.openDatabase();
        ContentValues deviceLocation = new ContentValues();
        deviceLocation.put("location", location);
        // The result is not checked, so an unknown address leaves the table unchanged without any
        // signal.
        this.database.update("DevicesTable", deviceLocation, "address = ?",
                new String[] {String.valueOf(address)});
        this.closeDatabase();
    }

}
