/*
 * Holds one event log record that Simple XML maps to an ELog element; every attribute is optional,
 * and strict = false ignores unknown content.
 */
package app.elog;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ELog", strict = false)
public class EventLog {

    @Attribute(name = "OsID", required = false)
    public String OsID;

    @Attribute(name = "eventId", required = false)
    public String eventId;

    @Attribute(name = "logTs", required = false)
    public String logTs;

    /**
     * These five fields have no annotation, so they are not mapped one by one; buildDetScore folds
     * them into detScore.
     */
    public String ft;

    public String mn;

    public String blr;

    public String qty;

    public String lsc;

    @Attribute(name = "uId", required = false)
    public Integer uId;

    @Attribute(name = "status", required = false)
    public String status;

    @Attribute(name = "rdVer", required = false)
    public String rdVer;

    @Attribute(name = "dvcModel", required = false)
    public String dvcModel;

    @Attribute(name = "dvcSerial", required = false)
    public String dvcSerial;

    @Attribute(name = "sysId", required = false)
    public String sysId;

    @Attribute(name = "detScore", required = false)
    public String detScore;

    /**
     * Call this before serialising. Example: mn=3, blr=1, qty=80, ft=2, lsc=5 gives
     * MN=3,BLR=1,QTY=80,FT=2,LSC=5, and a null field appears as the text null.
     */
    public void buildDetScore() {
        detScore = "MN=" + mn +
                ",BLR=" + blr +
                ",QTY=" + qty +
                ",FT=" + ft +
                ",LSC=" + lsc;
    }
}
