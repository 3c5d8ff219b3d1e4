package app.demo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Demo element of PidOptions with its identity (Pi), address (Pa), full address (Pfa) and
 * OTP/PIN (Pv) parts; every part and attribute is optional.
 */
@Root(name = "Demo", strict = false)
public class DemoData {
    @Attribute(required = false)
    public String lang;

    @Element(name = "Pi", required = false)
    public Pi pi;

    @Element(name = "Pa", required = false)
    public Pa pa;

    @Element(name = "Pfa", required = false)
    public Pfa pfa;

    @Element(name = "Pv", required = false)
    public Pv pv;

    @Root(name = "Pi", strict = false)
    public static class Pi {
        @Attribute(required = false) public String age;
        @Attribute(required = false) public String dob;
        @Attribute(required = false) public String dobt;
        @Attribute(required = false) public String email;
        @Attribute(required = false) public String gender;
        @Attribute(required = false) public String lmv;
        @Attribute(required = false) public String lname;
        @Attribute(required = false) public String ms;
        @Attribute(required = false) public String mv;
        @Attribute(required = false) public String name;
        @Attribute(required = false) public String phone;
    }

    @Root(name = "Pa", strict = false)
    public static class Pa {
        @Attribute(required = false) public String co;
        @Attribute(required = false) public String country;
        @Attribute(required = false) public String dist;
        @Attribute(required = false) public String house;
        @Attribute(required = false) public String lm;
        @Attribute(required = false) public String loc;
        @Attribute(required = false) public String ms;
        @Attribute(required = false) public String pc;
        @Attribute(required = false) public String po;
        @Attribute(required = false) public String state;
        @Attribute(required = false) public String street;
        @Attribute(required = false) public String subdist;
        @Attribute(required = false) public String vtc;
    }

    @Root(name = "Pfa", strict = false)
    public static class Pfa {
        @Attribute(required = false) public String av;
        @Attribute(required = false) public String lav;
        @Attribute(required = false) public String lmv;
        @Attribute(required = false) public String ms;
        @Attribute(required = false) public String mv;
    }

    @Root(name = "Pv", strict = false)
    public static class Pv {
        @Attribute(required = false) public String otp;
        @Attribute(required = false) public String pin;
    }
}
