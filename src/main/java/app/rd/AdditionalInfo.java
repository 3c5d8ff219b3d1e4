package app.rd;

import com.rentevan.rdservice.model.capture.Param;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The additional_info element of DeviceInfo: Param entries with no wrapper of their own.
 */
@Root(name = "additional_info", strict = false)
public class AdditionalInfo {
    @ElementList(inline = true, entry = "Param", required = false)
    public List<Param> params;
}
