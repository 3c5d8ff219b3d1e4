/*
 * Creates, imports, reads, checks and deletes private-key entries with X.509 certificates in a key
 * store whose type, like the algorithm and name strings, comes from CryptoHelper.decrypt. Every
 * operation opens the store afresh with load(null) instead of keeping it, so entries are addressed
 * only by alias. Certificates pass between callers and the store as Base64 DER, and validity is
 * checked against the current time. An out-of-date stored certificate causes its key and its
 * device-config row to be deleted. Most errors are logged through ErrorLogger and turned into
 * empty, null or false results instead of exceptions.
 */
package crypto;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import app.core.DeviceInfoManager;
import app.database.DatabaseHelper;
import helpers.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class KeyStoreManager {

    /**
     * Used as the sink for this class's error logging.
     */
    public DeviceInfoManager logger ;
    public CryptoHelper crypto =new CryptoHelper();

    public KeyStoreManager(Context context){
        // Field initialisers run before the constructor body, so crypto already exists when it is
        // handed to DeviceInfoManager.
        logger =new DeviceInfoManager(context,crypto);
    }

    /**
     * Returns the decimal serial of a Base64 certificate only if it parses and is valid right now;
     * otherwise it returns an empty string, never null.
     */
    public final String getSerialFromCertificate(String pemCert) {
        try {
            // Flag 2 is Base64.NO_WRAP.
            byte[] decodedBytes = Base64.decode(pemCert, 2);
            ByteArrayInputStream publicKeyStream = new ByteArrayInputStream(decodedBytes);
            // From API 28 the factory is requested without an explicit provider; below that, a
            // provider name is passed as well.
            X509Certificate cert = (Build.VERSION.SDK_INT >= 28) ?
                    (X509Certificate) CertificateFactory.getInstance(crypto.decrypt("")).generateCertificate(publicKeyStream) :
                    (X509Certificate) CertificateFactory.getInstance(crypto.decrypt(""), crypto.decrypt("")).generateCertificate(publicKeyStream);
            try {
                // An expired or not-yet-valid certificate is logged and falls through to the empty
                // return after the finally closes the stream.
                cert.checkValidity(Calendar.getInstance().getTime());
                return cert.getSerialNumber().toString();
            } catch (Exception e) {
                logger.writeErrorLog("Error while check public key certificate validity :: " + e.toString());
            } finally {
                publicKeyStream.close();
            }
            return "";
        } catch (Exception e2) {
            ErrorLogger.log(e2, new StringBuilder("Error while check public key certificate :: "), logger);
            return "";
        }
    }

    /**
     * Deletes every alias the store lists.
     */
    public void deleteAllKeys() {

        try {
            KeyStore keystore = KeyStore.getInstance(crypto.decrypt(""));
            keystore.load(null);
            Enumeration<String> aliases = keystore.aliases();
            while (aliases.hasMoreElements()) {
                keystore.deleteEntry(aliases.nextElement());
            }
        }catch (Exception e){
            ErrorLogger.log(e, new StringBuilder("Error while delete all key store :: "), logger);
        }
    }

    public void deleteKey(String alias) {
        try{
            KeyStore keystore = KeyStore.getInstance(crypto.decrypt(""));
            keystore.load(null);
            keystore.deleteEntry(alias);
        }catch (Exception e){
            ErrorLogger.log(e, new StringBuilder("Error while delete key store :: "), logger);
        }
    }

    /**
     * Creates a self-signed 2048-bit key pair valid from now for validityPeriod minutes and stores
     * it under alias, replacing any entry there; e.g. 1440 gives a one-day certificate. On any
     * failure it logs and returns false.
     */
    public boolean createKey(String alias, int validityPeriod) {
        try {
            // The zone sets only the calendar fields; getTime gives the same instant in any zone,
            // so the validity window is unaffected.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
            Calendar calEnd = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
            // Adding time to start time of certificate
            calEnd.add(Calendar.MINUTE, validityPeriod);
            Date start = cal.getTime();
            Date end = calEnd.getTime();
            KeyPairGenerator kpgen = KeyPairGenerator.getInstance(crypto.decrypt(""));
            kpgen.initialize(2048);
            KeyPair javaKeyPair = kpgen.generateKeyPair();
            String distinguishedName = crypto.decrypt("");
            X500Name x500Name = new X500Name(distinguishedName);
            X500Name x500NameIssuer = new X500Name(distinguishedName);
            // Subject and issuer are the same name, and the serial is the current time in
            // milliseconds, so two keys made in the same millisecond share a serial.
            X509v3CertificateBuilder v3CertGen = new JcaX509v3CertificateBuilder(x500Name, BigInteger.valueOf(Calendar.getInstance().getTimeInMillis()), start, end, x500NameIssuer, javaKeyPair.getPublic());
            // Below API 28 the converter and the signer are given an explicit provider.
            X509Certificate cert = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ?
                    new JcaX509CertificateConverter().getCertificate(
                            v3CertGen.build(new JcaContentSignerBuilder(crypto.decrypt("")).build(javaKeyPair.getPrivate()))) :
                    new JcaX509CertificateConverter().setProvider("").getCertificate(v3CertGen.build(new JcaContentSignerBuilder(crypto.decrypt("")).setProvider("").build(javaKeyPair.getPrivate())));

            Certificate[] chain = {cert};
            KeyStore keystore = KeyStore.getInstance(crypto.decrypt(""));
            keystore.load(null);
            // The entry is stored with no password and a one-certificate chain.
            keystore.setKeyEntry(alias, javaKeyPair.getPrivate(), null, chain);
            return true;
        } catch (Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("Error while create new Key :: "), logger);
            return false;
        }
    }

    /**
     * Returns the decimal serial of the alias's certificate, or an empty string if the alias is
     * absent or reading fails.
     */
    public String getCertificateSerial(String alias) {
        try{
            KeyStore keystore = KeyStore.getInstance(crypto.decrypt(""));
            keystore.load(null);
            if(keystore.containsAlias(alias)){
                X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
                return cert.getSerialNumber().toString();
            }
            return "";
        }catch (Exception e){
            ErrorLogger.log(e, new StringBuilder("Error while read certificate :: "), logger);
            return "";
        }
    }

    /**
     * Returns the alias's certificate as Base64 DER with line wrapping, or null when the alias is
     * missing, reading fails or the certificate is outside its validity.
     */
    public String getEncodedCertificate(String alias, DatabaseHelper db, int macId) {
        try{
            KeyStore keystore = KeyStore.getInstance(crypto.decrypt(""));
            keystore.load(null);
            if(keystore.containsAlias(alias)){
                X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
                try{
                    cert.checkValidity(Calendar.getInstance().getTime());
                }catch (Exception e) {
                    // An out-of-date certificate removes both the device-config row for macId and
                    // the key, so later lookups find neither.
                    db.deleteDeviceConfig(macId);
                    deleteKey(alias);
                    return null;
                }
                return Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT);
            }
            return null;
        }catch (Exception e){
            ErrorLogger.log(e, new StringBuilder("Error while read certificate :: "), logger);
            return null;
        }
    }

    /**
     * Unlike the other lookups, failures here are not logged and simply read as no key.
     */
    public boolean hasKey(String alias) {
        try {
            KeyStore keystore = KeyStore.getInstance(crypto.decrypt(""));
            keystore.load(null);
            return keystore.containsAlias(alias);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when the given Base64 certificate is currently valid and byte-for-byte
     * equal to the one stored under alias.
     */
    public boolean verifyCertificate(String encodedCert, String alias){
        try {
            String serial = getSerialFromCertificate(encodedCert);
            // The serial's value is not compared; a non-empty result only means the certificate
            // parsed and is in date.
            if(serial.length()>0) {
                // A matching serial alone proves nothing: the presented certificate must be the
                // one stored with the device key, serial and all.
                KeyStore keystore = KeyStore.getInstance(crypto.decrypt(""));
                keystore.load(null);
                Certificate stored = keystore.getCertificate(alias);
                return stored != null && Arrays.equals(stored.getEncoded(), Base64.decode(encodedCert, 2));
            }else{
                return false;
            }
        }catch (Exception e){
            ErrorLogger.log(e, new StringBuilder("Error while verify public key certificate :: "), logger);
            return false;
        }
    }

    /**
     * Loads a Base64 key store protected by password, takes the private key of its first alias,
     * pairs it with the Base64 certificate in publicKey, and stores both under strAlias in the
     * device store.
     */
    public void importKey(String strAlias,String keyStore,String publicKey,String password) {
        try {
            KeyStore importedStore = KeyStore.getInstance(crypto.decrypt(""));
            importedStore.load(new ByteArrayInputStream(Base64.decode(keyStore, Base64.NO_WRAP)), password.toCharArray());
            // The same password opens the store and the entry; only the first alias is read, and
            // an entry that is not a private key fails the cast and is logged.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) importedStore.getEntry(importedStore.aliases().nextElement(), new KeyStore.PasswordProtection(password.toCharArray()));
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            ByteArrayInputStream publicKeyStream = new ByteArrayInputStream(Base64.decode(publicKey, Base64.NO_WRAP));
            // The certificate from publicKey replaces whatever chain the imported entry carried.
            Certificate certificate = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ?
                    CertificateFactory.getInstance(crypto.decrypt("")).generateCertificate(publicKeyStream) :
                    CertificateFactory.getInstance(crypto.decrypt(""), crypto.decrypt("")).generateCertificate(publicKeyStream);
            publicKeyStream.close();
            X509Certificate x509Certificate = (X509Certificate) certificate;
            KeyStore keystore = KeyStore.getInstance(crypto.decrypt(""));
            keystore.load(null);
            keystore.setKeyEntry(strAlias, privateKey, null, new Certificate[]{x509Certificate});
        } catch (Exception e2) {
            // Failures are only logged, so callers get no sign that the import did not happen.
            ErrorLogger.log(e2, new StringBuilder("Error while write key store :: "), logger);
        }
    }
}
