package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentevan.rdservice.model.other.DeviceConfig;
import com.rentevan.rdservice.model.other.ScannerInfo;
import com.rentevan.rdservice.model.sysconfig.res.DK;
import com.rentevan.rdservice.model.sysconfig.res.SysConfig;
import com.rentevan.rdservice.model.sysconfig.res.UC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.VersionComparator;
import app.elog.EventLog;
import app.elog.EventLogs;
import app.error.ErrorCodes;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private static ScannerInfo scanner(String serial) {
        ScannerInfo info = new ScannerInfo();
        info.serialNo = serial;
        info.make = "MAKE";
        info.model = "MODEL";
        info.level = "L0";
        info.dc = "code-1";
        info.fd = 7;
        info.handle = 42L;
        return info;
    }

    @Test
    public void scannerRecordLifecycle() {
        assertNull(db.getInitScannerInfo());
        ScannerInfo saved = scanner("S1");
        db.saveScannerInfo(saved);
        ScannerInfo read = new DatabaseHelper(RuntimeEnvironment.getApplication()).getInitScannerInfo();
        assertEquals(saved.id, read.id);
        assertEquals("S1", read.serialNo);
        assertEquals(42L, read.handle);
        assertEquals(7, read.fd);

        db.markScannersUninitialized();
        assertNull(db.getInitScannerInfo());
        assertEquals("S1", db.getActiveScannerInfo().serialNo);

        // Detach forgets the connection but keeps the per-serial level and device code.
        db.resetScannerInfo();
        assertNull(db.getActiveScannerInfo());
        ScannerInfo known = db.getScannerInfoBySerial("S1");
        assertEquals("code-1", known.dc);
        assertEquals("L0", known.level);
        assertEquals(0, known.fd);
        assertNull(db.getScannerInfoBySerial("unknown").serialNo);

        // Saving the same serial again updates the row instead of adding one.
        db.saveScannerInfo(scanner("S1"));
        assertEquals(saved.id, db.getInitScannerInfo().id);
    }

    @Test
    public void deviceConfigIsKeptPerScannerAndEnvironment() {
        DK dk = new DK();
        dk.pub = "CERT";
        dk.status = "1";
        dk.aStatus = "1";
        dk.eLConf = "5|10|7|0|2";
        db.saveDeviceConfig(3, dk, "P");
        assertNull(db.getDeviceConfig(3, "S"));
        DeviceConfig config = db.getDeviceConfig(3, "P");
        assertEquals("CERT", config.certificate);
        assertEquals("5|10|7|0|2", config.elogConfig);
        assertTrue(config.lastInitTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        db.resetDeviceConfigInitTime();
        assertEquals("", db.getDeviceConfig(3, "P").lastInitTime);
        db.deleteDeviceConfig(3);
        assertNull(db.getDeviceConfig(3, "P"));
    }

    @Test
    public void configurationAndPolicyRoundTrip() {
        assertNull(db.getSystemConfig(1));
        SysConfig sys = new SysConfig();
        sys.dpId = "DP";
        sys.rdsVer = "1.0.8";
        sys.reinitTime = "12";
        sys.KeyValidity = "600";
        db.saveSystemConfig(1, sys);
        assertEquals("DP", db.getSystemConfig(1).dpId);
        db.savePolicy(sys);
        assertEquals("12", db.getPolicy().reInitTime);
        assertEquals("600", db.getPolicy().keyValidity);

        UC uc = new UC();
        uc.sPub = "stage-key";
        db.saveUidConfig(uc);
        assertEquals("stage-key", db.getUidConfig().sPub);
        db.saveUidConfig(null);
        assertNull(db.getUidConfig());

        db.clearTables();
        assertNull(db.getSystemConfig(1));
        assertNull(db.getPolicy());
    }

    @Test
    public void eventLogsAreReadInBatchesAndDeletedById() {
        for (int i = 0; i < 3; i++) {
            EventLog log = new EventLog();
            log.eventId = "SSD";
            log.mn = String.valueOf(i);
            db.saveEventLog(log);
        }
        EventLogs batch = db.getEventLogs(2);
        assertEquals(2, batch.eLog.size());
        EventLog first = batch.eLog.get(0);
        assertNotNull(first.uId);
        assertTrue(first.detScore.startsWith("MN=0,"));
        db.deleteEventLog(first.uId);
        assertEquals(2, db.getEventLogs(10).eLog.size());
        db.deleteOldLogs(1);
        assertEquals(2, db.getEventLogs(10).eLog.size());
        db.deleteOldLogs(-1);
        assertEquals(0, db.getEventLogs(10).eLog.size());
    }

    @Test
    public void versionsCompareNumerically() {
        VersionComparator comparator = new VersionComparator();
        assertEquals(-1, comparator.compare("1.0.8", "1.0.10"));
        assertEquals(0, comparator.compare("1.0.8", "1.0.8"));
        assertEquals(1, comparator.compare("1.1", "1.0.9"));
    }

    @Test
    public void everyCodeHasAText() {
        assertEquals("Internal error", ErrorCodes.describe(999));
        assertTrue(ErrorCodes.describe(-1140).contains("-1140"));
    }
}
