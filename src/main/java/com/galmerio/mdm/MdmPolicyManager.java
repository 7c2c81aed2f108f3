/*
 * Wraps a system service looked up under the name "mdm_policy" so that callers can set and read
 * device-management policies. Most public methods fetch the cached binder proxy, forward their
 * arguments (usually adding the caller's user id from UserHandle.myUserId()), and turn a
 * RemoteException into a fixed fallback value such as false, 0, -1, null, 400 or 2000. A few
 * methods do more than forward. The list setters clear a list on the service and then re-add it
 * one element per call. setLauncherApp and setBluetoothCod send a null argument to a release or
 * clear call. Static helpers decode the alert flag word. The int constants are bit masks for the
 * int cmd and flags parameters, and the lazily cached proxy is the only field that changes after
 * construction.
 */
package com.galmerio.mdm;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;

import java.util.List;
import java.util.Objects;

/**
 * An instance holds only its cached proxy, so each new instance does its own service lookup on its
 * first call.
 */
public class MdmPolicyManager {
    private static final String TAG = "MdmPolicyManager";

    /**
     * True on every build whose type string is anything other than "user", for example "userdebug"
     * or "eng". It is evaluated once, when the class loads.
     */
    private static final boolean DEBUG = !Build.TYPE.equals("user");
    /**
     * Mirrors DEBUG. It gates the verbose blocks in addNetworkConfig and removeSsidFromWhitelist.
     */
    private static final boolean LOCAL_LOGV = DEBUG;

    /**
     * Fixed client-side version returned by getLibraryVersion with no remote call. getVersion asks
     * the running service instead, so the two values can differ.
     */
    private final int MDM_API_VERSION = 12;

    /**
     * Starts as null and is set by getMdmPolicyManager once a lookup returns a non-null proxy.
     */
    private IMdmPolicyManager mIMdmPolicyManager;
    
    /**
     * Looks up the service on first use and caches the proxy. While the lookup yields null,
     * nothing is cached, so the next call tries the lookup again. Once the field is non-null, the
     * same proxy is reused for the life of this instance. The check and the assignment are not
     * synchronized, so two threads arriving together may each do their own lookup.
     */
    private IMdmPolicyManager getMdmPolicyManager() {
    	if (mIMdmPolicyManager == null) {
			mIMdmPolicyManager = IMdmPolicyManager.Stub.asInterface(ServiceManager.getService("mdm_policy"));
		}
    	
    	return mIMdmPolicyManager;
    }
    
    /**
     * Does no work: the service is not contacted until the first policy call, so building an
     * instance does not depend on the service being up.
     */
    public MdmPolicyManager() {
    	
    }
    
    // Camera
    public static final int CAMERA_KEY_DISABLE = 0x00000080;

    // Capture
    public static final int SCREENSHOT_DISABLE = 0x00000002;
    
    /**
     * Together with SCREENSHOT_DISABLE these are single bits, so both can be requested in one
     * mask: 0x2 | 0x4 = 0x6.
     */
    public static final int CLIPBOARD_DISABLE = 0x00000004;
    
    /**
     * Forwards the cmd mask along with the calling process's user id. A RemoteException becomes
     * false, so false means either that the service declined or that the call failed. Runtime
     * exceptions are not caught and reach the caller.
     */
    public boolean setCaptureRestricted(ComponentName admin, int cmd) {
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.setCaptureRestricted(admin, cmd, UserHandle.myUserId());
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Returns the mask the service reports for the caller's user. On RemoteException it returns
     * NOT_ACTIVE (0), which looks the same as a mask with no bits set.
     */
    public int getCaptureRestricted(ComponentName admin) {
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.getCaptureRestricted(admin, UserHandle.myUserId());
        } catch (RemoteException e) {
            return NOT_ACTIVE;
        }
    }
    
    // Mail security types
    public static final int USE_NON_SECURITY = 0x00000000;
    
    /**
     * The nonzero security values are distinct powers of two. USE_NON_SECURITY is 0 and so cannot
     * be found by a bit test, because x & 0 is always 0.
     */
    public static final int USE_SSL_ONLY = 0x00000001;
    
    public static final int USE_SSL_TRUST_ALL = 0x00000002;

    public static final int USE_TLS_ONLY = 0x00000004;

    public static final int USE_TLS_TRUST_ALL = 0x00000008;
    
    //---------------------<MDM SSO>----------------------------
	public int setMailAccountForIMAP(ComponentName admin, String account, String accountTitle, String signature,
			String emailAddr, String incomingUsername, String incomingHost, 
			 int incomingPort, String incomingSecurity, String loginId, int type) {
        // Passes all eleven values through unchanged and adds no user id. incomingSecurity is a
        // String here, so the int USE_* constants are not what this parameter takes. The service's
        // int result is returned as is, and 400 is returned if the binder call throws.
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.setMailAccountForIMAP(admin, account, accountTitle, signature,
                    emailAddr, incomingUsername, incomingHost, incomingPort, incomingSecurity, loginId, type);
        } catch (RemoteException e) {
            return 400;
        }
    }

	/**
	 * Matches setMailAccountForIMAP argument for argument, including the 400 returned on
	 * RemoteException. Only the remote method that receives the values differs.
	 */
	public int setMailAccountForPOP3(ComponentName admin, String account, String accountTitle, String signature,
			String emailAddr, String incomingUsername, String incomingHost, 
			 int incomingPort, String incomingSecurity, String loginId, int type) {
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.setMailAccountForPOP3(admin, account, accountTitle, signature,
                    emailAddr, incomingUsername, incomingHost, incomingPort, incomingSecurity, loginId, type);
        } catch (RemoteException e) {
            return 400;
        }
    }
    
    /**
     * Takes a single port and a domain instead of separate incoming host and security settings. It
     * falls back to 400 on RemoteException like the other account setters.
     */
    public int setMailAccountForExchange(ComponentName admin, String account, 
    		String accountTitle,
    		String signature,
    		String emailAddr,
    		String username,
    		int port,
    		String domain) {
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.setMailAccountForExchange(admin, account, accountTitle, signature,
                    emailAddr, username, port, domain);
        } catch (RemoteException e) {
            return 400;
        }
    }

    /**
     * Adds a certificate name, the raw certificate bytes and a password to the Exchange settings.
     * The array is passed to the proxy as received. certname, cert and certPass are forwarded by
     * position, and two of them are Strings, so swapping the names would still compile.
     */
    public int setMailAccountForExchangeIdCert(ComponentName admin, String account, 
    		String accountTitle,
    		String signature,
    		String emailAddr,
    		String username,
    		int port,
    		String domain,
    		String certname,
    		byte[] cert,
    		String certPass) {
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.setMailAccountForExchangeIdCert(admin, account, accountTitle, signature,
                    emailAddr, username, port, domain, certname,
                    cert,certPass );
        } catch (RemoteException e) {
            return 400;
        }
    }

    /**
     * Identifies the account by both account and accountTitle and passes no user id. False covers
     * both a negative answer and a RemoteException.
     */
    public boolean removeMailAccount(ComponentName admin, String account, String accountTitle) {
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.removeMailAccount(admin, account, accountTitle);
        } catch (RemoteException e) {
            return false;
        }
    }

    //---------------------<MDM Install>----------------------------
    public static final int MDM_INSTALL_REJECT = -1;
    
    /**
     * Paired with MDM_INSTALL_REJECT (-1). The two differ by sign rather than by bit, so they are
     * alternatives, not flags to OR together.
     */
    public static final int MDM_INSTALL_ALLOW  = 1;
    
    /**
     * Forwards cmd and version unchanged and adds the user id after them. Neither value is
     * range-checked here.
     */
    public boolean allowInstallation(ComponentName admin, int cmd, int version) {
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.allowInstallation(admin, cmd, version, UserHandle.myUserId());
        } catch (RemoteException e) {
            return false;
        }
    }
    
    //--------------------<CC MODE>---------------------------------
    public int setCCMode(ComponentName admin, boolean enable) {
        // The remote argument order differs from this method's signature: the user id comes before
        // enable. A RemoteException yields 2000.
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.setCCMode(admin, UserHandle.myUserId(), enable);
        } catch (RemoteException e) {
            return 2000;
        }
    }

    /**
     * Returns the service's answer from inside the try when the call succeeds. The false in
     * enabled is returned only when the call throws.
     */
    public boolean isCCModeEnabled(ComponentName admin) {
    	boolean enabled = false;
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		return mdmManager.isCCModeEnabled(admin, UserHandle.myUserId());
    	} catch (RemoteException e) {
    	}
    	return enabled;
    }

    /**
     * Sends the mode with no user id and returns the service's list as received. A null return can
     * come from a failed binder call, so check for null before iterating.
     */
    public List<CCModePrecondition> checkCCModePreconditions(ComponentName admin, int mode) {
        try {
            IMdmPolicyManager mdmManager = getMdmPolicyManager();
            return mdmManager.checkCCModePreconditions(admin, mode);
        } catch (RemoteException e) {
            return null;
        }
    }
    
    //-----------------------------------------------
     
    // Network
    public static final int NOT_ACTIVE = 0;
    /**
     * Shares the value 0x2 with SCREENSHOT_DISABLE and OUTGOING_CALL_DIABLE. Flags have meaning
     * only for the method they are passed to, so masks from different groups can collide if mixed.
     */
    public static final int HOTSPOT_TETHER_DISABLE = 0x00000002;   
    
	/**
	 * Asks the running service for its version. -1 is returned after a RemoteException.
	 */
	public int getVersion() {
    	    	
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		return mdmManager.getVersion();
		} catch (RemoteException e) {
		}
		return -1;
    }
    
    /**
     * Distinct bits, so blocking both directions is 0x1 | 0x2 = 0x3.
     */
    public static final int INCOMING_CALL_DIABLE = 0x00000001;
    public static final int OUTGOING_CALL_DIABLE = 0x00000002;
    
    public static final int CELL_DATA_DISABLE = 0x00000008;
    
    public static final int MDM_HOMESCREEN_ROTATION_ENABLE = 0x00000001;

    /**
     * Zero sets no bit, so each getAlertState* helper decodes it as MDM_GET_ALERT_STATE_NONE.
     */
    public static final int ALERT_NO_RESTRICTION = 0x00000000;
    public static final int ALERT_DISABLE_AMBER = 0x00000001;
    public static final int ALERT_DISABLE_SEVERE = 0x00000002;
    public static final int ALERT_DISABLE_EXTREME = 0x00000004;
    /**
     * Each enable flag is its disable flag shifted left by 16 bits, for example 0x00000001 << 16 =
     * 0x00010000. Disable bits therefore sit in the low half-word of one int and enable bits in
     * the high half-word.
     */
    public static final int ALERT_ENABLE_AMBER = 0x00010000;
    public static final int ALERT_ENABLE_SEVERE = 0x00020000;
    public static final int ALERT_ENABLE_EXTREME = 0x00040000;
    
    /**
     * Two distinct bits, so voice and data together form 0x3.
     */
    public static final int CELL_ROAM_VOICE = 0x00000001;
    public static final int CELL_ROAM_DATA = 0x00000002;

    /**
     * The empty catch falls through to the trailing false, which gives the same result as the
     * setters that return false from inside the catch.
     */
    public boolean setNetworkFunctions(ComponentName who, int bitflag){
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		return mdmManager.setNetworkFunctions(who, bitflag, UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return false;
    }

    /**
     * Forwards cmd unchanged for the caller's user and returns false on RemoteException.
     */
    public boolean setPhoneCallRestricted(ComponentName who, int cmd){
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		return mdmManager.setPhoneCallRestricted(who, cmd, UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return false;
	}

    /**
     * Same forwarding and false fallback as setPhoneCallRestricted, sent to the cellular remote
     * method.
     */
    public boolean setCellularRestricted(ComponentName who, int cmd){
    	try {
 		IMdmPolicyManager mdmManager = getMdmPolicyManager();
 		return mdmManager.setCellularRestricted(who, cmd, UserHandle.myUserId());
 		} catch (RemoteException e) {
 		}
 		return false;
	}

    /**
     * Falls back to NOT_ACTIVE. A caller testing result & OUTGOING_CALL_DIABLE therefore gets 0,
     * which reads as no restriction, when the service could not be reached.
     */
    public int getPhoneCallRestricted(ComponentName who){
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
			return mdmManager.getPhoneCallRestricted(who, UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return NOT_ACTIVE;
    }
    
    /**
     * Returns NOT_ACTIVE after a RemoteException, which a bit test reads as every flag clear.
     */
    public int getCellularRestricted(ComponentName who){
    	try {
			IMdmPolicyManager mdmManager = getMdmPolicyManager();
			return mdmManager.getCellularRestricted(who, UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return NOT_ACTIVE;
    }

    /**
     * Same zero fallback as the other network getters.
     */
    public int getNetworkFunctions(ComponentName who){
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
			return mdmManager.getNetworkFunctions(who, UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return NOT_ACTIVE;
    }
    
    /**
     * Asks the service's hasAllowedIncomingNumber. The number string is passed as given and is not
     * reformatted here, so any format matching happens on the service side.
     */
    public boolean isAllowedIncomingPhoneNumber(ComponentName admin, String phonenum) {
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		return mdmManager.hasAllowedIncomingNumber(admin, phonenum, UserHandle.myUserId());
    	} catch (RemoteException e) {
    	}
    	return false;
    }

    /**
     * Outgoing counterpart of isAllowedIncomingPhoneNumber. Its answer comes from
     * hasAllowedOutgoingNumber, with false on RemoteException.
     */
    public boolean isAllowedOutgoingPhoneNumber(ComponentName admin, String phonenum) {
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		return mdmManager.hasAllowedOutgoingNumber(admin, phonenum, UserHandle.myUserId());
    	} catch (RemoteException e) {
    	}
    		return false;
    }
    
    /**
     * Replaces the list instead of appending to it: the service's list is cleared first, then each
     * number is sent in its own remote call, in list order. An empty list leaves the service's
     * list cleared and returns true. Duplicate entries are sent once per occurrence. A null list
     * throws NullPointerException after the clear has already run.
     */
    public boolean setAllowedIncomingPhoneNumbers(ComponentName admin, List<String> numbers) {
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		mdmManager.clearAllowedIncomingNumber(admin, UserHandle.myUserId());
    		// The size is read once, so the list must not change length while the loop runs, or
    		// get(i) can skip entries or throw.
    		final int size = numbers.size();
    		String number;
    		for (int i = 0; i < size; i++) {
    			number = numbers.get(i);
   				mdmManager.setAllowedIncomingNumber(admin, number, UserHandle.myUserId());
    		}
    		// True only means no call threw: nothing returned by the clear call or the per-number
    		// calls is examined. If a call throws partway, the earlier numbers stay set, the later
    		// ones are never sent, and false is returned.
    		return true;
    	} catch (RemoteException e) {
    		return false;  
    	} 
    }

    /**
     * Uses the same clear-then-add sequence as setAllowedIncomingPhoneNumbers, with the same
     * partial result on a mid-loop RemoteException, applied to the outgoing list.
     */
    public boolean setAllowedOutgoingPhoneNumbers(ComponentName admin, List<String> numbers) {
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		mdmManager.clearAllowedOutgoingNumber(admin, UserHandle.myUserId());
    		final int size = numbers.size();
    		String number;
    		for (int i = 0; i < size; i++) {
    			number = numbers.get(i);
   				mdmManager.setAllowedOutgoingNumber(admin, number, UserHandle.myUserId());
    		}
    		return true;
    	} catch (RemoteException e) {
    		return false;  
    	}
    }
    
    /**
     * Forwards the request for the caller's user and returns false on RemoteException.
     */
    public boolean doSystemSoftwareUpdate(ComponentName who){
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		return mdmManager.doSystemSoftwareUpdate(who, UserHandle.myUserId());
    	} catch (RemoteException e) {
		}
		return false;
    }
    
   /**
    * Forwards type unchanged. The matching getter falls back to a literal 0, which has the same
    * value as NOT_ACTIVE.
    */
   public boolean setNativeAppRestricted(ComponentName who, int type){
   	try {
   		IMdmPolicyManager mdmManager = getMdmPolicyManager();
   		return mdmManager.setNativeAppRestricted(who, type, UserHandle.myUserId());
   	} catch (RemoteException e) {
		}
		return false;
   }
   
   /**
    * Returns 0 after a RemoteException.
    */
   public int getNativeAppRestricted(ComponentName who){
   	try {
   		IMdmPolicyManager mdmManager = getMdmPolicyManager();
   		return mdmManager.getNativeAppRestricted(who, UserHandle.myUserId());
   	} catch (RemoteException e) {
		}
		return 0;
   }

  /**
   * Returns 0 after a RemoteException, which reads as every feature bit clear.
   */
  public int getFeatureRestricted(ComponentName who){
   	try {
  		IMdmPolicyManager mdmManager = getMdmPolicyManager();
  		return mdmManager.getFeatureRestricted(who, UserHandle.myUserId());
  	} catch (RemoteException e) {
		}
		return 0;
  }
  
  /**
   * Returns 0 after a RemoteException. For example, a successful result of 0x5 would have bits 0x1
   * and 0x4 set.
   */
  public int getSdcardRestricted(ComponentName who){
      	try {
      		IMdmPolicyManager mdmManager = getMdmPolicyManager();
      		return mdmManager.getSdcardRestricted(who, UserHandle.myUserId());
      	} catch (RemoteException e) {
  		}
  		return 0;
      }

	/**
	 * Unlike most getters here, this sends no user id. Null comes back when the call throws, so
	 * check for null before reading the array.
	 */
	public String[] getEmergencyCallNumbers(ComponentName who) {
    	try {
   			IMdmPolicyManager mdmManager = getMdmPolicyManager();
   			return mdmManager.getEmergencyCallNumbers(who);
		} catch (RemoteException e) {
		}
		return null;
    }

    /**
     * Also reached through setLauncherApp when the package name is null, so both entry points end
     * in this one remote call.
     */
    public boolean releaseLauncherApp(ComponentName who) {
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		return mdmManager.releaseLauncherApp(who, UserHandle.myUserId());
    	} catch (RemoteException e) {
    	}
    	return false;
    }
    /**
     * Forwards cmd for the caller's user and returns false from the catch on RemoteException.
     */
    public boolean setBluetoothRestricted(ComponentName who, int cmd) {
    	try {
    		IMdmPolicyManager m = getMdmPolicyManager();
    		return m.setBluetoothRestricted(who, cmd, UserHandle.myUserId());
    	} catch (RemoteException e) {
    		return false;
    	}
    }

    /**
     * Falls back to NOT_ACTIVE, which matches getCaptureRestricted and the network getters.
     */
    public int getBluetoothRestricted(ComponentName who) {
    	try {
    		IMdmPolicyManager m = getMdmPolicyManager();
    		return m.getBluetoothRestricted(who, UserHandle.myUserId());
    	} catch (RemoteException e) {
    		return NOT_ACTIVE;
    	}
    }

    /**
     * A null packageName is treated as a request to release rather than to set, and is routed to
     * the service's releaseLauncherApp. Both branches share one catch, so a failure in either
     * returns false.
     */
    public boolean setLauncherApp(ComponentName who, String packageName) {
    	try {
    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
    		if (packageName != null) {
    			return mdmManager.setLauncherApp(who, packageName, UserHandle.myUserId());
    		} else {
    			return mdmManager.releaseLauncherApp(who, UserHandle.myUserId());
    		}
    	} catch (RemoteException e) {
    	}
    	return false;
    }

    /**
     * Null is returned when the call throws. A null result from the service is also passed
     * straight through, so null alone does not show which of the two happened.
     */
    public String getAssignedPttPackageName(ComponentName who) {
    	try {
			IMdmPolicyManager mdmManager = getMdmPolicyManager();
			return mdmManager.getAssignedPttPackageName(who, UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return null;
    }

    /**
     * Same null handling as getAssignedPttPackageName: a failed call and a null service result
     * look the same.
     */
    public String getAssignedPttIntentName(ComponentName who) {
    	try {
			IMdmPolicyManager mdmManager = getMdmPolicyManager();
			return mdmManager.getAssignedPttIntentName(who, UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return null;
    }


    public static final int MDM_LAUNCHER_SET = 1;

    /**
     * Needs both names. If either is null, the method returns false without looking up or calling
     * the service at all.
     */
    public boolean setAssignePttApp(ComponentName who, String packageName, String intentName){
    	if (packageName != null && intentName != null) {
    		try {
    			IMdmPolicyManager mdmManager = getMdmPolicyManager();
    			return mdmManager.setAssignePttApp(who, packageName, intentName, UserHandle.myUserId());
    		} catch (RemoteException e) {
    		}
    	}
		return false;
	}

    /**
     * Returns 0 after a RemoteException.
     */
    public int getMdmSetLauncherStatus(ComponentName who) {
    	try {
   			IMdmPolicyManager mdmManager = getMdmPolicyManager();
   			return mdmManager.getMdmSetLauncherStatus(who, UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return 0;
    }

    
    
    /**
     * Passes the packages string unchanged with the caller's user id. False comes from either the
     * service's answer or a RemoteException.
     */
    public boolean getApplicationEnabledSetting(ComponentName who,
			String packages) {
		try {
			IMdmPolicyManager m = getMdmPolicyManager();
			return m.getApplicationEnabledSetting(who, packages,
					UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return false;
	}
    
    /**
     * restrict is forwarded as given, between the packages string and the user id.
     */
    public boolean setApplicationEnabledSetting(ComponentName who,
			String packages, boolean restrict) {
		try {
			IMdmPolicyManager m = getMdmPolicyManager();
			return m.setApplicationEnabledSetting(who, packages, restrict,
					UserHandle.myUserId());
		} catch (RemoteException e) {
		}
		return false;
	}
    
    
	/**
	 * Here the user id is the second remote argument, not the last. Name, raw bytes, password,
	 * type and usage follow it in that order. Returns false on RemoteException.
	 */
	public boolean installCertificate(ComponentName who, String name,
			byte[] rawData, String password, String type, int usage) {
		try {
			IMdmPolicyManager m = getMdmPolicyManager();
			return m.installCertificate(who, UserHandle.myUserId(), name, rawData, password, type, usage);
		} catch (RemoteException e) {
		}
		return false;
	}
	
	/**
	 * The type filter is applied by the service, and the user id again goes second.
	 */
	public String[] getInstalledCertificates(ComponentName who, String type) {
		try {
			IMdmPolicyManager m = getMdmPolicyManager();
			return m.getInstalledCertificates(who, UserHandle.myUserId(), type);
		} catch (RemoteException e) {
		}
		// On a remote failure this returns null, so callers that check for null will see the
		// failure.
		return null;
	}
	    /**
	     * Four distinct bits. For example, disabling tethering and debugging together is 0x1 | 0x2
	     * = 0x3.
	     */
	    public static final int USB_DISABLE_TETHER = 0x00000001;
	    public static final int USB_DISABLE_DEBUG = 0x00000002;
	    public static final int USB_DISABLE_MASS_STORAGE = 0x00000004;
	    public static final int USB_DISABLE_MEDIA_PLAYER = 0x00000008;

	    /**
	     * Forwards cmd for the caller's user and returns false from the catch on RemoteException.
	     */
	    public boolean setMdmUsbRestricted(ComponentName who, int cmd) {
	    	try {
		    	IMdmPolicyManager m = getMdmPolicyManager();
		        return m.setMdmUsbRestricted(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }
	    /**
	     * Returns 0 on RemoteException, which reads as no USB bit set.
	     */
	    public int getMdmUsbRestricted(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getMdmUsbRestricted(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }
	    /**
	     * The six key values are distinct bits from 0x01 to 0x20 (home 0x1, back 0x2, recent 0x4,
	     * power 0x8, volume up 0x10, volume down 0x20). For example, home and power together are
	     * 0x9.
	     */
	    public static final int BACK_KEY_DISABLE = 0x00000002;
	    public static final int RECENT_KEY_DISABLE = 0x00000004;
	    public static final int HOME_KEY_DISABLE = 0x00000001;
	    public static final int POWER_KEY_DISABLE = 0x00000008;
	    public static final int VOLUME_DOWN_KEY_DISABLE = 0x00000020;
	    public static final int VOLUME_UP_KEY_DISABLE = 0x00000010;
	    /**
	     * MDM Key Restriction
	     */	    
	    public boolean setMdmKeyRestricted(ComponentName who, int cmd) {
	    	// Returns false both when the service declines and when the binder call throws.
	    	try {
	    		IMdmPolicyManager mdmManager = getMdmPolicyManager();
	    		return mdmManager.setMdmKeyRestricted(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
			}
			return false;
	    }
	    /**
	     * Returns 0 after a RemoteException, which a caller reads as no key blocked.
	     */
	    public int getMdmKeyRestricted(ComponentName who) {
	    	try {
		    	IMdmPolicyManager mdmManager = getMdmPolicyManager();
	    		return mdmManager.getMdmKeyRestricted(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
			}
	    	return 0;
    }
	    /**
	     * Returns nothing, so a RemoteException is dropped and the caller gets no sign that the
	     * clear failed.
	     */
	    public void clearBluetoothCod(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		m.clearBluetoothCod(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    	}
	    }
	    /**
	     * Takes a boxed Long so that null can mean "clear": a null cod goes to clearBluetoothCod
	     * and never reaches the proxy, while a non-null value is passed on. Neither path reports a
	     * failure.
	     */
	    public void setBluetoothCod(ComponentName who, Long cod) {
	    	if (cod != null) {
	    		try {
	    			IMdmPolicyManager m = getMdmPolicyManager();
	    			m.setBluetoothCod(who, cod, UserHandle.myUserId());
	    		} catch (RemoteException e) {
	    		}
	    	} else {
	    		clearBluetoothCod(who);
	    	}
	    }
	    /**
	     * Takes no admin component, only the caller's user id. Returns 0 on RemoteException, the
	     * same value as a stored 0.
	     */
	    public long getBluetoothCod() {
	    	try {
		    	IMdmPolicyManager m = getMdmPolicyManager();
		        return m.getBluetoothCod(UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return (long)0;
	    	}
	    }
	    /**
	     * Together with BLUETOOTH_DISABLE_ALL (0x1) and BLUETOOTH_HFP_ONLY (0x4) below, the
	     * Bluetooth values cover 0x01 through 0x20 with no overlap.
	     */
	    public static final int BLUETOOTH_DATA_ONLY = 0x00000020;
	    public static final int BLUETOOTH_DISABLE_DISCOVERY = 0x00000010;
	    public static final int BLUETOOTH_AUDIO_ONLY = 0x00000008;
	    public static final int BLUETOOTH_DISABLE_TETHER = 0x00000002;
	    public static final String ACCOUNT_EMAIL = "jp.galmerio.email";
	    public static final String ACCOUNT_EXCHANGE = "com.android.exchange";
	    public static final String ACTION_PACKAGE_NEEDS_VERIFICATION = "com.galmerio.action.PACKAGE_NEEDS_VERIFICATION";

	    public static final String ACTION_GALMERIO_KEYCODE = "com.galmerio.intent.action.EXCHANGED_KEY_CODE";
	    public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";

	    public static final int BLUETOOTH_DISABLE_ALL = 0x00000001;
	    public static final int BLUETOOTH_HFP_ONLY = 0x00000004;

	    /**
	     * Six distinct bits from 0x01 to 0x20, so any subset combines with OR.
	     */
	    public static final int MICROPHONE_DISABLE = 0x00000001;
	    public static final int DEFAULT_BROWSERS_DISABLE = 0x00000002;
	    public static final int MESSAGING_DISABLE = 0x00000004;
	    public static final int DEFAULT_LAUNCHER_DISABLE = 0x00000008;
	    public static final int EMERGENCY_ALERT_APPLICATION_DISABLE = 0x00000010;
	    public static final int DEFAULT_CAMERA_APP_DISABLE = 0x00000020;

	    /**
	     * The thirteen values in this run are distinct powers of two from 0x1 to 0x2000, without
	     * 0x2. Setting all of them at once gives 0x3FFD.
	     */
	    public static final int GOOGLE_BACKUP_DISABLE = 0x00000001;
	    public static final int VOICE_DIALER_DISABLE = 0x00000004;
	    public static final int NFC_DISABLE = 0x00000008;
	    public static final int OTA_UPDATES_DISABLE = 0x00000010;
	    public static final int FACTORY_RESET_DISABLE = 0x00000020;
	    public static final int SIMCARD_LOCK_DISABLE = 0x00000040;
	    public static final int TIME_DATE_DISABLE = 0x00000080;
	    public static final int EMERGENCY_ALERT_DISABLE = 0x00000100;
	    public static final int NOTIFICATION_PANEL_DISABLE = 0x00000200;
	    public static final int BATTERY_EXCHANGE_DIALOG_DISABLE = 0x00000400;
	    public static final int ALL_SYSTEM_DIALOG_DISABLE = 0x00000800;
	    public static final int KEYGUARD_SECURITY_DISABLE = 0x00001000;
	    public static final int ALL_VIBRATE_DISABLE = 0x00002000;

	    /**
	     * These take the bits 0x40, 0x100 and 0x200, above the six key values at 0x01 to 0x20.
	     * They leave 0x80, which CAMERA_KEY_DISABLE uses.
	     */
	    public static final int LONG_HOME_PREESS_DISABLE = 0x00000040;
	    public static final int PROGRAMMABLE_KEY_DISABLE = 0x00000100;
	    public static final int EXTERNAL_SPEAKER_KEY_DISABLE = 0x00000200;

	    public static final int DEVEDLOPER_OPTION_ENABLE = 0x00000001;
	    public static final int EXCHANGED_KEY_EVENT_ENABLE = 0x00000002;

	    /**
	     * Distinct bits 0x1 and 0x2, so both can be set in one mask.
	     */
	    public static final int INTERNAL_ENFORCE_ENCRYPTION = 0x00000001;
	    public static final int INTERNAL_ENFORCE_ENCRYPTION_FULL = 0x00000002;

	    /**
	     * Six distinct bits. Combinations such as LOCATION_REQUIRE_GPS | LOCATION_DISABLE_GPS
	     * (0xA) are not checked in this class; the mask goes to the service as built.
	     */
	    public static final int LOCATION_REQUIRE_NETWORK = 0x00000001;
	    public static final int LOCATION_REQUIRE_GPS = 0x00000002;
	    public static final int LOCATION_DISABLE_NETWORK = 0x00000004;
	    public static final int LOCATION_DISABLE_GPS = 0x00000008;
	    public static final int LOCATION_DISABLE_PASSIVE = 0x00000010;
	    public static final int LOCATION_DISABLE_SETUP = 0x00000020;

	    /**
	     * Results of the three getAlertState* helpers rather than bit flags: 0, 1 and 2 are
	     * mutually exclusive states.
	     */
	    public static final int MDM_GET_ALERT_STATE_NONE = 0;
	    public static final int MDM_GET_ALERT_STATE_DISABLE = 1;
	    public static final int MDM_GET_ALERT_STATE_ENABLE = 2;

	    public static final int SDCARD_DISABLE = 0x00000001;
	    public static final int SDCARD_ENFORCE_ENCRYPTION = 0x00000002;
	    public static final int SDCARD_DISABLE_PORTABLE = 0x00000004;

	    public static final int USAGE_TYPE_SYSTEM = -1;
	    public static final int USAGE_TYPE_WIFI = 1010;

	    public static final int VPN_DISABLE = 0x00000001;

	    /**
	     * WIFI_WHITELIST_ENABLE reuses 0x1, the value of WIFI_DISABLE_ALL, so it cannot share a
	     * mask with the four disable flags without ambiguity.
	     */
	    public static final int WIFI_DISABLE_ALL = 0x00000001;
	    public static final int WIFI_DISABLE_OPEN = 0x00000002;
	    public static final int WIFI_DISABLE_SETUP = 0x00000004;
	    public static final int WIFI_DISABLE_TETHER = 0x00000008;
	    public static final int WIFI_WHITELIST_ENABLE = 0x00000001;

	    /**
	     * The user id goes second, before the configuration object. Returns -1 on RemoteException.
	     */
	    public int addNetworkConfig(ComponentName who, KCWifiConfiguration config) {
	    	if (LOCAL_LOGV) {
	    		// Only evaluated on non-user builds; the result is not used.
	    		Objects.toString(config);
	    	}
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.addNetworkConfig(who, UserHandle.myUserId(), config);
	    	} catch (RemoteException e) {
	    		return -1;
	    	}
	    }

	    /**
	     * Sends the whole list in one call, unlike the phone-number setters, and does not clear
	     * the whitelist first. True is returned as soon as that call returns, and false only on
	     * RemoteException.
	     */
	    public boolean addSsidToWhitelist(ComponentName who, List<String> ssids) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		m.addSsidToWhitelist(who, UserHandle.myUserId(), ssids);
	    		return true;
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Sends the whole list in one call, so no partial removal happens on this side. True means
	     * only that the call did not throw.
	     */
	    public boolean removeSsidFromWhitelist(ComponentName who, List<String> ssids) {
	    	if (LOCAL_LOGV) {
	    		// Only evaluated on non-user builds; the result is not used.
	    		Objects.toString(ssids);
	    	}
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		m.removeSsidFromWhitelist(who, UserHandle.myUserId(), ssids);
	    		return true;
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * The user id comes before the ssid in the remote call. Returns false on RemoteException.
	     */
	    public boolean isWhitelistedSsid(ComponentName who, String ssid) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.isWhitelistedSsid(who, UserHandle.myUserId(), ssid);
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Forwards the Wi-Fi disable mask for the caller's user and returns false on
	     * RemoteException.
	     */
	    public boolean setMdmWifiRestricted(ComponentName who, int cmd) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setMdmWifiRestricted(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns 0 after a RemoteException, which reads as no Wi-Fi bit set.
	     */
	    public int getMdmWifiRestricted(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getMdmWifiRestricted(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }

	    /**
	     * enabled comes after the user id in the remote call. Returns false on RemoteException.
	     */
	    public boolean setMdmWifiWhitelistEnabled(ComponentName who, boolean enabled) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setMdmWifiWhitelistEnabled(who, UserHandle.myUserId(), enabled);
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns false on RemoteException, which looks the same as a whitelist reported as off.
	     */
	    public boolean getMdmWifiWhitelistEnabled(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getMdmWifiWhitelistEnabled(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns nothing, so a RemoteException is dropped without notice. Call isWifiApEnabled
	     * afterwards to learn the resulting state.
	     */
	    public void setWifiApState(ComponentName who, boolean enabled) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		m.setWifiApState(who, UserHandle.myUserId(), enabled);
	    	} catch (RemoteException e) {
	    	}
	    }

	    /**
	     * Returns false on RemoteException, which looks the same as the access point being
	     * reported off.
	     */
	    public boolean isWifiApEnabled(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.isWifiApEnabled(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Passes the profile object to the service with the caller's user id.
	     */
	    public boolean createVpnProfile(ComponentName who, VpnProfile profile) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.createVpnProfile(who, profile, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Addresses the profile by its name, with the user id last.
	     */
	    public boolean removeVpnProfile(ComponentName who, String name) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.removeVpnProfile(who, name, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns null when the call throws, so check for null before iterating the names.
	     */
	    public List<String> getVpnNames(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getVpnNames(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return null;
	    	}
	    }

	    /**
	     * Sends no user id and forwards option unchanged. Returns false on RemoteException.
	     */
	    public boolean doFactoryDataReset(ComponentName who, boolean option) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.doFactoryDataReset(who, option);
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Unlike doFactoryDataReset, this passes the caller's user id.
	     */
	    public boolean wipeProtectedData(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.wipeProtectedData(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Sends the number with no user id. Returns false on RemoteException.
	     */
	    public boolean emergencyCall(ComponentName who, String number) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.emergencyCall(who, number);
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * flags is one word carrying disable bits in the low half and enable bits in the high
	     * half, for example ALERT_DISABLE_AMBER | ALERT_ENABLE_SEVERE = 0x00020001.
	     */
	    public boolean setAlertNotifications(ComponentName who, int flags) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setAlertNotifications(who, flags, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns -1 on RemoteException, and -1 has every bit set. Passed to getAlertStateAmber,
	     * -1 & 0x00010000 = 0x00010000, which reports MDM_GET_ALERT_STATE_ENABLE, so check for -1
	     * before decoding.
	     */
	    public int getAlertNotifications(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getAlertNotifications(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return -1;
	    	}
	    }

	    /**
	     * Forwards cmd for the caller's user and returns false on RemoteException.
	     */
	    public boolean setFeatureForceEnable(ComponentName who, int cmd) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setFeatureForceEnable(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns 0 after a RemoteException.
	     */
	    public int getFeatureForceEnable(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getFeatureForceEnable(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }

	    /**
	     * Forwards cmd for the caller's user. Its getter, getFeatureRestricted, appears higher up
	     * in the class.
	     */
	    public boolean setFeatureRestricted(ComponentName who, int cmd) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setFeatureRestricted(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Forwards cmd, for which MDM_HOMESCREEN_ROTATION_ENABLE is the one defined bit here.
	     * Returns false on RemoteException.
	     */
	    public boolean setHomeScreenRotationEnable(ComponentName who, int cmd) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setHomeScreenRotationEnable(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns 0 on RemoteException, which leaves MDM_HOMESCREEN_ROTATION_ENABLE clear.
	     */
	    public int getHomeScreenRotationEnable(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getHomeScreenRotationEnable(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }

	    /**
	     * Sends the count with no user id. The matching getter does pass one.
	     */
	    public boolean setIncorrectAuthForWipe(ComponentName who, int count) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setIncorrectAuthForWipe(who, count);
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns 10 on RemoteException rather than 0 like most getters, so a failed call looks
	     * like a stored count of 10.
	     */
	    public int getIncorrectAuthForWipe(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getIncorrectAuthForWipe(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 10;
	    	}
	    }

	    /**
	     * Sends delay unchanged and with no user id. Returns false on RemoteException.
	     */
	    public boolean setDelayTimeForIncorrectAuth(ComponentName who, int delay) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setDelayTimeForIncorrectAuth(who, delay);
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Forwards the LOCATION_REQUIRE_* style mask for the caller's user and returns false on
	     * RemoteException.
	     */
	    public boolean setLocationRequired(ComponentName who, int cmd) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setLocationRequired(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns 0 after a RemoteException, which reads as nothing required.
	     */
	    public int getLocationRequired(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getLocationRequired(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }

	    /**
	     * Forwards cmd for the caller's user and returns false on RemoteException.
	     */
	    public boolean setLocationRestricted(ComponentName who, int cmd) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setLocationRestricted(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns 0 after a RemoteException.
	     */
	    public int getLocationRestricted(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getLocationRestricted(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }

	    /**
	     * Sends length with no user id and no range check here.
	     */
	    public boolean setMiniPasswordLength(ComponentName who, int length) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setMiniPasswordLength(who, length);
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns nothing, and a RemoteException is dropped. The setter sends no user id, while
	     * getPasswordHistoryLength does.
	     */
	    public void setPasswordHistoryLength(ComponentName who, int length) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		m.setPasswordHistoryLength(who, length);
	    	} catch (RemoteException e) {
	    	}
	    }

	    /**
	     * Returns 0 after a RemoteException.
	     */
	    public int getPasswordHistoryLength(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getPasswordHistoryLength(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }

	    /**
	     * Returns nothing, so a failed binder call is not reported. No user id is sent.
	     */
	    public void setPasswordQuality(ComponentName who, int quality) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		m.setPasswordQuality(who, quality);
	    	} catch (RemoteException e) {
	    	}
	    }

	    /**
	     * Returns 0 after a RemoteException.
	     */
	    public int getPasswordQuality(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getPasswordQuality(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }

	    /**
	     * Returns false on RemoteException.
	     */
	    public boolean lockNow(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.lockNow(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Forwards cmd for the caller's user. Its getter, getSdcardRestricted, appears higher up.
	     */
	    public boolean setSdcardRestricted(ComponentName who, int cmd) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setSdcardRestricted(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Forwards cmd, such as the INTERNAL_ENFORCE_ENCRYPTION* bits, for the caller's user.
	     */
	    public boolean setStorageEncryption(ComponentName who, int cmd) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setStorageEncryption(who, cmd, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns 0 after a RemoteException, which reads as no encryption bit set.
	     */
	    public int getStorageEncryption(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getStorageEncryption(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return 0;
	    	}
	    }

	    /**
	     * Forwards enabled before the user id and returns false on RemoteException.
	     */
	    public boolean setUnknownSourceEnabledSetting(ComponentName who, boolean enabled) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.setUnknownSourceEnabledSetting(who, enabled, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns false on RemoteException, which looks the same as the setting being reported
	     * off.
	     */
	    public boolean getUnknownSourceEnabledSetting(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.getUnknownSourceEnabledSetting(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Forwards the URI, observer, flags and installer name, then the user id. The observer is
	     * handed to the service as received, and false is returned on RemoteException.
	     */
	    public boolean installPackage(ComponentName who, Uri packageUri, PackageInstallObserver observer,
	    		int flags, String installerPackageName) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.installPackage(who, packageUri, observer, flags, installerPackageName, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * keepData is forwarded before the user id. Returns false on RemoteException.
	     */
	    public boolean uninstallPackage(ComponentName who, String packageName, PackageDeleteObserver observer,
	    		boolean keepData) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.uninstallPackage(who, packageName, observer, keepData, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Asks the service's hasUnremovablePackage. Returns false on RemoteException.
	     */
	    public boolean isUnremovablePackage(ComponentName who, String packageName) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.hasUnremovablePackage(who, packageName, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Replaces the list with the same pattern as the phone-number setters: a clear, then one
	     * remote call per package in list order. An empty list only clears. A throw partway leaves
	     * the earlier packages applied and returns false, and a null list throws
	     * NullPointerException after the clear.
	     */
	    public boolean setUnremovablePackages(ComponentName who, List<String> packages) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		m.clearUnremovablePackages(who, UserHandle.myUserId());
	    		final int size = packages.size();
	    		String packageName;
	    		for (int i = 0; i < size; i++) {
	    			packageName = packages.get(i);
	    			m.setUnremovablePackages(who, packageName, UserHandle.myUserId());
	    		}
	    		return true;
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Returns false on RemoteException.
	     */
	    public boolean removeEnterpriseApps(ComponentName who) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.removeEnterpriseApps(who, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Forwards the package name for the caller's user and returns false on RemoteException.
	     */
	    public boolean stopProcessByPackage(ComponentName who, String packageName) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.stopProcessByPackage(who, packageName, UserHandle.myUserId());
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * The user id comes before the name in the remote call.
	     */
	    public boolean updateBluetoothName(ComponentName who, String name) {
	    	try {
	    		IMdmPolicyManager m = getMdmPolicyManager();
	    		return m.updateBluetoothName(who, UserHandle.myUserId(), name);
	    	} catch (RemoteException e) {
	    		return false;
	    	}
	    }

	    /**
	     * Enable wins over disable. For 0x00010001, both amber bits are set and 0x00010001 &
	     * 0x00010000 = 0x00010000, so ENABLE is returned before the disable test runs. 0x00000001
	     * gives DISABLE, and 0x00020000 (a severe bit only) gives NONE.
	     */
	    public static int getAlertStateAmber(int flags) {
	    	if ((flags & ALERT_ENABLE_AMBER) == ALERT_ENABLE_AMBER) {
	    		return MDM_GET_ALERT_STATE_ENABLE;
	    	}
	    	if ((flags & ALERT_DISABLE_AMBER) == ALERT_DISABLE_AMBER) {
	    		return MDM_GET_ALERT_STATE_DISABLE;
	    	}
	    	return MDM_GET_ALERT_STATE_NONE;
	    }

	    /**
	     * Same precedence, using bits 0x00040000 and 0x00000004. For example, 0x00000006 has the
	     * extreme disable bit 0x4 set and no enable bit, so DISABLE is returned.
	     */
	    public static int getAlertStateExtreme(int flags) {
	    	if ((flags & ALERT_ENABLE_EXTREME) == ALERT_ENABLE_EXTREME) {
	    		return MDM_GET_ALERT_STATE_ENABLE;
	    	}
	    	if ((flags & ALERT_DISABLE_EXTREME) == ALERT_DISABLE_EXTREME) {
	    		return MDM_GET_ALERT_STATE_DISABLE;
	    	}
	    	return MDM_GET_ALERT_STATE_NONE;
	    }

	    /**
	     * For flags 0x00000003: 0x3 & 0x00020000 = 0, then 0x3 & 0x2 = 0x2, so DISABLE is
	     * returned.
	     */
	    public static int getAlertStateSevere(int flags) {
	    	if ((flags & ALERT_ENABLE_SEVERE) == ALERT_ENABLE_SEVERE) {
	    		return MDM_GET_ALERT_STATE_ENABLE;
	    	}
	    	if ((flags & ALERT_DISABLE_SEVERE) == ALERT_DISABLE_SEVERE) {
	    		return MDM_GET_ALERT_STATE_DISABLE;
	    	}
	    	return MDM_GET_ALERT_STATE_NONE;
	    }

	    /**
	     * Returns the fixed MDM_API_VERSION without touching the service, so it works even when
	     * the lookup would fail.
	     */
	    public int getLibraryVersion() {
	    	return MDM_API_VERSION;
	    }
}
