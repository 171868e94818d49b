/*
 * Keeps one shared-secret record per remote device uuid in a concurrent map, loaded from platform
 * storage at construction and written back on worker threads. On the requesting side, getToken
 * makes sure a record at the service's lowest level exists, either by running a key-bound exchange
 * with the remote auth daemon or by creating a local record for the internal route, and then
 * hashes the two device uuids and a fresh nonce into an AuthToken. On the answering side,
 * authorize checks the proofs a requester sends for each level, issues a new random secret and
 * stores it. checkToken later compares incoming tokens with these records and the NonceManager.
 * The static authenticatingDevices set serializes token requests for the same uuid across threads
 * and instances.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.internal.feature.GuestAccountInfoProvider;
import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.AuthDaemonExternal;
import com.amazon.whisperlink.service.AuthParameters;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.ReturnAuthParameters;
import com.amazon.whisperlink.transport.AuthorizationException;
import com.amazon.whisperlink.transport.EncryptionException;
import com.amazon.whisperlink.transport.NonceException;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.AuthenticationUtil;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;

/**
 * All instances share the static authenticatingDevices set, so two token requests for the same
 * uuid never run the record lookup and exchange at the same time, even through different
 * AuthenticationData objects.
 */
public class AuthenticationData {
    /**
     * Serves as the HMAC key for level-100 proofs in both directions, so a matching proof requires
     * both ends to compute it over the same public-key pair and nonce.
     */
    private static final String GUEST_ACCESS_SECRET = "GuestSecret";
    /**
     * Holds the uuids that have a token request in progress. HashSet is not thread-safe, so every
     * access in this class happens inside synchronized (authenticatingDevices), and that same
     * monitor carries the wait and notifyAll calls.
     */
    public static final Set<String> authenticatingDevices = new HashSet(4);
    private static final String TAG = "AuthenticationData";
    /**
     * Generated once per instance, after the stored records are loaded. Every internal-route
     * record reuses it, so repeated internal-route requests keep the same secret for as long as
     * the instance lives.
     */
    private final String internalRouteAuthSecret;
    private final NonceManager nonceManager;
    /**
     * Keyed by remote device uuid. ConcurrentHashMap allows getToken, authorize and checkToken to
     * read and write it from different threads, and its entry-set iterator supports the removal
     * done in revokeAll.
     */
    public Map<String, DeviceAuthenticationRecord> records = new ConcurrentHashMap();

    public AuthenticationData(NonceManager nonceManager) {
        this.nonceManager = nonceManager;
        // With no platform manager, loading only logs a warning and the map starts empty.
        loadRecordsFromDB();
        this.internalRouteAuthSecret = generateRandomSecret();
    }

    /**
     * Gives 16 random bytes as Base64. It supplies the internal-route secret and every secret this
     * device issues in authorize and createTrustedAuthRecord.
     */
    private String generateRandomSecret() {
        byte[] randomArray = new byte[16];
        EncryptionUtil.randomGenerator.nextBytes(randomArray);
        return EncryptionUtil.base64Encode(randomArray);
    }

    /**
     * Runs the requesting side of the secret exchange. It sends one HMAC proof for each level this
     * device can claim, checks every proof the remote returns, checks the fingerprint over the
     * returned secret and stores the record. It throws AuthorizationException when no secret comes
     * back, when a proof or the fingerprint fails, or when the verified level is below
     * requestedLevel.
     */
    private DeviceAuthenticationRecord getDeviceRecord(Device deviceInfo, String previousSecret, int requestedLevel, boolean useManualApproval) throws TException {
        // Any nonces already held for this uuid are cleared before a new one is created with the
        // not-created-locally flag. The returned cnonce is later checked under the same uuid and
        // flag.
        this.nonceManager.removeNonces(deviceInfo.uuid);
        long nonce = this.nonceManager.createNonce(deviceInfo.uuid, false);
        AccountInfoProvider accountProvider = PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class).getAccountInfoProvider();
        Connection connection = null;
        ReturnAuthParameters returnParams = null;
        String remoteKey;
        String localKey;
        try {
            // The finally block closes the connection whether the call succeeds or fails. Any
            // exception inside the try, including AuthorizationException, is rethrown wrapped in a
            // TException.
            connection = new Connection(deviceInfo, AuthDaemonExternalService.SERVICE_DESCRIPTION, new AuthDaemonExternal.Client.Factory());
            AuthDaemonExternal.Iface client = (AuthDaemonExternal.Iface) connection.connect();
            Map<String, String> levels = new HashMap(3);
            TWhisperLinkTransport transport = connection.getWhisperLinkTransport();
            remoteKey = transport.getRemotePublicKey();
            localKey = transport.getLocalPublicKey();
            // Each level proof is computed over the pair (localKey, remoteKey), so the exchange
            // requires two keys that are non-empty and different from each other.
            if (StringUtil.isEmpty(localKey) || StringUtil.isEmpty(remoteKey) || localKey.equals(remoteKey)) {
                throw new AuthorizationException("Unable to create unique SSL transport");
            }
            // The level-100 proof is always offered. Entries for 1000 and 1337 are added only when
            // the provider returns non-null, so levels holds one to three entries, keyed by the
            // level written as a decimal string.
            levels.put(Integer.valueOf(100).toString(), EncryptionUtil.hmacEncrypt(new String[]{localKey, remoteKey}, nonce, GUEST_ACCESS_SECRET.getBytes("UTF-8")));
            // The keys are passed as (local, remote). authorize on the answering side passes
            // (remoteKey, localKey) from its own transport, which is the same pair in the same
            // order seen from the other end.
            String householdResult = accountProvider.generateEncryptedHouseholdInfo(localKey, remoteKey, nonce);
            if (householdResult != null) {
                levels.put(Integer.valueOf(1000).toString(), householdResult);
            }
            String accountResult = accountProvider.generateEncryptedAccountInfo(localKey, remoteKey, nonce);
            if (accountResult != null) {
                levels.put(Integer.valueOf(1337).toString(), accountResult);
            }
            if (levels.size() != 0) {
                AuthParameters params = new AuthParameters(levels, nonce);
                params.setUseManualApproval(useManualApproval);
                // authDevice carries the proofs, the nonce, the manual-approval flag and the local
                // device description. A reply that is null or has no secret is handled after the
                // connection closes.
                returnParams = client.authDevice(params, WhisperLinkUtil.getLocalDevice(false));
            }
        } catch (Exception e) {
            throw new TException(e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        if (returnParams == null || returnParams.secret == null) {
            Log.debug(TAG, "This device did not create shared secret with device: " + WhisperLinkUtil.printDeviceUuid(deviceInfo));
            throw new AuthorizationException("Not authorized for any private access");
        }
        // cnonce is the answering side's nonce. The proofs and the fingerprint below are all
        // recomputed with it rather than with the nonce that was sent, and it is checked first.
        long returnNonce = returnParams.cnonce;
        this.nonceManager.checkNonce(deviceInfo.uuid, false, returnNonce);
        // highestLevel ends as the largest verified level, whatever the map order. For example,
        // returned entries for 100 and 1000 that both verify give 1000. Any one failing proof
        // aborts the exchange before a record is stored. A key that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        int highestLevel = 0;
        for (Map.Entry<String, String> entry : returnParams.levels.entrySet()) {
            String type = entry.getKey();
            String secret = entry.getValue();
            switch (Integer.valueOf(type).intValue()) {
                case 100:
                    try {
                        // Recomputes the guest proof with returnNonce and the same key order, then
                        // compares it with the returned value as a string.
                        if (!EncryptionUtil.hmacEncrypt(new String[]{localKey, remoteKey}, returnNonce, GUEST_ACCESS_SECRET.getBytes("UTF-8")).equals(secret)) {
                            Log.error(TAG, "Secrets for Guest level do not match! Possible hack attempt.");
                            throw new AuthorizationException("Illegal returned secret");
                        } else if (highestLevel < 100) {
                            highestLevel = 100;
                        }
                    } catch (UnsupportedEncodingException e) {
                        throw new EncryptionException(e);
                    }
                    break;
                case 1000:
                    // The AccountInfoProvider checks household and account proofs, using the same
                    // key order and returnNonce as in the generation step.
                    if (!accountProvider.sameHousehold(secret, localKey, remoteKey, returnNonce)) {
                        Log.error(TAG, "Secrets for Household level do not match! Possible hack attempt.");
                        throw new AuthorizationException("Illegal returned secret");
                    } else if (highestLevel < 1000) {
                        highestLevel = 1000;
                        break;
                    } else {
                        break;
                    }
                case 1337:
                    if (!accountProvider.sameAccount(secret, localKey, remoteKey, returnNonce)) {
                        Log.error(TAG, "Secrets for Account level do not match! Possible hack attempt.");
                        throw new AuthorizationException("Illegal returned secret");
                    } else if (highestLevel < 1337) {
                        highestLevel = 1337;
                        break;
                    } else {
                        break;
                    }
                default:
                    Log.warning(TAG, "Unknown account level ignored: " + type);
                    break;
            }
        }
        try {
            // The fingerprint is an HMAC over (this device's uuid, remote uuid), keyed by the
            // returned secret. authorize builds it over (requester uuid, its own uuid), the same
            // pair in the same order, so a match ties the secret to both uuids and this nonce.
            if (EncryptionUtil.hmacEncrypt(new String[]{WhisperLinkUtil.getLocalDeviceUUID(), deviceInfo.uuid}, returnNonce, returnParams.secret.getBytes("UTF-8")).equals(returnParams.fingerprint)) {
                Log.debug(TAG, "Assigning shared secrets with device: " + deviceInfo.uuid);
                // createdLocally false marks a secret that the remote issued. getToken passes this
                // flag to createNonce whenever it builds a token from this record.
                DeviceAuthenticationRecord record = new DeviceAuthenticationRecord(returnParams.secret, highestLevel, false);
                putRecord(deviceInfo.uuid, record);
                // The record is stored before the level check, so a level that is too low still
                // replaces any earlier record. For example, requestedLevel 1000 with only level
                // 100 verified stores a level-100 record and then throws.
                if (highestLevel >= requestedLevel) {
                    return record;
                }
                Log.debug(TAG, "This device does not have high enough auth level with device " + deviceInfo.uuid);
                Log.info(TAG, "Attempted level " + requestedLevel + " vs. highest level " + highestLevel);
                throw new AuthorizationException("Not authorized at requested level");
            }
            Log.error(TAG, "Invalid fingerprint on secret exchange with device: " + WhisperLinkUtil.printDeviceUuid(deviceInfo));
            throw new AuthorizationException("Invalid secret exchange");
        } catch (UnsupportedEncodingException e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * Builds a record for the local device from internalRouteAuthSecret at level 1337, flagged as
     * created locally. No network exchange takes place, and the record replaces any earlier record
     * under the local uuid.
     */
    private DeviceAuthenticationRecord getDeviceRecordForInternalRoute() {
        Device deviceInfo = WhisperLinkUtil.getLocalDevice(false);
        Log.debug(TAG, "getDeviceRecordForInternalRoute: " + deviceInfo.uuid);
        DeviceAuthenticationRecord record = new DeviceAuthenticationRecord(this.internalRouteAuthSecret, 1337, true);
        putRecord(deviceInfo.uuid, record);
        return record;
    }

    /**
     * Shared path for both public token methods. It rejects descriptions that need verification or
     * service encryption, waits for exclusive use of the uuid, makes sure a record at the
     * description's lowest level exists, and then builds the HMAC token. From the moment the wait
     * loop adds the uuid, every exit path (both returns and the catch) removes it and calls
     * notifyAll.
     */
    private AuthToken getToken(Description description, Device deviceInfo, boolean useManualApproval, String callingPackage, boolean internal) throws TException {
        if (WhisperLinkUtil.serviceRequiresVerification(description)) {
            Log.info(TAG, "Verified connections are not supported in this version, failing authentication.");
            throw new AuthorizationException("Cannot create VALIDATED token in this version.");
        } else if (WhisperLinkUtil.serviceRequiresEncryption(description)) {
            Log.info(TAG, "Service level encryption is not supported in this version, failing authentication.");
            throw new AuthorizationException("Cannot create SERVICE_ENCRYPTION token in this version.");
        } else {
            int requestedLevel = WhisperLinkUtil.getLowestAuthenticationLevel(description).intValue();
            String verifiedData = WhisperLinkUtil.buildVerificationData(description);
            // wait releases the monitor, so the thread that holds the uuid can enter, remove it
            // and notify. The 40000 ms limit is measured from the first entry but checked only
            // after each wake-up, and an interrupt is swallowed and the loop continues.
            synchronized (authenticatingDevices) {
                long startTime = System.currentTimeMillis();
                boolean staleRequest = true;
                while (staleRequest) {
                    if (authenticatingDevices.contains(deviceInfo.uuid)) {
                        try {
                            authenticatingDevices.wait();
                        } catch (InterruptedException e) {
                        }
                        if (System.currentTimeMillis() - startTime > 40000L) {
                            throw new AuthorizationException("Timed out waiting for authorize");
                        }
                    } else {
                        authenticatingDevices.add(deviceInfo.uuid);
                        staleRequest = false;
                    }
                }
            }
            try {
                // A stored record is reused only when it has a secret and its level is at least
                // requestedLevel. For example, a stored level 100 against requestedLevel 1000
                // starts a new exchange.
                DeviceAuthenticationRecord record = this.records.get(deviceInfo.uuid);
                String secret = null;
                int currentLevel = 0;
                if (record != null) {
                    secret = record.secret;
                    currentLevel = record.highestLevel;
                }
                if (record == null || secret == null || currentLevel < requestedLevel) {
                    // The internal route never contacts a remote daemon; it always replaces the
                    // record with one built from internalRouteAuthSecret.
                    if (internal) {
                        record = getDeviceRecordForInternalRoute();
                    } else {
                        record = getDeviceRecord(deviceInfo, secret, requestedLevel, useManualApproval);
                    }
                    Log.debug(TAG, "Assigning shared secrets with device: " + deviceInfo.uuid);
                    secret = record.secret;
                }
                // A fresh nonce is made for each token, flagged by whether this device issued the
                // record's secret. The nonce goes into both the HMAC and the token, so checkToken
                // can recompute the hash.
                long returnNonce = this.nonceManager.createNonce(deviceInfo.uuid, record.createdLocally);
                try {
                    // With no verified data, the token hashes (local uuid, remote uuid).
                    // checkToken recomputes the same pair as (uuid, local uuid) from the receiving
                    // side.
                    if (StringUtil.isEmpty(verifiedData)) {
                        AuthToken authToken = new AuthToken(EncryptionUtil.hmacEncrypt(new String[]{WhisperLinkUtil.getLocalDeviceUUID(), deviceInfo.uuid}, returnNonce, secret.getBytes("UTF-8")), returnNonce);
                        synchronized (authenticatingDevices) {
                            if (!authenticatingDevices.remove(deviceInfo.uuid)) {
                                Log.error(TAG, "Synchronization error in authenticate device!");
                            }
                            authenticatingDevices.notifyAll();
                        }
                        return authToken;
                    } else if (!PlatformManager.getPlatformManager().isFeatureSupported(AmazonAccessLevel.class)) {
                        throw new AuthorizationException("Amazon Access Level not Supported");
                    } else if (PlatformManager.getPlatformManager().getFeature(AmazonAccessLevel.class).isAmazonApplication(callingPackage)) {
                        // The HMAC also covers verifiedData and its length as a decimal string.
                        // For example, 12 characters of data add "12" as the fourth input. The
                        // data itself travels in the token so the receiver can rebuild the same
                        // inputs.
                        AuthToken authToken = new AuthToken(EncryptionUtil.hmacEncrypt(new String[]{WhisperLinkUtil.getLocalDeviceUUID(), deviceInfo.uuid, verifiedData, Integer.toString(verifiedData.length())}, returnNonce, secret.getBytes("UTF-8")), returnNonce);
                        authToken.setVerifiedData(verifiedData);
                        synchronized (authenticatingDevices) {
                            if (!authenticatingDevices.remove(deviceInfo.uuid)) {
                                Log.error(TAG, "Synchronization error in authenticate device!");
                            }
                            authenticatingDevices.notifyAll();
                        }
                        return authToken;
                    } else {
                        throw new AuthorizationException("Not an Amazon Signed App: " + callingPackage);
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new EncryptionException(e);
                }
            } catch (Throwable th) {
                synchronized (authenticatingDevices) {
                    if (!authenticatingDevices.remove(deviceInfo.uuid)) {
                        Log.error(TAG, "Synchronization error in authenticate device!");
                    }
                    authenticatingDevices.notifyAll();
                }
                throw th;
            }
        }
    }

    /**
     * Copies every stored entry into the map. Entries that were already in the map are overwritten
     * by the stored ones.
     */
    private void loadRecordsFromDB() {
        PlatformManager pm = PlatformCoreManager.getPlatformManager();
        if (pm != null) {
            Map<String, DeviceAuthenticationRecord> loadedRecords = pm.getFeature(AuthenticationFeatures.class).getAuthDataStorageProvider().getAllEntries();
            Log.debug(TAG, "Loading " + loadedRecords.size() + " device authentication records from disk");
            this.records.putAll(loadedRecords);
            return;
        }
        Log.warning(TAG, "No platform, cannot read a database.");
    }

    /**
     * Splits on commas, then splits each pair at its first colon, so a value may itself contain
     * colons. Entries with no colon, or with a colon at position 0, are dropped, and a repeated
     * key keeps its last value. For example, "sid:a:b,x,:y" gives {sid=a:b}. The TreeMap makes
     * checkToken visit the keys in sorted order.
     */
    private Map<String, String> parseVerifiedData(String verifiedData) {
        String[] subStrings = verifiedData.split(",");
        Map<String, String> map = new TreeMap();
        for (String entry : subStrings) {
            int split = entry.indexOf(':');
            if (split > 0) {
                map.put(entry.substring(0, split), entry.substring(split + 1));
            }
        }
        return map;
    }

    /**
     * The map is updated at once, while storage is written on a worker thread and may lag behind.
     * put returns the previous value, which differs from record whenever no record or a different
     * one was mapped, and that leads to replaceRecord. addRecord runs only when this same instance
     * was already mapped. Storage failures are only logged, and the method returns the same flag.
     */
    private boolean putRecord(final String uuid, final DeviceAuthenticationRecord record) {
        boolean shouldReplace = this.records.put(uuid, record) != record;
        if (shouldReplace) {
            ThreadUtils.runInWorker(new Runnable() {
                @Override
                public void run() {
                    if (!PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class).getAuthDataStorageProvider().replaceRecord(uuid, record)) {
                        Log.debug(AuthenticationData.TAG, "Error trying to replace DeviceAuthenticationRecord in db for " + uuid);
                    }
                }
            });
        } else {
            ThreadUtils.runInWorker(new Runnable() {
                @Override
                public void run() {
                    if (!PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class).getAuthDataStorageProvider().addRecord(uuid, record)) {
                        Log.debug(AuthenticationData.TAG, "Error trying to write DeviceAuthenticationRecord to db for " + uuid);
                    }
                }
            });
        }
        return shouldReplace;
    }

    /**
     * Nonces for the uuid are cleared even when no record existed. A storage removal is queued
     * only when a record was actually removed from the map, and the result reports whether one
     * was.
     */
    private boolean removeRecord(String uuid) {
        boolean shouldRemove = this.records.remove(uuid) != null;
        if (shouldRemove) {
            removeRecordFromDB(uuid);
        }
        this.nonceManager.removeNonces(uuid);
        return shouldRemove;
    }

    /**
     * Runs on a worker thread, so the stored copy can still exist briefly after the map entry is
     * gone. A failure is only logged.
     */
    private void removeRecordFromDB(final String uuid) {
        ThreadUtils.runInWorker(new Runnable() {
            @Override
            public void run() {
                if (!PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class).getAuthDataStorageProvider().removeRecord(uuid)) {
                    Log.debug(AuthenticationData.TAG, "Error trying to remove DeviceAuthenticationRecord in db for " + uuid);
                }
            }
        });
    }

    /**
     * Answering side of the exchange that getDeviceRecord starts on another device. Any existing
     * record for the requester is dropped first. Each offered level proof is checked against this
     * transport's keys and params.nonce, and each match is answered with a proof built on a fresh
     * nonce. A new random secret is stored with the highest matched level and returned together
     * with a fingerprint.
     */
    public ReturnAuthParameters authorize(AuthParameters params, Device deviceInfo, long waitForClientTimeout, TWhisperLinkTransport ch) throws AuthorizationException, EncryptionException {
        AccountInfoProvider accountInfo;
        Log.debug(TAG, "Authorization request from  :" + WhisperLinkUtil.printDeviceUuid(deviceInfo) + ": channel :" + ch.getChannel());
        DeviceAuthenticationRecord record = this.records.get(deviceInfo.uuid);
        if (record != null) {
            Log.error(TAG, "Already Authenticated with that device! (removing old record)");
            removeRecord(deviceInfo.uuid);
        }
        // accountInfo is looked up only when levels were offered. The loop below iterates over
        // those same entries, so it never reaches accountInfo while it is null.
        if (params.levels.size() != 0) {
            accountInfo = PlatformCoreManager.getPlatformManager().getFeature(AuthenticationFeatures.class).getAccountInfoProvider();
        } else {
            accountInfo = null;
        }
        // createdNonce goes back to the requester as cnonce, and every answering proof and the
        // fingerprint are computed with it.
        long createdNonce = this.nonceManager.createNonce(deviceInfo.uuid, true);
        // Seen from this end the requester's key is remoteKey, so the proofs below use (remoteKey,
        // localKey) to match the requester's (localKey, remoteKey).
        String localKey = ch.getLocalPublicKey();
        String remoteKey = ch.getRemotePublicKey();
        if (StringUtil.isEmpty(localKey) || StringUtil.isEmpty(remoteKey) || localKey.equals(remoteKey)) {
            throw new AuthorizationException("Unable to create unique SSL transport");
        }
        Map<String, String> returnLevels = new HashMap(params.levels.size());
        // The requester's nonce is checked before any proof, so a failed check leaves the method
        // before a record is stored.
        this.nonceManager.checkNonce(deviceInfo.uuid, true, params.nonce);
        int grantedLevel = 0;
        GuestAccountInfoProvider guestAccessProvider = null;
        if (PlatformManager.getPlatformManager().isFeatureSupported(GuestAccountInfoProvider.class)) {
            guestAccessProvider = PlatformManager.getPlatformManager().getFeature(GuestAccountInfoProvider.class);
        }
        boolean matched = false;
        for (Map.Entry<String, String> entry : params.levels.entrySet()) {
            String type = entry.getKey();
            String secret = entry.getValue();
            switch (Integer.valueOf(type).intValue()) {
                // Level 100 is answered only when a GuestAccountInfoProvider exists and reports
                // either a private channel or guest privileges for the device. Unlike the
                // requesting side, a mismatched guest proof is skipped silently rather than
                // failing.
                case 100:
                    if (guestAccessProvider != null && (guestAccessProvider.connectedPrivately(ch.getChannel(), deviceInfo) || guestAccessProvider.hasGuestPrivileges(deviceInfo))) {
                        try {
                            if (EncryptionUtil.hmacEncrypt(new String[]{remoteKey, localKey}, params.nonce, GUEST_ACCESS_SECRET.getBytes("UTF-8")).equals(secret)) {
                                returnLevels.put(entry.getKey(), EncryptionUtil.hmacEncrypt(new String[]{remoteKey, localKey}, createdNonce, GUEST_ACCESS_SECRET.getBytes("UTF-8")));
                                if (grantedLevel < 100) {
                                    grantedLevel = 100;
                                }
                                matched = true;
                                break;
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new EncryptionException((Throwable) e);
                        }
                    }
                    break;
                case 1000:
                    try {
                        // A household proof that does not match is skipped. A TException from the
                        // provider aborts the whole request as an AuthorizationException.
                        if (accountInfo.sameHousehold(secret, remoteKey, localKey, params.nonce)) {
                            returnLevels.put(entry.getKey(), accountInfo.generateEncryptedHouseholdInfo(remoteKey, localKey, createdNonce));
                            grantedLevel = grantedLevel < 1000 ? 1000 : grantedLevel;
                            matched = true;
                            break;
                        }
                        break;
                    } catch (TException e) {
                        throw new AuthorizationException(e);
                    }
                case 1337:
                    try {
                        if (accountInfo.sameAccount(secret, remoteKey, localKey, params.nonce)) {
                            // A null account result after a successful match is turned into a
                            // TException, which the catch then rethrows as an
                            // AuthorizationException.
                            String result = accountInfo.generateEncryptedAccountInfo(remoteKey, localKey, createdNonce);
                            if (result != null) {
                                returnLevels.put(entry.getKey(), result);
                                grantedLevel = grantedLevel < 1337 ? 1337 : grantedLevel;
                                matched = true;
                                break;
                            }
                            throw new TException("Amazon Account became null after validating keys similar");
                        }
                        break;
                    } catch (TException e) {
                        throw new AuthorizationException(e);
                    }
                default:
                    // As on the requesting side, a key that is not a number throws
                    // NumberFormatException before this branch is reached.
                    Log.warning(TAG, "Unknown account level ignored: " + type);
                    break;
            }
        }
        String hash;
        // A record is issued when at least one level matched or when manual approval was not
        // requested. In the second case, with no match, the record has level 0. For example, one
        // unmatched 1000 proof without manual approval returns a new secret, an empty returnLevels
        // and a stored level-0 record.
        if (matched) {
            hash = generateRandomSecret();
            putRecord(deviceInfo.uuid, new DeviceAuthenticationRecord(hash, grantedLevel, true));
            try {
                // The fingerprint covers (requester uuid, local uuid) with createdNonce, which is
                // the pair and order getDeviceRecord recomputes on its side.
                return new ReturnAuthParameters(returnLevels, createdNonce, hash, EncryptionUtil.hmacEncrypt(new String[]{deviceInfo.uuid, WhisperLinkUtil.getLocalDeviceUUID()}, createdNonce, hash.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                throw new EncryptionException((Throwable) e);
            }
        } else if (!params.isSetUseManualApproval() || !params.isUseManualApproval()) {
            hash = generateRandomSecret();
            putRecord(deviceInfo.uuid, new DeviceAuthenticationRecord(hash, grantedLevel, true));
            try {
                return new ReturnAuthParameters(returnLevels, createdNonce, hash, EncryptionUtil.hmacEncrypt(new String[]{deviceInfo.uuid, WhisperLinkUtil.getLocalDeviceUUID()}, createdNonce, hash.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                throw new EncryptionException((Throwable) e);
            }
        } else if (guestAccessProvider != null) {
            guestAccessProvider.addNewRequest(deviceInfo);
            Log.debug(TAG, "No authorization found, waiting for manual acceptance");
            if (waitForClientTimeout > 0 && guestAccessProvider.listenForRequest(deviceInfo, waitForClientTimeout)) {
                return authorize(params, deviceInfo, 0, ch);
            }
            // An empty ReturnAuthParameters carries no secret, and getDeviceRecord treats that as
            // not authorized.
            return new ReturnAuthParameters();
        } else {
            return new ReturnAuthParameters();
        }
    }

    /**
     * Checks a token received for service sid from device uuid in this order: the service
     * description, the record lookup, the level, the verified-data tags, the HMAC, signing
     * agreement and finally the nonce. It returns the first failing AuthResult. A hash mismatch
     * also revokes the device's record, so that device's next token request must run the exchange
     * again.
     */
    public AuthResult checkToken(AuthToken token, String sid, String uuid, int level) throws WPTException, EncryptionException {
        Description description = WhisperLinkUtil.quickDescriptionLookup(new DescriptionFilter(sid, WhisperLinkUtil.getLocalDevice(false)));
        AuthResult result = AuthenticationUtil.checkServiceDescription(description, level);
        // A non-null result from checkServiceDescription ends the check before any record is read.
        if (result != null) {
            return result;
        }
        DeviceAuthenticationRecord record = this.records.get(uuid);
        if (record == null) {
            Log.debug(TAG, "Can't find auth record for uuid=" + uuid);
            return new AuthResult(AuthResultCode.NO_AUTHORIZATION_RECORD, 0);
        }
        Log.debug(TAG, "Found record for uuid=" + uuid + ", createdLocally=" + record.createdLocally);
        String secret = record.secret;
        int grantedLevel = record.highestLevel;
        Log.debug(TAG, "checkToken: " + grantedLevel);
        if (secret == null) {
            return new AuthResult(AuthResultCode.NO_AUTHORIZATION_RECORD, 0);
        }
        // For example, a record at level 100 against a lowest required level of 1000 returns
        // NOT_AUTHORIZED carrying 100.
        if (grantedLevel < WhisperLinkUtil.getLowestAuthenticationLevel(description).intValue()) {
            Log.info(TAG, "Current access level " + grantedLevel + " less than requested level " + WhisperLinkUtil.getLowestAuthenticationLevel(description));
            return new AuthResult(AuthResultCode.NOT_AUTHORIZED, grantedLevel);
        }
        boolean servicePackageIsAmazonSigned = false;
        try {
            String remoteSecret;
            // Every parsed tag must pass or be ignored before the HMAC is checked. sid must equal
            // the description's sid. aa requires the registrar's app id for this sid to pass the
            // access-level application check, and it sets the signed flag. ss and any key starting
            // with req- fail, and any other tag is only logged.
            if (token.isSetVerifiedData() && !StringUtil.isEmpty(token.getVerifiedData())) {
                servicePackageIsAmazonSigned = false;
                remoteSecret = token.getVerifiedData();
                Map<String, String> fields = parseVerifiedData(remoteSecret);
                for (String key : fields.keySet()) {
                    if ("sid".equals(key)) {
                        if (!description.sid.equals(fields.get(key))) {
                            Log.error(TAG, "Requested SID does not match the fingerprinted SID!");
                            return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                        }
                    } else if ("aa".equals(key)) {
                        PlatformCoreManager pm = PlatformCoreManager.getPlatformManager();
                        if (pm.isFeatureSupported(AmazonAccessLevel.class)) {
                            String name = null;
                            try {
                                // A TException here leaves name null, which the next check
                                // rejects.
                                name = pm.getRegistrar().getAppId(description.getSid());
                            } catch (TException e) {
                                Log.error(TAG, "Can't get package name, message=" + e.getMessage());
                            }
                            if (name == null || !pm.getFeature(AmazonAccessLevel.class).isAmazonApplication(name)) {
                                Log.error(TAG, "Unable to prove package is an Amazon signed app: " + name);
                                return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                            }
                            servicePackageIsAmazonSigned = true;
                        } else {
                            return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                        }
                    } else if ("ss".equals(key)) {
                        Log.error(TAG, "Service Signing unsupported in this version, failing authentication.");
                        return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                    } else if (key.startsWith("req-")) {
                        Log.error(TAG, "Unknown required tag in verified data, failing authentication.");
                        return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
                    } else {
                        Log.error(TAG, "Unknown tag in verified header data, ignoring the data");
                    }
                }
                // Recomputes the sender's inputs from the receiving side: (uuid, local uuid, data,
                // data length). For example, data "sid:abc" has length 7 and so adds "7".
                if (!EncryptionUtil.hmacEncrypt(new String[]{uuid, WhisperLinkUtil.getLocalDeviceUUID(), remoteSecret, Integer.toString(remoteSecret.length())}, token.nonce, secret.getBytes("UTF-8")).equals(token.hashedSecret)) {
                    revokeToken(uuid);
                    Log.error(TAG, "Hashed secrets do not match for validated data, rejecting token! (data)" + remoteSecret + Integer.toString(remoteSecret.length()));
                    return new AuthResult(AuthResultCode.INVALID_AUTHORIZATION_RECORD, 0);
                }
            } else if (EncryptionUtil.hmacEncrypt(new String[]{uuid, WhisperLinkUtil.getLocalDeviceUUID()}, token.nonce, secret.getBytes("UTF-8")).equals(token.hashedSecret)) {
                servicePackageIsAmazonSigned = false;
            } else {
                revokeToken(uuid);
                Log.error(TAG, "Hashed secrets do not match, rejecting token!");
                return new AuthResult(AuthResultCode.INVALID_AUTHORIZATION_RECORD, 0);
            }
            // The service's signing requirement and the token's aa proof must agree in both
            // directions. A service that requires signing rejects a token without a passing aa
            // tag, and a service that does not require it rejects a token that has one.
            boolean serviceRequiresAmazonSigning = WhisperLinkUtil.serviceRequiresAmazonSigning(description);
            if (serviceRequiresAmazonSigning != servicePackageIsAmazonSigned) {
                Log.error(TAG, "Expected both local (" + serviceRequiresAmazonSigning + ") and remote (" + servicePackageIsAmazonSigned + ") service to be an Amazon Signed App, failing authentication.");
                return new AuthResult(AuthResultCode.NOT_AUTHORIZED, 0);
            }
            try {
                boolean nonceCreatedLocally = record.createdLocally;
                // A record for this device is used from both ends, so the nonce side is reversed.
                if (WhisperLinkUtil.isLocalDevice(uuid)) {
                    nonceCreatedLocally = !nonceCreatedLocally;
                }
                // The nonce is checked last, so a token with a wrong hash is revoked before its
                // nonce is ever examined.
                this.nonceManager.checkNonce(uuid, nonceCreatedLocally, token.nonce);
                return new AuthResult(AuthResultCode.SUCCESS, grantedLevel);
            } catch (NonceException e) {
                Log.error(TAG, "Invalid Nonce", e);
                return new AuthResult(AuthResultCode.INVALID_NONCE, 0);
            }
        } catch (UnsupportedEncodingException e) {
            throw new EncryptionException((Throwable) e);
        }
    }

    /**
     * Grants a level with no exchange. deviceInfo and its uuid must be non-null, and the level
     * must be one that isValidAuthLevel accepts. A request for the local device is refused with
     * only a log message, not an exception. The new random secret is marked as created locally and
     * replaces any existing record.
     */
    public void createTrustedAuthRecord(int level, Device deviceInfo) {
        if (deviceInfo == null || deviceInfo.uuid == null) {
            throw new IllegalArgumentException("Device/UUID cannot be null :" + WhisperLinkUtil.printDeviceUuid(deviceInfo));
        } else if (isValidAuthLevel(level)) {
            if (WhisperLinkUtil.getLocalDevice(false) != null && WhisperLinkUtil.getLocalDevice(false).uuid.equals(deviceInfo.uuid)) {
                Log.error(TAG, "Cannot add a trusted record for the local device: " + WhisperLinkUtil.printDeviceUuid(deviceInfo));
                return;
            }
            Log.debug(TAG, "Force assigning shared secrets with device: " + deviceInfo.uuid + ": at auth level :" + level);
            putRecord(deviceInfo.uuid, new DeviceAuthenticationRecord(generateRandomSecret(), level, true));
        } else {
            throw new IllegalArgumentException("Invalid Auth Level :" + level);
        }
    }

    /**
     * Returns a new map of uuid to level, so later changes to records do not appear in it.
     */
    public Map<String, Integer> getCurrentLevels() {
        Map<String, Integer> levels;
        synchronized (this) {
            levels = new HashMap(this.records.size());
            for (Map.Entry<String, DeviceAuthenticationRecord> entry : this.records.entrySet()) {
                levels.put(entry.getKey(), Integer.valueOf(entry.getValue().highestLevel));
            }
        }
        return levels;
    }

    public AuthToken getTokenForDevice(Description description, Device deviceInfo, boolean useManualApproval, String callingPackage) throws TException {
        // Always takes the remote path, so a missing or too-low record triggers a network exchange
        // with deviceInfo.
        return getToken(description, deviceInfo, useManualApproval, callingPackage, false);
    }

    /**
     * Uses the local device with manual approval off, and the internal flag makes getToken build
     * the record from internalRouteAuthSecret instead of contacting a daemon.
     */
    public AuthToken getTokenForInternalRoute(Description description, String callingPackage) throws TException {
        Log.debug(TAG, "getTokenForInternalRoute:" + description + ":" + callingPackage);
        return getToken(description, WhisperLinkUtil.getLocalDevice(false), false, callingPackage, true);
    }

    /**
     * Removes every record whose level is at least level, together with its nonces and stored
     * copy, and returns how many were removed. For example, with records at 100, 1000 and 1337,
     * revokeAll(1000) removes two and keeps the level-100 record, while revokeAll(0) removes all
     * three.
     */
    public int revokeAll(int level) {
        int removeCount = 0;
        Iterator<Map.Entry<String, DeviceAuthenticationRecord>> iter = this.records.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceAuthenticationRecord> entry = iter.next();
            if (entry.getValue().highestLevel >= level) {
                String uuid = entry.getKey();
                removeRecordFromDB(uuid);
                this.nonceManager.removeNonces(uuid);
                iter.remove();
                removeCount++;
            }
        }
        return removeCount;
    }

    /**
     * Removes the whole record for the uuid rather than a single token, so every later token from
     * that device fails until a new exchange runs. Returns whether a record existed.
     */
    public boolean revokeToken(String uuid) {
        return removeRecord(uuid);
    }

    /**
     * Accepts only the four levels used elsewhere in this class, so createTrustedAuthRecord throws
     * for any other value, such as 500.
     */
    private boolean isValidAuthLevel(int level) {
        return level == 0 || level == 100 || level == 1000 || level == 1337;
    }
}
