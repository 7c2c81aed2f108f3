package com.dormeren.smartms.voip;

/**
 * A RegisterParameters set what's needed to instruct the engine to connect and register to
 * the server.
 */
public class RegisterParameters {

	// Pointer onto C++ object
	private long mJniPtr;


	/**
	 * Creates a new empty set of parameters.
	 */
	public RegisterParameters() {
		// The pointer comes straight from native code and is not checked for zero.
		setNativePointer(nativeCreate());
	}

	/**
	 * Creates a new set using the same parameters as the one being copied.
	 * The native object is cloned.
	 *
	 * @param params RegisterParameters to clone.
	 */
	public RegisterParameters(RegisterParameters params) {
		// The source keeps its own native object; if its pointer is already zero the clone
		// receives zero.
		setNativePointer(nativeClone(params.getNativePointer()));
	}

	/**
	 * Releases the native object.
	 */
	@Override
	public void finalize() throws Throwable {
		// Skips destruction when ownership has moved, e.g. after a successful
		// UA.connectAndRegister, avoiding a double free.
		if (mJniPtr != 0) {
			nativeDestroy(mJniPtr);
			mJniPtr = 0;
		}
		super.finalize();
	}

	/**
	 * This methods allows setting TLS parameters to use in case the client is configured to
	 * use a secure transport.
	 *
	 * @param caPath       The path to the directory that contains one or more CAs.
	 * @param caFilePathName The path to a PEM file that can contain one or more CAs.
	 * @param caBuff       The content of an actual PEM file.
	 * @return The {@link RegisterParameters} to chain parameters.
	 */
	public RegisterParameters setCa(String caPath, String caFilePathName, String caBuff) {
		// Sets all three CA sources in one native call, as alternatives to setCaPath, setCaFile
		// and setCaBuff.
		nativeSetCa(mJniPtr, caPath, caFilePathName, caBuff);
		return this;
	}

	/**
	 * Set the content of a PEM file (must contain certificates of Certification Authorities).
	 *
	 * @param caFileBuff The content of a PEM file.
	 * @return The {@link RegisterParameters} to chain parameters.
	 */
	public RegisterParameters setCaBuff(String caFileBuff) {
		nativeSetCaBuff(mJniPtr, caFileBuff);
		return this;
	}

	/**
	 * Set the path to a folder containing Certification Authorities files.
	 *
	 * @param caPathName The path to a folder containing Certification Authorities.
	 * @return The {@link RegisterParameters} to chain parameters.
	 */
	public RegisterParameters setCaPath(String caPathName) {
		nativeSetCaPath(mJniPtr, caPathName);
		return this;
	}


	/**
	 * Allows configuring use of ocsp (Online Certificate Status Protocol) response for the server's
	 * certificate verification.
	 *
	 * @param check Check to be applied.
	 * @return The {@link RegisterParameters} to chain parameters.
	 */
	public RegisterParameters setCheckOcspResponse(Utils.Check check) {
		nativeSetCheckOcspResponse(mJniPtr, check.getValue());
		return this;
	}

	/**
	 * Set a path to a PEM file (must contain certificates of Certification Authorities).
	 *
	 * @param caFilePathName The path to a PEM file that can contain one or more CAs.
	 * @return The {@link RegisterParameters} to chain parameters.
	 */
	public RegisterParameters setCaFile(String caFilePathName) {
		nativeSetCaFile(mJniPtr, caFilePathName);
		return this;
	}

	/**
	 * Set Device Identifier used during registration.
	 *
	 * @param deviceId Device Identifier. Used as-is.
	 * @return The {@link RegisterParameters} to chain parameters.
	 */
	public RegisterParameters setDeviceId(String deviceId) {
		nativeSetDeviceId(mJniPtr, deviceId);
		return this;
	}

	/**
	 * Sets the host name or IP address(es) for the server to contact.
	 *
	 * @param hosts Host names or IP address(es) to connect to.
	 * @return The RegisterParameters to chain parameters.
	 */
	public RegisterParameters setHosts(String hosts) {
		nativeSetHosts(mJniPtr, hosts);
		return this;
	}

	/**
	 * Returns the native C++ object pointer as primitive type.
	 */
	public long getNativePointer() {
		return mJniPtr;
	}

	/**
	 * Like the other getters, this reads from the native object and needs a non-zero pointer.
	 */
	public String getSubscriberMsisdn() { return nativeGetSubscriberMsisdn(mJniPtr); }

	public String getSubscriberFirstname() { return nativeGetSubscriberFirstname(mJniPtr); }

	public String getSubscriberLastname() { return nativeGetSubscriberLastname(mJniPtr); }

	public String getSubscriberAlias() { return nativeGetSubscriberAlias(mJniPtr); }

	public String getSubscriberPassword() { return nativeGetSubscriberPassword(mJniPtr); }

	/**
	 * Sets the port(s) for the server.
	 *
	 * @param ports Array of ports.
	 * @return The RegisterParameters to chain parameters.
	 */
	public RegisterParameters setPorts(int[] ports) {
		// Array form of setPorts; it goes through a separate native entry point from the string
		// form.
		nativeSetPorts2(mJniPtr, ports);
		return this;
	}

	/**
	 * Sets the port(s) for the server.
	 *
	 * @param ports Ports as a string.
	 * @return The RegisterParameters to chain parameters.
	 */
	public RegisterParameters setPorts(String ports) {
		nativeSetPorts(mJniPtr, ports);
		return this;
	}

	/**
	 * Sets the session's protocol used to connect.
	 *
	 * @param transport Protocol to use.
	 * @return The {@link RegisterParameters} to chain parameters.
	 */
	public RegisterParameters setTransport(Transport transport) {
		// A null transport throws NullPointerException before native code is reached.
		nativeSetTransport(mJniPtr, transport.getValue());
		return this;
	}

	/**
	 * Allows enabled/disabling use of ocsp (Online Certificate Status Protocol) response for the server's
	 * certificate verification.
	 *
	 * @param checkOcspResponse {@code true} to check the ocsp response if available, {@code false}
	 *                          to never check it.
	 * @return The {@link RegisterParameters} to chain parameters.
	 */
	public RegisterParameters setCheckOcspResponse(boolean checkOcspResponse) {
		// true maps to CHECK_IF_AVAILABLE rather than a mandatory check; false maps to CHECK_NO.
		return setCheckOcspResponse(checkOcspResponse ? Utils.Check.CHECK_IF_AVAILABLE : Utils.Check.CHECK_NO);
	}


	/**
	 * Set the session's MSISDN.
	 *
	 * @param msisdn MSISDN of the subscriber.
	 * @return RegisterParameters to chain parameters.
	 */
	public RegisterParameters setSubscriberMsisdn(String msisdn) {
		nativeSetSubscriberMsisdn(mJniPtr, msisdn);
		return this;
	}

	/**
	 * Set the session's firstname.
	 *
	 * @param firstname Firstname of the subscriber
	 * @return RegisterParameters to chain parameters.
	 */
	public RegisterParameters setSubscriberFirstname(String firstname) {
		nativeSetSubscriberFirstname(mJniPtr, firstname);
		return this;
	}

	/**
	 * Set the session's last name.
	 *
	 * @param lastname Lastname of the subscriber
	 * @return RegisterParameters to chain parameters.
	 */
	public RegisterParameters setSubscriberLastname(String lastname) {
		nativeSetSubscriberLastname(mJniPtr, lastname);
		return this;
	}

	/**
	 * Set the session's alias.
	 *
	 * @param alias Alias of the subscriber
	 * @return RegisterParameters to chain parameters.
	 */
	public RegisterParameters setSubscriberAlias(String alias) {
		nativeSetSubscriberAlias(mJniPtr, alias);
		return this;
	}

	/**
	 * Set the session's password.
	 *
	 * @param password Password of the subscriber
	 * @return RegisterParameters to chain parameters.
	 */
	public RegisterParameters setSubscriberPassword(String password) {
		nativeSetSubscriberPassword(mJniPtr, password);
		return this;
	}

	public String getCaPath() {
		return nativeGetCaPath(mJniPtr);
	}

	public String getCaFile() {
		return nativeGetCaFile(mJniPtr);
	}

	public String getCaBuff() {
		return nativeGetCaBuff(mJniPtr);
	}

	public Utils.Check getCheckOcspResponse() {
		// Throws whatever Utils.Check.fromValue throws for an unmapped native value.
		return Utils.Check.fromValue(nativeGetCheckOcspResponse(mJniPtr));
	}

	public String getDeviceId() {
		return nativeGetDeviceId(mJniPtr);
	}

	public String getHosts() {
		return nativeGetHosts(mJniPtr);
	}

	public int[] getPorts() {
		return nativeGetPorts(mJniPtr);
	}

	/**
	 * Throws InvalidParameterException if the native value matches no Transport constant.
	 */
	public Transport getTransport() { return Transport.fromValue(nativeGetTransport(mJniPtr)); }

	// Natives Methods
	private native static long nativeCreate();

	private native static long nativeClone(long nativePtr);

	private native static void nativeDestroy(long nativePtr);

	private native static void nativeSetCa(long nativePtr, String caPath, String caFilePathname, String caBuff);

	private native static void nativeSetCaBuff(long nativePtr, String caFileBuff);

	private native static void nativeSetCaFile(long nativePtr, String caFilePathname);

	private native static void nativeSetCaPath(long nativePtr, String caPathName);

	private native static void nativeSetCheckOcspResponse(long nativePtr, int checkOcspResponse);

	private native static void nativeSetDeviceId(long nativePtr, String deviceId);

	private native static void nativeSetHosts(long nativePtr, String hosts);

	private native static void nativeSetPorts(long nativePtr, String ports);

	private native static void nativeSetPorts2(long nativePtr, int[] ports);

	private native static void nativeSetTransport(long nativePtr, int aTransport);

	private native static void nativeSetSubscriberMsisdn(long nativePtr, String msisdn);

	private native static void nativeSetSubscriberFirstname(long nativePtr, String firstname);

	private native static void nativeSetSubscriberLastname(long nativePtr, String lastname);

	private native static void nativeSetSubscriberAlias(long nativePtr, String alias);

	private native static void nativeSetSubscriberPassword(long nativePtr, String password);

	private native static String nativeGetSubscriberMsisdn(long nativePtr);

	private native static String nativeGetSubscriberFirstname(long nativePtr);

	private native static String nativeGetSubscriberLastname(long nativePtr);

	private native static String nativeGetSubscriberAlias(long nativePtr);

	private native static String nativeGetSubscriberPassword(long nativePtr);

	private native static String nativeGetCaPath(long nativePtr);

	private native static String nativeGetCaFile(long nativePtr);

	private native static String nativeGetCaBuff(long nativePtr);

	private native static int nativeGetCheckOcspResponse(long nativePtr);

	private native static String nativeGetDeviceId(long nativePtr);

	private native static String nativeGetHosts(long nativePtr);

	private native static int[] nativeGetPorts(long nativePtr);

	private native static int nativeGetTransport(long nativePtr);

	/**
	 * Public so that an owner taking the native object can set it to zero; the old pointer is
	 * dropped without being destroyed.
	 */
	public void setNativePointer(long aPtr) {
		mJniPtr = aPtr;
	}
}
