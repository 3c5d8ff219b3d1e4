// Stand-in for the fingerprint device SDK's capture request holder
// (com.rentevan.mfs100.RDCaptureInfo): the PID options and demographic fields handed to
// mfs100api.RDCapture.
package com.rentevan.mfs100;

import java.util.List;

public class RDCaptureInfo {
    public String wadh, demo_lang;
    public String pa_co, pa_country, pa_dist, pa_house, pa_lm, pa_loc, pa_ms, pa_pc, pa_po, pa_state,
            pa_street, pa_subdist, pa_vtc;
    public String pfa_av, pfa_lav, pfa_ms;
    public int pfa_lmv, pfa_mv;
    public String pi_dob, pi_dobt, pi_email, pi_gender, pi_lname, pi_ms, pi_name, pi_phone;
    public int pi_age, pi_dob_year, pi_dob_month, pi_dob_date, pi_lmv, pi_mv;
    public String pv_otp, pv_pin;
    public int demo_len, otp_len;
    public String fingerType, aliasName, DPId, RDSId, RDSVer, PidVer, DC, faceType, MI, env;
    public int pidFormat, noOfFinger, compressionType, faceDataLen;
    public List<String> fingerPosition;
    public byte[] faceData;
    public byte[] uidaiPublicKey;
}
