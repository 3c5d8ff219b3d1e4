package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.rentevan.rdservice.model.other.DeviceConfig;
import com.rentevan.rdservice.model.other.RDPolicy;
import com.rentevan.rdservice.model.other.ScannerInfo;
import com.rentevan.rdservice.model.sysconfig.res.DK;
import com.rentevan.rdservice.model.sysconfig.res.SysConfig;
import com.rentevan.rdservice.model.sysconfig.res.UC;

import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.elog.EventLog;
import app.elog.EventLogs;

/**
 * The app's SQLite store: scanner records, device configuration per scanner and environment,
 * system and uid configuration, policy and event logs. Callers create an instance per use from any
 * thread, so every instance works on one shared open database.
 */
public class DatabaseHelper {
    private static final String[] TABLES = {"ScannerInfo", "DeviceConfig", "SystemConfig", "UidConfig", "Policy", "EventLog"};
    private static Store store;

    private final SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        db = open(context.getApplicationContext());
    }

    private static synchronized SQLiteDatabase open(Context appContext) {
        if (store == null || store.context != appContext) {
            store = new Store(appContext);
        }
        return store.getWritableDatabase();
    }

    private static final class Store extends SQLiteOpenHelper {
        final Context context;

        Store(Context context) {
            super(context, "rdservice.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ScannerInfo (id INTEGER PRIMARY KEY AUTOINCREMENT, serialNo TEXT UNIQUE, make TEXT,"
                    + " model TEXT, level TEXT, dc TEXT, fd INTEGER, handle INTEGER, secondaryId TEXT, extra TEXT,"
                    + " pcbNo TEXT, firmwareVersion TEXT, initTime TEXT, width INTEGER, height INTEGER,"
                    + " connected INTEGER DEFAULT 0, initialised INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE DeviceConfig (scannerId INTEGER, env TEXT, certificate TEXT, lastInitTime TEXT,"
                    + " elogConfig TEXT, deviceStatus TEXT, aadhaarStatus TEXT, keyBytes TEXT, hmacBytes TEXT,"
                    + " licenceKey TEXT, PRIMARY KEY (scannerId, env))");
            db.execSQL("CREATE TABLE SystemConfig (scannerId INTEGER PRIMARY KEY, xml TEXT)");
            db.execSQL("CREATE TABLE UidConfig (id INTEGER PRIMARY KEY, xml TEXT)");
            db.execSQL("CREATE TABLE Policy (id INTEGER PRIMARY KEY, isLog TEXT, entryTime TEXT, keyValidity TEXT,"
                    + " keyResign TEXT, keyStorePassChange TEXT, keyGenFrom TEXT, reInitTime TEXT)");
            db.execSQL("CREATE TABLE EventLog (uId INTEGER PRIMARY KEY AUTOINCREMENT, createdAt INTEGER, OsID TEXT,"
                    + " eventId TEXT, logTs TEXT, status TEXT, rdVer TEXT, dvcModel TEXT, dvcSerial TEXT, sysId TEXT,"
                    + " detScore TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private ScannerInfo scannerWhere(String where, String... args) {
        try (Cursor c = db.query("ScannerInfo", null, where, args, null, null, "id DESC", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            ScannerInfo info = new ScannerInfo();
            info.id = c.getInt(c.getColumnIndexOrThrow("id"));
            info.serialNo = c.getString(c.getColumnIndexOrThrow("serialNo"));
            info.make = c.getString(c.getColumnIndexOrThrow("make"));
            info.model = c.getString(c.getColumnIndexOrThrow("model"));
            info.level = c.getString(c.getColumnIndexOrThrow("level"));
            info.dc = c.getString(c.getColumnIndexOrThrow("dc"));
            info.fd = c.getInt(c.getColumnIndexOrThrow("fd"));
            info.handle = c.getLong(c.getColumnIndexOrThrow("handle"));
            info.secondaryId = c.getString(c.getColumnIndexOrThrow("secondaryId"));
            info.extra = c.getString(c.getColumnIndexOrThrow("extra"));
            info.pcbNo = c.getString(c.getColumnIndexOrThrow("pcbNo"));
            info.firmwareVersion = c.getString(c.getColumnIndexOrThrow("firmwareVersion"));
            info.initTime = c.getString(c.getColumnIndexOrThrow("initTime"));
            info.width = c.getInt(c.getColumnIndexOrThrow("width"));
            info.height = c.getInt(c.getColumnIndexOrThrow("height"));
            return info;
        }
    }

    /** The connected scanner marked initialised, or null. */
    public ScannerInfo getInitScannerInfo() {
        return scannerWhere("connected = 1 AND initialised = 1");
    }

    /** The connected scanner, initialised or not, or null. */
    public ScannerInfo getActiveScannerInfo() {
        return scannerWhere("connected = 1");
    }

    /** The stored row for the serial; an empty record when the serial is unknown. */
    public ScannerInfo getScannerInfoBySerial(String serialNo) {
        ScannerInfo info = scannerWhere("serialNo = ?", String.valueOf(serialNo));
        return info != null ? info : new ScannerInfo();
    }

    /** Stores the record by serial and marks it connected and initialised. */
    public void saveScannerInfo(ScannerInfo info) {
        if (info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("serialNo", info.serialNo);
        values.put("make", info.make);
        values.put("model", info.model);
        values.put("level", info.level);
        values.put("dc", info.dc);
        values.put("fd", info.fd);
        values.put("handle", info.handle);
        values.put("secondaryId", info.secondaryId);
        values.put("extra", info.extra);
        values.put("pcbNo", info.pcbNo);
        values.put("firmwareVersion", info.firmwareVersion);
        values.put("initTime", info.initTime);
        values.put("width", info.width);
        values.put("height", info.height);
        values.put("connected", 1);
        values.put("initialised", 1);
        if (db.update("ScannerInfo", values, "serialNo = ?", new String[]{String.valueOf(info.serialNo)}) == 0) {
            info.id = (int) db.insert("ScannerInfo", null, values);
        } else {
            info.id = getScannerInfoBySerial(info.serialNo).id;
        }
    }

    /** Detach: clears descriptor, handle and flags; the per-serial level and code stay. */
    public void resetScannerInfo() {
        ContentValues values = new ContentValues();
        values.put("fd", 0);
        values.put("handle", 0);
        values.put("connected", 0);
        values.put("initialised", 0);
        db.update("ScannerInfo", values, null, null);
    }

    public void markScannersUninitialized() {
        ContentValues values = new ContentValues();
        values.put("initialised", 0);
        db.update("ScannerInfo", values, null, null);
    }

    /** The configuration row of the scanner for the environment, or null. */
    public DeviceConfig getDeviceConfig(int scannerId, String env) {
        try (Cursor c = db.query("DeviceConfig", null, "scannerId = ? AND env = ?",
                new String[]{String.valueOf(scannerId), String.valueOf(env)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            DeviceConfig config = new DeviceConfig();
            config.certificate = c.getString(c.getColumnIndexOrThrow("certificate"));
            config.lastInitTime = c.getString(c.getColumnIndexOrThrow("lastInitTime"));
            config.elogConfig = c.getString(c.getColumnIndexOrThrow("elogConfig"));
            config.deviceStatus = c.getString(c.getColumnIndexOrThrow("deviceStatus"));
            config.aadhaarStatus = c.getString(c.getColumnIndexOrThrow("aadhaarStatus"));
            config.keyBytes = c.getString(c.getColumnIndexOrThrow("keyBytes"));
            config.hmacBytes = c.getString(c.getColumnIndexOrThrow("hmacBytes"));
            config.mantraKey = c.getString(c.getColumnIndexOrThrow("licenceKey"));
            return config;
        }
    }

    /** Stores the DK reply for the scanner and environment, stamped with the current time. */
    public void saveDeviceConfig(int scannerId, DK dk, String env) {
        ContentValues values = new ContentValues();
        values.put("certificate", dk.pub);
        values.put("elogConfig", dk.eLConf);
        values.put("deviceStatus", dk.status);
        values.put("aadhaarStatus", dk.aStatus);
        values.put("lastInitTime", now());
        String[] key = {String.valueOf(scannerId), String.valueOf(env)};
        if (db.update("DeviceConfig", values, "scannerId = ? AND env = ?", key) == 0) {
            values.put("scannerId", scannerId);
            values.put("env", env);
            db.insert("DeviceConfig", null, values);
        }
    }

    public void deleteDeviceConfig(int scannerId) {
        db.delete("DeviceConfig", "scannerId = ?", new String[]{String.valueOf(scannerId)});
    }

    /** Blanks every init time, so the next registration run goes online. */
    public void resetDeviceConfigInitTime() {
        ContentValues values = new ContentValues();
        values.put("lastInitTime", "");
        db.update("DeviceConfig", values, null, null);
    }

    private <T> T readXml(String table, String where, String arg, Class<T> type) {
        try (Cursor c = db.query(table, new String[]{"xml"}, where, new String[]{arg}, null, null, null)) {
            return c.moveToFirst() ? new Persister().read(type, c.getString(0), false) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void writeXml(String table, String keyColumn, int key, Object value) {
        try {
            StringWriter writer = new StringWriter();
            new Persister().write(value, writer);
            ContentValues values = new ContentValues();
            values.put(keyColumn, key);
            values.put("xml", writer.toString());
            db.replace(table, null, values);
        } catch (Exception ignored) {
        }
    }

    public SysConfig getSystemConfig(int scannerId) {
        return readXml("SystemConfig", "scannerId = ?", String.valueOf(scannerId), SysConfig.class);
    }

    public void saveSystemConfig(int scannerId, SysConfig sysConfig) {
        writeXml("SystemConfig", "scannerId", scannerId, sysConfig);
    }

    public UC getUidConfig() {
        return readXml("UidConfig", "id = ?", "1", UC.class);
    }

    /** Replaces the stored keys; a null reply removes them. */
    public void saveUidConfig(UC uc) {
        db.delete("UidConfig", null, null);
        if (uc != null) {
            writeXml("UidConfig", "id", 1, uc);
        }
    }

    public RDPolicy getPolicy() {
        try (Cursor c = db.query("Policy", null, null, null, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            RDPolicy policy = new RDPolicy();
            policy.isLog = c.getString(c.getColumnIndexOrThrow("isLog"));
            policy.entryTime = c.getString(c.getColumnIndexOrThrow("entryTime"));
            policy.keyValidity = c.getString(c.getColumnIndexOrThrow("keyValidity"));
            policy.keyResign = c.getString(c.getColumnIndexOrThrow("keyResign"));
            policy.keyStorePassChange = c.getString(c.getColumnIndexOrThrow("keyStorePassChange"));
            policy.keyGenFrom = c.getString(c.getColumnIndexOrThrow("keyGenFrom"));
            policy.reInitTime = c.getString(c.getColumnIndexOrThrow("reInitTime"));
            return policy;
        }
    }

    /** Copies the policy attributes of the system configuration into the single policy row. */
    public void savePolicy(SysConfig sysConfig) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("isLog", sysConfig.isLog);
        values.put("entryTime", sysConfig.entryTime);
        values.put("keyValidity", sysConfig.KeyValidity);
        values.put("keyResign", sysConfig.keyResign);
        values.put("keyStorePassChange", sysConfig.keyStorePassChange);
        values.put("keyGenFrom", sysConfig.keyGenFrom);
        values.put("reInitTime", sysConfig.reinitTime);
        db.replace("Policy", null, values);
    }

    /** Stores a new event log row as pending (status "1") with its time and score. */
    public void saveEventLog(EventLog log) {
        log.buildDetScore();
        log.logTs = now();
        log.OsID = Build.VERSION.RELEASE;
        log.status = "1";
        ContentValues values = new ContentValues();
        values.put("createdAt", System.currentTimeMillis());
        values.put("OsID", log.OsID);
        values.put("eventId", log.eventId);
        values.put("logTs", log.logTs);
        values.put("status", log.status);
        values.put("rdVer", log.rdVer);
        values.put("dvcModel", log.dvcModel);
        values.put("dvcSerial", log.dvcSerial);
        values.put("sysId", log.sysId);
        values.put("detScore", log.detScore);
        log.uId = (int) db.insert("EventLog", null, values);
    }

    /** At most max stored rows, oldest first; never null. */
    public EventLogs getEventLogs(int max) {
        EventLogs logs = new EventLogs();
        try (Cursor c = db.query("EventLog", null, null, null, null, null, "uId", String.valueOf(max))) {
            while (c.moveToNext()) {
                EventLog log = new EventLog();
                log.uId = c.getInt(c.getColumnIndexOrThrow("uId"));
                log.OsID = c.getString(c.getColumnIndexOrThrow("OsID"));
                log.eventId = c.getString(c.getColumnIndexOrThrow("eventId"));
                log.logTs = c.getString(c.getColumnIndexOrThrow("logTs"));
                log.status = c.getString(c.getColumnIndexOrThrow("status"));
                log.rdVer = c.getString(c.getColumnIndexOrThrow("rdVer"));
                log.dvcModel = c.getString(c.getColumnIndexOrThrow("dvcModel"));
                log.dvcSerial = c.getString(c.getColumnIndexOrThrow("dvcSerial"));
                log.sysId = c.getString(c.getColumnIndexOrThrow("sysId"));
                log.detScore = c.getString(c.getColumnIndexOrThrow("detScore"));
                logs.eLog.add(log);
            }
        }
        return logs;
    }

    public void deleteEventLog(Integer uId) {
        db.delete("EventLog", "uId = ?", new String[]{String.valueOf(uId)});
    }

    /** Deletes event log rows older than the given number of days. */
    public void deleteOldLogs(int days) {
        long cutoff = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        db.delete("EventLog", "createdAt < ?", new String[]{String.valueOf(cutoff)});
    }

    public void clearTables() {
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }

    public void clearAllData() {
        clearTables();
    }
}
