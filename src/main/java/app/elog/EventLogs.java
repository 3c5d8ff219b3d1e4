/*
 * Wraps the ELog records as ELogs; with inline set, each record is a direct child element with no
 * list wrapper.
 */
package app.elog;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ELogs", strict = false)
public class EventLogs {

    @ElementList(inline = true, name = "ELog", required = false)
    public List<EventLog> eLog = new ArrayList<>();

}
