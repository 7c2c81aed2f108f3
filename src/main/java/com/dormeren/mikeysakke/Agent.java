/*
 * Wraps a native key-management library through JNI. Each Agent instance owns a native agent
 * pointer, created in the public constructor and destroyed in finalize. Builder checks the
 * required settings and pushes them into a fresh native agent. That agent then fetches init and
 * key-provisioning material, installs it with setKeyMaterials, and creates or processes
 * I-MESSAGEs. Static helpers need no agent: they derive SRTP/SRTCP keys and salts, build MasterKey
 * objects with MKI values, and encrypt or decrypt MCData with AES-GCM. Key and salt sizes come
 * from the class-wide keyLen and saltLen. GMK lookups go through one process-wide
 * DatabaseInterface.
 */
package com.dormeren.mikeysakke;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class Agent {

    /**
     * Set once by loadLibrary during static initialization and read by finalize to decide whether
     * native cleanup can run.
     */
    static boolean sIsLibrarySuccessfullyLoaded;
    /**
     * Algorithm ids for the MCData AEAD calls; the encrypt and decrypt helpers accept only values
     * from this one up to MCDATA_AEAD_AES_256_GCM.
     */
    public static int MCDATA_AEAD_AES_128_GCM = 1;
    public static int MCDATA_AEAD_AES_256_GCM = 2;
    /**
     * Key sizes in bytes: 16 bytes is 128 bits and 32 bytes is 256 bits.
     */
    public static int KEY_LEN_128 = 16;
    public static int KEY_LEN_256 = 32;
    /**
     * Class-wide output sizes for every SRTP/SRTCP derivation and for generatePck, generateCsk and
     * the Rand helpers, so a change through setKeySaltLength affects all callers.
     */
    private static int keyLen = KEY_LEN_128;
    private static int saltLen = 12;

    /**
     * Key type codes passed to the native I-MESSAGE generator and to generateKeyId;
     * generateIMessage rejects any code above MuSiK.
     */
    private static int GMK = 0;
    private static int CSK = 2;

    private static int PCK = 1;
    private static int SPK = 3;
    private static int MKFC = 4;
    private static int MSCCK = 5;
    private static int MuSiK = 6;



    /**
     * Address of the native agent; every instance native call passes it as its first argument.
     */
    private long   mJniPtr = 0;
    /**
     * Shared by all agents; written by setDbInterface and read by getGmk, both synchronized on the
     * class.
     */
    private static DatabaseInterface dbInterface = null;


    static {
        // Runs once when the class loads, before any native method can be linked.
        loadLibrary();
    }

    public static boolean isLibrarySuccessfullyLoaded() {
        return sIsLibrarySuccessfullyLoaded;
    }

    private native long nativeCreateAgent();

    private native void nativeAddCommunity(long ptr, String community);

    private native boolean nativeSetKeyPeriodNoSet(long ptr, int keyPeriodNo);
    private native void nativeSetToken(long ptr, String token);
    private native void nativeSetKmsUri(long ptr, String kmsUri);
    private native void nativeSetSecurity(long ptr, boolean secure);
    private native void nativeSetTimeout(long ptr, int timeout);
    private native void nativeSetUserUri(long ptr, String userUri);
    private native void nativeSetTlsSecurity(long ptr, boolean verifyHost, boolean verifyPeer);
    private native void nativeSetCaCertBundle(long ptr, String path);
    private native void nativeSetCaCertBundleBlob(long ptr, String base64CertBundle);

    private native boolean nativeSetKeyMaterials(long ptr, long initKeysNativePtr, long keyProvKeysNativePtr);
    private native long    nativeRequestKmsInit(long ptr);
    private native long    nativeRequestKmsKeyProv(long ptr);
    private native long    nativeRequestKmsKeyProvPeriod(long ptr, int keyPeriodNo);
    private native boolean nativeValidateSigningKeys(long ptr);

    private native long    nativeProcessIMessage(long ptr, String communityURI, String data);
    private native String  nativeGenerateCskIMessage(long ptr, String recipient, ByteBuffer secret, int secretLen, ByteBuffer salt, int saltLen, ByteBuffer timeStamp, int timeStampLen);
    private native String  nativeGenerateIMessage(long ptr, String recipient, int keyType, ByteBuffer secret, int secretLen, ByteBuffer salt, int saltLen, ByteBuffer timeStamp, int timeStampLen);

    public static native boolean nativeIsKeyProvExpired(long initNativePtr, long keyProvNativePtr);
    private static native ByteBuffer nativeExtractGukIdFromMki(ByteBuffer data, int len );
    private static native ByteBuffer nativeExtractGmkIdFromMki(ByteBuffer data, int len );

    private static native void nativePrintAddress(ByteBuffer data);
    private native void nativeDestroyAgent(long ptr);

    private static native ByteBuffer nativeGenerateSrtpMasterKey(ByteBuffer csk, int cskLen, ByteBuffer csRand, int csRandLen, ByteBuffer pti, int len, int outLen );
    private static native ByteBuffer nativeGenerateSrtpMasterSalt(ByteBuffer csk, int cskLen, ByteBuffer csRand, int csRandLen, ByteBuffer pti, int len, int outLen );
    private static native ByteBuffer nativeGenerateSrtcpMasterKey(ByteBuffer csk, int cskLen, ByteBuffer csRand, int csRandLen, ByteBuffer pti, int len, int outLen );
    private static native ByteBuffer nativeGenerateSrtcpMasterSalt(ByteBuffer csk, int cskLen, ByteBuffer csRand, int csRandLen, ByteBuffer pti, int len, int outLen );
    private static native ByteBuffer nativeEncryptMCData(int algoNumber, ByteBuffer key, ByteBuffer header, int headerLen, ByteBuffer data );
    private static native ByteBuffer nativeDecryptMCData(int algoNumber, ByteBuffer key,  ByteBuffer header, int headerLen, ByteBuffer data );
    // byte arrays
    private static native byte[] nativeEncryptMCDataBytes(int algoNumber, ByteBuffer key, byte[] header, byte[] data );
    private static native byte[] nativeDecryptMCDataBytes(int algoNumber, ByteBuffer key,  byte[] header, byte[] data );
    private static native ByteBuffer nativeDerivateDppkToDpck(ByteBuffer dppk, ByteBuffer csRand, int csRandLen);
    public static native ByteBuffer generateKey(int keyLength);
    public static native ByteBuffer generateKeyId(int keyId);




    /**
     * Wraps an existing native agent pointer without creating a new one.
     */
    private Agent(long jniPtr)
    {
        mJniPtr = jniPtr;
    }

    public Agent() {
        // Creates a native agent with no settings; Builder.build applies the community, KMS URI
        // and TLS options through the private setters. If the library failed to load, this call
        // throws UnsatisfiedLinkError.
        mJniPtr = nativeCreateAgent();
    }

    private void addCommunity(String community)
    {
        nativeAddCommunity(mJniPtr, community);
    }

    public void setToken(String token)
    {
        nativeSetToken(mJniPtr, token);
    }

    private void setKmsUri(String kmsUri)
    {
        nativeSetKmsUri(mJniPtr, kmsUri);
    }

    private void setUserUri(String userUri)
    {
        nativeSetUserUri(mJniPtr, userUri);
    }

    private void setTimeout(int timeout)
    {
        nativeSetTimeout(mJniPtr, timeout);
    }

    private void setSecurity(Boolean secure)
    {
        // The Boolean is unboxed for the native call, so a null value throws NullPointerException
        // here.
        nativeSetSecurity(mJniPtr, secure);
    }

    private void setTlsSecurity(Boolean verifyHost, Boolean verifyPeer)
    {
        nativeSetTlsSecurity(mJniPtr, verifyHost, verifyPeer);
    }

    private void setCaCertBundle(String filePath)
    {
        nativeSetCaCertBundle(mJniPtr, filePath);
    }

    private void setCaCertBundleBlob(String base64CertBundle)
    {
        nativeSetCaCertBundleBlob(mJniPtr, base64CertBundle);
    }

    public InitKeys requestKmsInit() throws  Exception
    {
        // A zero pointer is the native layer's failure signal.
        long nativeInitKeysPtr = nativeRequestKmsInit(mJniPtr);
        if (nativeInitKeysPtr == 0) throw new Exception("KMS Init failed");

        InitKeys initKeys = new InitKeys(nativeInitKeysPtr);
        // Copies the user URI from the returned init keys into the native agent, so later agent
        // operations use the identity the init response assigned.
        setUserUri(initKeys.getUserUri());

        return initKeys;
    }

    public KeyProvKeys requestKmsKeyProv() throws  Exception
    {
        long keyProv = nativeRequestKmsKeyProv(mJniPtr);
        if (keyProv == 0) throw new Exception("KMS KeyProv failed");

        return new KeyProvKeys(keyProv);
    }

    public KeyProvKeys requestKmsKeyProvPeriod(int keyPeriodNo) throws  Exception
    {
        // Same as requestKmsKeyProv but for one key period number, which is added to the failure
        // message.
        long keyProv = nativeRequestKmsKeyProvPeriod(mJniPtr, keyPeriodNo);
        if (keyProv == 0) throw new Exception("KMS KeyProv failed for period " + keyPeriodNo);

        return new KeyProvKeys(keyProv);
    }

    public boolean setKeyPeriodNo(int keyPeriodNo)
    {
        return nativeSetKeyPeriodNoSet(mJniPtr,keyPeriodNo);
    }
    public boolean validateSigningKeys()
    {
        return nativeValidateSigningKeys(mJniPtr);
    }

    public boolean setKeyMaterials(InitKeys initKeys, KeyProvKeys keyProvKeys)
    {
        // Passes only the native pointers of the two key objects, so both arguments must be
        // non-null.
        return nativeSetKeyMaterials(mJniPtr, initKeys.getNativePtr(), keyProvKeys.getNativePtr());
    }

    public KeyData processIMessage(String community, String imessage) throws Exception
    {
        // A zero pointer means the message could not be processed; the exception message includes
        // the raw I-MESSAGE text.
        long nativeKeyDataPtr = nativeProcessIMessage(mJniPtr, community, imessage);

        if(nativeKeyDataPtr == 0)
        {
            throw new Exception("Could not process I-Message from " + imessage);
        }

        return new KeyData(nativeKeyDataPtr);
    }

    public String generateGmkIMessage(String recipient, ByteBuffer secret, ByteBuffer salt, ByteBuffer timeStamp) throws Exception {
        return generateIMessage(recipient, GMK, secret, salt, timeStamp);
    }

    public String generateCskIMessage(String recipient, ByteBuffer secret, ByteBuffer salt, ByteBuffer timeStamp) throws Exception {
        // Native code receives raw buffer addresses, which JNI provides only for direct buffers;
        // each buffer's capacity is sent as its length, whatever its position or limit.
        if (!secret.isDirect() || !salt.isDirect() || !timeStamp.isDirect()){
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }

        // Uses a dedicated native entry point rather than the generic generator that
        // generateCskIMessage_ng reaches with the CSK type code.
        String msg = nativeGenerateCskIMessage(mJniPtr, recipient, secret, secret.capacity(), salt, salt.capacity(), timeStamp, timeStamp.capacity() );

        // The native side reports failure with an empty string, which becomes an exception here.
        if( "".equals(msg))
            throw new Exception("Failed to create CSK I-MESSAGE for " + recipient);

        return msg;
    }

    public String generatePckIMessage(String recipient, ByteBuffer secret, ByteBuffer salt, ByteBuffer timeStamp) throws Exception {
        return generateIMessage(recipient, PCK, secret, salt, timeStamp);
    }

    public String generateCskIMessage_ng(String recipient, ByteBuffer secret, ByteBuffer salt, ByteBuffer timeStamp) throws Exception {
        return generateIMessage(recipient, CSK, secret, salt, timeStamp);
    }

    private String generateIMessage(String recipient, int keyType, ByteBuffer secret, ByteBuffer salt, ByteBuffer timeStamp) throws Exception {
        if (!secret.isDirect() || !salt.isDirect() || !timeStamp.isDirect()){
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        else if(keyType>MuSiK){
            throw new IllegalArgumentException("KeyType value is not supported (should be <7) but is "+keyType);
        }


        String msg = nativeGenerateIMessage(mJniPtr, recipient, keyType, secret, secret.capacity(), salt, salt.capacity(), timeStamp, timeStamp.capacity() );

        if( "".equals(msg))
            throw new Exception("Failed to create I-MESSAGE (type: "+keyType+") for " + recipient);

        return msg;
    }


    @Override
    public void finalize() throws Throwable
    {
        // Without the library there is no native agent to free and no linked destroy method, so
        // cleanup is skipped.
        if(!Agent.isLibrarySuccessfullyLoaded()) return;
        nativeDestroyAgent(mJniPtr);
        super.finalize();
    }

    public static boolean isKeyProvExpired(InitKeys initKeys, KeyProvKeys keyProvKeys)
    {
        // Static, so expiry can be checked from the two key objects without an agent instance.
        return nativeIsKeyProvExpired(initKeys.getNativePtr(), keyProvKeys.getNativePtr());
    }

    private static ByteBuffer extractGukIdFromMki( ByteBuffer mki ) throws IllegalArgumentException
    {
        if (!mki.isDirect() )
            throw new IllegalArgumentException("ByteBuffer is not direct");

        // The MKI's full capacity is passed as its length.
        return nativeExtractGukIdFromMki(mki, mki.capacity() );
    }

    private static ByteBuffer extractGmkIdFromMki( ByteBuffer mki) throws IllegalArgumentException
    {
        if (!mki.isDirect() )
            throw new IllegalArgumentException("ByteBuffer is not direct");
        return nativeExtractGmkIdFromMki(mki, mki.capacity() );
    }
    public static synchronized KeyData getGmk(ByteBuffer mki)
    {
        // Returns null until setDbInterface has supplied an interface.
        if(dbInterface == null) return null;

        // Throws IllegalArgumentException if the MKI buffer is not direct.
        ByteBuffer gmkId = extractGmkIdFromMki(mki);

        return dbInterface.getGmkById(gmkId);
    }


    public static MasterKey generateSrtpMasterKeyAndSalt( ByteBuffer csk, ByteBuffer csRand, ByteBuffer pti, ByteBuffer gukId )
    {
        MasterKey mKey = new MasterKey();

        // Derivation takes csk, pti and gukId in that order; csRand is read only for the first MKI
        // entry below.
        ByteBuffer key = generateSrtpMasterKey( csk, pti, gukId );
        ByteBuffer salt = generateSrtpMasterSalt( csk, pti, gukId );

        mKey.setKeyAndSalt( key, salt );

        // getInt reads four bytes from each buffer's current position and advances it, so csRand
        // and pti each need four remaining bytes and are left moved.
        mKey.pushToMki( csRand.getInt() );
        mKey.pushToMki( pti.getInt() );

        return mKey;
    }



    public static MasterKey generateSrtpMasterKeyAndSalt( ByteBuffer csk, ByteBuffer mki, ByteBuffer pti )
    {
        MasterKey mKey = new MasterKey();
        // The GUK id is extracted here; the GMK id and then the GUK id are pushed to the MKI
        // below.
        ByteBuffer gukId = extractGukIdFromMki( mki );

        // The extracted GUK id is passed in the second argument slot of both derivations, with pti
        // third.
        mKey.setKeyAndSalt( generateSrtpMasterKey( csk, gukId, pti ), generateSrtpMasterSalt( csk, gukId, pti ) );

        // The GMK id is pushed before the GUK id, so the MKI holds GMK id then GUK id.
        mKey.pushToMki( extractGmkIdFromMki( mki ).getInt() );
        mKey.pushToMki( gukId.getInt() );
        return mKey;
    }

    public static MasterKey generateSrtcpMasterKeyAndSalt( ByteBuffer csk, ByteBuffer csRand, ByteBuffer pti ) throws IllegalArgumentException
    {
        // Checked again in each derivation call; checking here fails before the MasterKey is
        // built.
        if ( !csk.isDirect() || !csRand.isDirect() || !pti.isDirect() ) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }

        MasterKey mKey = new MasterKey();

        ByteBuffer key = generateSrtcpMasterKey( csk, csRand, pti );
        ByteBuffer salt = generateSrtcpMasterSalt( csk, csRand, pti );

        mKey.setKeyAndSalt( key, salt );
        // Only csRand goes into the SRTCP MKI, and reading it advances the caller's csRand
        // position by four bytes.
        mKey.pushToMki( csRand.getInt() );

        return mKey;
    }
    public static ByteBuffer generateSrtpMasterKey( ByteBuffer csk, ByteBuffer csRand, ByteBuffer pti ) throws IllegalArgumentException {
        if (!csk.isDirect() || !csRand.isDirect() || !pti.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        // The output length is the current class-wide keyLen, 16 bytes unless setKeySaltLength
        // changed it.
        return nativeGenerateSrtpMasterKey( csk, csk.capacity(), csRand, csRand.capacity(), pti, pti.capacity(), keyLen );
    }

    public static ByteBuffer generateSrtpMasterSalt( ByteBuffer csk, ByteBuffer csRand, ByteBuffer pti )  throws IllegalArgumentException
    {
        if (!csk.isDirect() || !csRand.isDirect() || !pti.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
       // The output length is the current saltLen, 12 bytes by default.
       return nativeGenerateSrtpMasterSalt( csk, csk.capacity(), csRand, csRand.capacity(), pti, pti.capacity(), saltLen );
    }

    public static ByteBuffer generateSrtcpMasterKey( ByteBuffer csk, ByteBuffer csRand, ByteBuffer pti ) throws IllegalArgumentException {
        if (!csk.isDirect() || !csRand.isDirect() || !pti.isDirect() ) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        // Same inputs as the SRTP key derivation, but a separate native routine produces the SRTCP
        // key.
        return nativeGenerateSrtcpMasterKey( csk, csk.capacity(), csRand, csRand.capacity(), pti, pti.capacity(), keyLen );
    }

    public static ByteBuffer generateSrtcpMasterSalt( ByteBuffer csk, ByteBuffer csRand, ByteBuffer pti ) throws IllegalArgumentException{
        if ( !csk.isDirect() || !csRand.isDirect() || !pti.isDirect() ) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        // Uses saltLen as the output size, like the SRTP salt.
        return nativeGenerateSrtcpMasterSalt( csk, csk.capacity(), csRand, csRand.capacity(), pti, pti.capacity(), saltLen );
    }


    /**
     * Set the number of bytes in the Keys and Salt generated.
     * @param keyLength number of bytes to use generating keys
     * @param saltLength number of bytes to use generating salts
     * @throws InvalidParameterException if a length is zero or negative
     */
    public static void setKeySaltLength(int keyLength, int saltLength) throws InvalidParameterException
    {
        // Rejects zero or negative values before assigning either field, so a bad call leaves both
        // lengths unchanged.
        if (keyLength <= 0 || saltLength <= 0) {
            throw new InvalidParameterException("Can't set length to zero or negative value");
        }
        // These fields are static and not synchronized, so the new sizes apply to every thread's
        // later derivations.
        keyLen = keyLength;
        saltLen = saltLength;
    }

    /**
     * After setting length, reset to default values configured in the Agent (128 bit key, 96 bit salt)
     */
    public static void resetKeySaltLength()
    {
        // These literals match the field initializers, KEY_LEN_128 bytes and 12 bytes.
        keyLen = 16;
        saltLen = 12;
    }

    /**
     *
     * @param algoNumber : 1 == MCDATA_AEAD_AES_128_GCM ; 2 == MCDATA_AEAD_AES_256_GCM
     * @param key the key material
     * @param header the associated data
     * @param data the MCData payload to be encrypted
     */
    public static ByteBuffer encryptMCData( int algoNumber, ByteBuffer key, ByteBuffer header, ByteBuffer data ) throws Exception
    {
        // The key, header and data must all be direct for the native call; only the header length
        // is passed, as its capacity.
        if (!key.isDirect() || !data.isDirect() || !header.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        // Accepts only 1 or 2; for example, 3 or 0 throws before any native work.
        if(algoNumber < MCDATA_AEAD_AES_128_GCM || algoNumber>MCDATA_AEAD_AES_256_GCM) {
            throw new IllegalArgumentException("algo not supported");
        }
        return nativeEncryptMCData(algoNumber,key,header, header.capacity(), data );
    }

    public static byte[] encryptMCData_bytes( int algoNumber, ByteBuffer key, byte[] header, byte[] data ) throws Exception
    {
        // Only the key must be direct here; header and data are heap arrays handed straight to
        // JNI.
        if (!key.isDirect() ) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        if(algoNumber < MCDATA_AEAD_AES_128_GCM || algoNumber>MCDATA_AEAD_AES_256_GCM) {
            throw new IllegalArgumentException("algo not supported");
        }
        return nativeEncryptMCDataBytes(algoNumber,key,header, data );
    }

    /**
     *
     * @param algoNumber : 1 == MCDATA_AEAD_AES_128_GCM ; 2 == MCDATA_AEAD_AES_256_GCM
     * @param key the key material
     * @param header the associated data
     * @param data the encrypted MCData payload to be decrypted
     */
    public static ByteBuffer decryptMCData( int algoNumber, ByteBuffer key,  ByteBuffer header, ByteBuffer  data) throws Exception
    {
        if (!key.isDirect() || !data.isDirect() || !header.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        if(algoNumber < MCDATA_AEAD_AES_128_GCM || algoNumber>MCDATA_AEAD_AES_256_GCM) {
            throw new IllegalArgumentException("algo not supported");
        }
        // Mirrors encryptMCData: same direct-buffer and algorithm checks, with header capacity as
        // the associated data length.
        return nativeDecryptMCData(algoNumber,key,header, header.capacity(), data );
    }
    public static byte[] decryptMCData_bytes( int algoNumber, ByteBuffer key,  byte[] header, byte[] data) throws Exception
    {
        if (!key.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        if(algoNumber < MCDATA_AEAD_AES_128_GCM || algoNumber>MCDATA_AEAD_AES_256_GCM) {
            throw new IllegalArgumentException("algo not supported");
        }
        // Array variant of decryptMCData; only the key buffer must be direct.
        return nativeDecryptMCDataBytes(algoNumber,key,header, data );
    }

    // Associated data (16 bytes): 0xC3 | first 5 bytes of payloadId | last 5 bytes of payloadId | algorithm | dppkId
    public static ByteBuffer generateAssociatedDataForMCDataGCM( int algoNumber, ByteBuffer dppkId, ByteBuffer payloadId ) throws Exception
    {
        // Both lengths are capacities. For example, a payloadId of capacity 12 passes, and a
        // dppkId of 8 bytes fails.
        if (dppkId.capacity() != 4 || payloadId.capacity() < 10) {
            throw new IllegalArgumentException("dppkId must be 4 bytes long and payloadId >=10 (not 3GPP compliant)");
        }
        ((Buffer) dppkId).clear();
        ((Buffer) payloadId).clear();
        // 16 bytes is 1 tag byte plus 5 plus 5 plus 1 algorithm byte plus 4 bytes of dppkId.
        ByteBuffer associatedData = ByteBuffer.allocateDirect(16);
        byte[] part = new byte[5];
        associatedData.put((byte) 0xC3);
        // The first read starts at index 0 because of the clear above.
        payloadId.get(part, 0, 5);
        associatedData.put(part);
        ((Buffer) payloadId).position(payloadId.capacity() - 5);
        // With a capacity-12 payloadId this reads indices 7 to 11; with capacity 10 the two halves
        // meet with no gap.
        payloadId.get(part, 0, 5);
        associatedData.put(part);
        associatedData.put((byte) algoNumber);
        // Copies all 4 remaining bytes of dppkId, which clear has set to position 0 and limit 4.
        associatedData.put(dppkId);
        ((Buffer) associatedData).clear();
        ((Buffer) dppkId).clear();
        ((Buffer) payloadId).clear();
        // Returned at position 0 with limit 16, ready to read; both inputs are also rewound.
        return associatedData;
    }

    public static byte[] generateAssociatedDataForMCDataGCM_bytes( int algoNumber, ByteBuffer dppkId, ByteBuffer payloadId ) throws Exception
    {
        if (dppkId.capacity() != 4 || payloadId.capacity() < 10) {
            throw new IllegalArgumentException("dppkId must be 4 bytes long and payloadId >=10 (not 3GPP compliant)");
        }
        // Same 16-byte layout as the direct-buffer version, filled by array index: 0 tag, 1 to 5
        // and 6 to 10 from payloadId, 11 algorithm, 12 to 15 dppkId.
        byte[] associatedData = new byte[16];
        associatedData[0] = (byte) 0xC3;
        // Reads from payloadId's current position without clearing it first, so a caller's buffer
        // must already be at position 0 for the first five bytes to be used.
        payloadId.get(associatedData, 1, 5);
        ((Buffer) payloadId).position(payloadId.capacity() - 5);
        payloadId.get(associatedData, 6, 5);
        ((Buffer) payloadId).position(0);
        associatedData[11] = (byte) algoNumber;
        // Reads four bytes from dppkId's current position, then rewinds it; limits of both inputs
        // are left as they were.
        dppkId.get(associatedData, 12, 4);
        ((Buffer) dppkId).position(0);
        return associatedData;
    }


    /**
     *
     * @param dppk the key to derive from
     * @param csrand random bits used for the key derivation
     */
    public static ByteBuffer  derivateDppkToDpck( ByteBuffer dppk, ByteBuffer csrand ) throws  IllegalArgumentException
    {
        // Only the csrand length is passed to native code, as its capacity; the dppk length is not
        // passed.
        if (!dppk.isDirect() || !csrand.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }
        return nativeDerivateDppkToDpck(dppk,csrand,csrand.capacity());
    }
    public static ByteBuffer generatePckId() {
        // Ids are built from the type code, PCK here and CSK in generateCskId.
        return generateKeyId(PCK);
    }
    public static ByteBuffer generateCskId() {
        return generateKeyId( CSK );
    }

    public static ByteBuffer generatePck() {
        // All four generators request keyLen bytes; after setKeySaltLength(32, 12), each asks for
        // 32.
        return generateKey(keyLen);
    }
    public static ByteBuffer generateCsk() {
        return generateKey(keyLen);
    }

    public static ByteBuffer generatePckRand() {
        return generateKey(keyLen);
    }

    public static ByteBuffer generateCskRand() {
        return generateKey(keyLen);
    }



    //database

    public interface DatabaseInterface
    {
        KeyData getGmkById(ByteBuffer gmkId);
    }

    public synchronized static void setDbInterface(DatabaseInterface valdbInterface)
    {
        // Synchronized with getGmk, so a lookup sees either the old or the new interface in full.
        dbInterface = valdbInterface;
    }




    public static class Builder
    {
        /**
         * Defaults: the token and KMS URI are empty and must be set before build; the community
         * has a non-empty default.
         */
        private String mCommunity = "community.example";
        private String mToken = "";
        private String mKmsUri = "";

        private int mTimeout = 1500;
        private Boolean mSecurity = false;
        private Boolean mVerifyHost = true;
        private Boolean mVerifyPeer = true;
        private String mFilePath = "";
        private String mPemBlob = "";

        public Builder(){}

        public Builder setCommunity(String community)
        {
            mCommunity = community;
            return this;
        }

        public Builder setToken(String token)
        {
            mToken = token;
            return this;
        }

        public Builder setKmsUri(String uri)
        {
            mKmsUri = uri;
            return this;
        }

        public Builder setTimeout(int timeout)
        {
            mTimeout = timeout;
            return this;
        }

        public Builder setSecurity(Boolean secure)
        {
            mSecurity = secure;
            return this;
        }

        public Builder setTlsSecurity(Boolean verifyHost, Boolean verifyPeer)
        {
            mVerifyHost = verifyHost;
            mVerifyPeer = verifyPeer;
            return this;
        }

        public Builder setCaCertBundle(String filePath)
        {
            mFilePath = filePath;
            return this;
        }

        public Builder setCaCertBundleBlob(String base64CertBundle)
        {
            mPemBlob = base64CertBundle;
            return this;
        }

        public Agent build() throws InvalidParameterException
        {
            // The checks run in order and the first failure throws; a null string would fail with
            // NullPointerException at length().
            if(mToken.length() == 0) throw new InvalidParameterException("Cannot create agent without token");
            if(mKmsUri.length() == 0) throw new InvalidParameterException("Cannot create agent without KMS URI");
            if(mCommunity.length() == 0) throw new InvalidParameterException("Cannot create agent without community");
            if(mTimeout <= 0) throw new InvalidParameterException("Cannot create agent with invalid timeout");

            // Each native setter runs on the fresh agent, including the empty certificate path and
            // blob when none were set.
            Agent agent = new Agent();
            agent.addCommunity(mCommunity);
            agent.setToken(mToken);
            agent.setKmsUri(mKmsUri);
            agent.setTimeout(mTimeout);
            agent.setSecurity(mSecurity);
            agent.setTlsSecurity(mVerifyHost, mVerifyPeer);
            agent.setCaCertBundle(mFilePath);
            agent.setCaCertBundleBlob(mPemBlob);

            return agent;
        }
    }

    public static void loadLibrary()
    {
        boolean libLoadingSuccess = true;
        String[] libs = {"SwMikeySakke"};
        // The loop stops at the first library that fails to load.
        for (int i = 0; libLoadingSuccess && i < libs.length; ++i) {

            try {
                System.loadLibrary(libs[i]);
            } catch (UnsatisfiedLinkError|Exception ule) {
                libLoadingSuccess = false;
            }
        }
        // Public, so callers can retry loading after the static initializer has failed.
        sIsLibrarySuccessfullyLoaded = libLoadingSuccess;
    }



}
