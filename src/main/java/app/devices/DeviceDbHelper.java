package app.devices;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <b>Clase</b> DeviceDbHelper <br/>
 * <b>Descripción:</b> Helper de la base de datos.<br/>
 */
public class DeviceDbHelper extends SQLiteOpenHelper {

    private Context context;


    /**
     * Constructor
     */
    public DeviceDbHelper(Context context) {
        // The schema version is 1; raising it calls onUpgrade, which leaves existing tables
        // unchanged.
        super(context, "devices.db", null, 1);
        this.context = context;
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Metodo para crear las tablas de la base de datos
     */
    private void createTables(SQLiteDatabase db) {
        StringBuffer sqlQuery;

        // Creación de tabla de dispositivos
        sqlQuery = new StringBuffer("CREATE TABLE " + "[" + "DevicesTable" + "]" + "(");
        // The id column is never read or written by DeviceStore; rows are identified only by
        // address, which has no unique constraint.
        sqlQuery.append("[" + "id" + "] " + "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sqlQuery.append("[" + "deviceName" + "] " + "text,");
        sqlQuery.append("[" + "location" + "] " + "text,");
        sqlQuery.append("[" + "type" + "] " + "integer,");
        sqlQuery.append("[" + "address" + "] " + "text" + ")");
        db.execSQL(sqlQuery.toString());

    }


    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when devices.db does not exist yet, so schema edits in createTables do
        // not reach existing installs.
        this.createTables(db);
    }


}
