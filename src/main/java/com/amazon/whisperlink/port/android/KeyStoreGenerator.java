/*
 * Creates and caches two BKS files under the app's files/keystores directory: a key store holding
 * a new 2048-bit RSA key with a self-signed certificate, and a trust store. Both are protected by
 * the per-package password from getPassword. getKeyStorePath and getTrustStorePath first check a
 * static cached File, then the disk, and generate a store only when neither is present. The clear
 * methods delete the file and reset the cache, so the next getter call builds a fresh store. The
 * password is derived from Build.SERIAL and the package name and cached per package in a
 * concurrent map.
 */
package com.amazon.whisperlink.port.android;

import android.content.Context;
import android.os.Build;

import com.amazon.whisperlink.util.EncryptionUtil;
import com.android.org.bouncycastle.asn1.x509.X509Name;
import com.android.org.bouncycastle.jce.provider.BouncyCastleProvider;
import com.android.org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

// Generates and gets a BouncyCastle KeyStore and TrustStore, placed in the
// app's internal storage under the /files/keystores folder.
public class KeyStoreGenerator {

  // WhisperLink keystore and truststore names
  private static final String KEYSTORE_NAME = "KeyStore.ks";
  /**
   * Both files live side by side in the directory returned by getKeyStoreRoot.
   */
  private static final String TRUSTSTORE_NAME = "TrustStore.ks";
  // The type for WhisperLink keystore and truststore
  private static final String KEYSTORE_TYPE = "BKS";

  // WhisperLink keystore root name
  private static final String KEYSTORE_ROOT = "keystores";

  // Key entry and certificate parameters
  private static final String WP_KEY_ENTRY_ALIAS = "wpmain";
  /**
   * These values fill both the issuer and the subject name of the generated certificate, so the
   * certificate is self-issued.
   */
  private static final String KEY_GEN_ALG = "RSA";
  private static final String COMMON_NAME = "WP";
  private static final String ORG = "Example Org";
  private static final String ORG_UNIT = "Example Unit";
  private static final String SIGNATURE_ALG = "MD5WithRSA";
  private static final String LOCALITY = "Exampletown";
  private static final String STATE = "CA";
  private static final String COUNTRY_CODE = "USA";

  private static final String TAG = KeyStoreGenerator.class.getSimpleName();

  /**
   * These are shared by all callers. While a field is null, the matching getter looks on disk
   * again and generates the store if the file is missing.
   */
  private static File keystoreFile;
  private static File truststoreFile;

  // Map from package name to password used to access the keystore
  private static Map<String, String> pwdMap = new ConcurrentHashMap<>();

  /**
   * The path is resolved through getKeyStorePath, which can create the directory and even generate
   * a store just before it is deleted. Resetting the cache makes the next getKeyStorePath call
   * create a new key pair.
   */
  public static void clearKeyStore(Context context) throws FileNotFoundException {
    getKeyStorePath(context).delete();
    keystoreFile = null;
  }

  /**
   * Same pattern as clearKeyStore, but for the trust store and its cached field.
   */
  public static void clearTrustStore(Context context) throws FileNotFoundException {
    getTrustStorePath(context).delete();
    truststoreFile = null;
  }

  @SneakyThrows
  private static File generateKeyStore(Context context,
                                       String pwd,
                                       String cn,
                                       String o,
                                       String ou,
                                       String l,
                                       String st,
                                       String c) {
    // The BouncyCastle provider is registered so that the "BKS" type resolves.
    // Security.addProvider does nothing if a provider with that name is already installed, so
    // repeated calls do not stack.
    Security.addProvider(new BouncyCastleProvider());
    KeyPairGenerator kpg;
    kpg = KeyPairGenerator.getInstance(KEY_GEN_ALG);
    kpg.initialize(2048);
    KeyPair kp = kpg.genKeyPair();
    PrivateKey privKey = kp.getPrivate();
    PublicKey pubKey = kp.getPublic();
    Certificate[] trustChain = new Certificate[1];
    RSAPublicKey rsaPublicKey = (RSAPublicKey) pubKey;
    RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) privKey;
    // The certificate is signed with the key pair's own private key, which makes the one-element
    // chain a self-signed root.
    Certificate trustCertificate = makeCertificate(rsaPrivateKey, rsaPublicKey, cn, o, ou, l, st, c);
    trustChain[0] = trustCertificate;

    KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
    // Loading with null initializes an empty in-memory store; setKeyEntry throws if the store was
    // never loaded.
    ks.load(null);

    char[] keystorePassword = pwd.toCharArray();

    // The same password protects the key entry and the store file, so a reader must supply
    // getPassword's value for both.
    ks.setKeyEntry(WP_KEY_ENTRY_ALIAS,
                   privKey,
                   keystorePassword,
                   trustChain);
    File keystore = new File(getKeyStoreRoot(context), KEYSTORE_NAME);
    FileOutputStream storeOut = null;
    try {
      // An existing file of the same name is overwritten.
      storeOut = new FileOutputStream(keystore);
      ks.store(storeOut, keystorePassword);
    } finally {
      // The stream is closed in finally even when store throws; the exception still propagates
      // through @SneakyThrows.
      if (storeOut != null) {
        storeOut.close();
      }
    }
    return keystore;
  }

  @SneakyThrows
  private static File generateTrustStore(Context context,
                                         String pwd,
                                         Certificate[] trustedCA) {
    // The provider is needed here for the same reason as in generateKeyStore.
    Security.addProvider(new BouncyCastleProvider());

    KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
    ks.load(null);
    // A null array yields an empty trust store, which is what getTrustStorePath requests.
    if (trustedCA != null) {
      for (Certificate certificate : trustedCA) {
        // Each alias is the certificate's toString text, so two certificates with identical text
        // keep only the last one.
        ks.setCertificateEntry(certificate.toString(), certificate);
      }
    }
    char[] truststorePass = pwd.toCharArray();

    File keystore = new File(getKeyStoreRoot(context), TRUSTSTORE_NAME);
    FileOutputStream storeOut = null;
    try {
      storeOut = new FileOutputStream(keystore);
      ks.store(storeOut, truststorePass);
    } finally {
      if (storeOut != null) {
        storeOut.close();
      }
    }
    return keystore;
  }

  public static File getKeyStorePath(Context context) throws FileNotFoundException {
    if (keystoreFile == null) {
      File keystore = new File(getKeyStoreRoot(context), KEYSTORE_NAME);
      // Only existence is checked; an existing file is reused without being opened or checked
      // against the current password.
      if (!keystore.exists()) {
        keystoreFile = generateKeyStore(context, getPassword(context),
                                                 COMMON_NAME, ORG, ORG_UNIT, LOCALITY, STATE, COUNTRY_CODE);
      } else {
        keystoreFile = keystore;
      }
    }
    return keystoreFile;
  }

  private static File getKeyStoreRoot(Context context) throws FileNotFoundException {
    File keystoreRoot = new File(context.getFilesDir(), KEYSTORE_ROOT);
    if (!keystoreRoot.exists()) {
      // The result of mkdirs is ignored. The check that follows catches a failed creation, and it
      // also rejects a regular file occupying the path.
      keystoreRoot.mkdirs();
    }
    if (!keystoreRoot.exists() || keystoreRoot.isFile()) {
      throw new FileNotFoundException(keystoreRoot.getAbsolutePath()
                                      + "directory not found");
    }
    return keystoreRoot;
  }

  // Returns a password derived from the device serial and the package name.
  public static String getPassword(Context context) {
    // The cache key is the package name, so every Context from the same app gets the same
    // password.
    String packageName = context.getApplicationInfo().packageName;
    String pwd = pwdMap.get(packageName);
    if (pwd == null) {
      // to get a unique password for the package
      int uniqueFactor = (Build.SERIAL + packageName).hashCode();
      // convert to password
      pwd = EncryptionUtil.base64Encode(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(uniqueFactor).array());
      // If two threads race here, both compute the same deterministic value, so the duplicate put
      // is harmless.
      pwdMap.put(packageName, pwd);
    }
    return pwd;
  }

  public static File getTrustStorePath(Context context) throws FileNotFoundException {
    if (truststoreFile == null) {
      File keystore = new File(getKeyStoreRoot(context), TRUSTSTORE_NAME);
      if (!keystore.exists()) {
        // No certificates are passed, so a newly generated trust store starts empty.
        truststoreFile = generateTrustStore(context, getPassword(context), null);
      } else {
        truststoreFile = keystore;
      }
    }
    return truststoreFile;
  }

  @SneakyThrows
  private static X509Certificate makeCertificate(PrivateKey privKey,
                                                 PublicKey pubKey,
                                                 String cn,
                                                 String o,
                                                 String ou,
                                                 String l,
                                                 String st,
                                                 String c) {
    // The validity runs from now until 365 days later.
    Date startDate = new Date();
    StringBuilder issuer = new StringBuilder();
    issuer.append("CN=").append(cn).append(", ");
    issuer.append("OU=").append(ou).append(", ");
    issuer.append("O=").append(o).append(", ");
    issuer.append("L=").append(l).append(", ");
    issuer.append("ST=").append(st).append(", ");
    issuer.append("C=").append(c);
    X509Name x509Issuer = new X509Name(issuer.toString());
    StringBuilder subject = new StringBuilder();
    subject.append("CN=").append(cn).append(", ");
    subject.append("OU=").append(ou).append(", ");
    subject.append("O=").append(o).append(", ");
    subject.append("L=").append(l).append(", ");
    subject.append("ST=").append(st).append(", ");
    subject.append("C=").append(c);
    X509Name x509Subject = new X509Name(subject.toString());
    Calendar expiry = Calendar.getInstance();

    expiry.add(java.util.Calendar.DAY_OF_YEAR, 365);

    // The serial comes from nextInt(Integer.MAX_VALUE), which ranges from 0 to Integer.MAX_VALUE -
    // 1.
    X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

    // serial number must not be negative
    certGen.setSerialNumber(BigInteger.valueOf(EncryptionUtil.randomGenerator
                            .nextInt(Integer.MAX_VALUE)));
    // The issuer and subject strings are built identically, so they are equal.
    certGen.setIssuerDN(x509Issuer);
    certGen.setSubjectDN(x509Subject);
    certGen.setPublicKey(pubKey);
    certGen.setNotBefore(startDate);
    certGen.setNotAfter(expiry.getTime());
    certGen.setSignatureAlgorithm(SIGNATURE_ALG);

    // Signs with the given private key using SIGNATURE_ALG; the caller passes the partner of
    // pubKey.
    return certGen.generate(privKey);
  }
}
