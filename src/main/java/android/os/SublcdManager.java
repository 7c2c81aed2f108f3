/*
 * Client-side proxy that forwards sub-display requests to an ISublcdManager service. Each
 * RemoteException is turned into a printed stack trace plus a fallback result. Drawing, clearing,
 * flush and hideStatus first ask the service isScreenEnable for the caller's package. Only if that
 * is false do they ask getSystemPermissions, and the real call is sent when either returns true.
 * Methods taking a Context pass its package name, or null when the Context is null. Int methods
 * return 0 on success or when nothing was sent and 5 after a remote failure, while boolean methods
 * return false on failure.
 */
package android.os;

import android.content.Context;

public class SublcdManager {
    public static final String KEYCODE_FORWARD_NEW_ACTION = "com.android.action.KEYCODE_FORWARD_NEW";
    public static final String KEYCODE_SURE_ACTION = "com.android.action.KEYCODE_SURE";
    public static final String KEYCODE_BACK_ACTION = "com.android.action.KEYCODE_BACK";
    public static final String KEYCODE_BACKWARD_ACTION = "com.android.action.KEYCODE_BACKWARD";
    public static final String KEYCODE_FUNC_ACTION = "android.intent.action.FUNC.down";
    public static final String START_PTT_ACTION = "com.android.action.START_PTT";
    public static final String INPUT_METHOD_ACTION = "com.android.action.START_INPUT_METHOD";
    public static final String INPUT_FINISHED_ACTION = "com.android.action.INPUT_FINISHED";
    public static final String INPUT_NUMBER_EXTRA = "com.android.extra.INPUT_NUMBER";
    public static final String FLASHLIGHT_SWITCH_ACTION = "com.android.action.flashlight_switch";

    /**
     * Instance fields rather than constants, assigned in the constructor: 0 means the call went
     * through or was skipped, 5 means a RemoteException was caught.
     */
    private int ERROR_REMOTE_EXCEPTION;
    private int ERROR_NO_ERROR;
    private final Context mContext;
    /**
     * Every method dereferences this binder interface, so it must be non-null.
     */
    private final ISublcdManager mService;

    /**
     * The methods take the package name from their own Context argument, not from the stored
     * mContext.
     */
    public SublcdManager(Context context, ISublcdManager service) {
        ERROR_NO_ERROR = 0;
        ERROR_REMOTE_EXCEPTION = 5;
        this.mContext = context;
        this.mService = service;
    }

    /**
     * Returns true only because the remote call did not throw; the service's outcome is not
     * reported.
     */
    private boolean back(Context context) {
        String packageName = null;
        if (context != null) {
            packageName = context.getPackageName();
        }

        try {
            this.mService.back(packageName);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same pattern without a package name: true unless a RemoteException was caught.
     */
    private boolean backHome() {
        try {
            this.mService.backHome();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the service's answer, or null after a remote failure, so callers must handle null.
     */
    private String getCurrentPkgName() {
        try {
            return this.mService.getCurrentPkgName();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Second gate, reached only after isScreenEnable returned false; a remote failure counts as no
     * permission.
     */
    private boolean getSystemPermissions(Context context) {
        String packageName = null;
        if (context != null) {
            packageName = context.getPackageName();
        }

        try {
            return this.mService.getSystemPermissions(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * First gate; a remote failure reads as disabled, which moves the caller on to the permission
     * check.
     */
    private boolean isScreenEnable(Context context) {
        String packageName = null;
        if (context != null) {
            packageName = context.getPackageName();
        }

        try {
            return this.mService.isScreenEnable(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The font setters send no package name, skip both gates and report 0 or 5.
     */
    private int setFont(String font) {
        try {
            this.mService.setFont(font);
        } catch (RemoteException e) {
            e.printStackTrace();
            return ERROR_REMOTE_EXCEPTION;
        }

        return ERROR_NO_ERROR;
    }

    private int setFontColor(int color) {
        try {
            this.mService.setFontColor(color);
        } catch (RemoteException e) {
            e.printStackTrace();
            return ERROR_REMOTE_EXCEPTION;
        }

        return ERROR_NO_ERROR;
    }

    private int setFontSize(int fontSize) {
        try {
            this.mService.setFontSize(fontSize);
        } catch (RemoteException e) {
            e.printStackTrace();
            return ERROR_REMOTE_EXCEPTION;
        }

        return ERROR_NO_ERROR;
    }

    /**
     * 清除指定区域
     */
    public int clearArea(Context context, int x, int y, int width, int height, boolean flush) {
        // Each gate is its own remote call, so with the screen disabled but permission granted one
        // draw makes three round trips: isScreenEnable, getSystemPermissions, then clearArea.
        if (isScreenEnable(context)) {
            try {
                this.mService.clearArea(x, y, width, height, flush);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        } else if (getSystemPermissions(context)) {
            try {
                this.mService.clearArea(x, y, width, height, flush);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        }

        // Returned both after a successful call and when both gates were false and nothing was
        // sent.
        return ERROR_NO_ERROR;
    }

    /**
     * 清除子屏数据
     */
    public int clearContentArea(Context context, boolean flush) {
        if (isScreenEnable(context)) {
            try {
                this.mService.clearContentArea(flush);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        } else if (getSystemPermissions(context)) {
            try {
                this.mService.clearContentArea(flush);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        }

        return ERROR_NO_ERROR;
    }

    /**
     * 绘制图片
     */
    public int drawPicture(Context context, int x, int y, int width, int height, int[] picels) {
        // Bounds and pixel array reach the service unchanged; nothing here checks that picels
        // holds width times height entries.
        if (isScreenEnable(context)) {
            try {
                this.mService.drawPicture(x, y, width, height, picels);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        } else if (getSystemPermissions(context)) {
            try {
                this.mService.drawPicture(x, y, width, height, picels);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        }

        return ERROR_NO_ERROR;
    }

    /**
     * 绘制颜色区域
     */
    public int drawRectangle(Context context, int x, int y, int width, int height, int color) {
        if (isScreenEnable(context)) {
            try {
                this.mService.drawRectangle(x, y, width, height, color);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        } else if (getSystemPermissions(context)) {
            try {
                this.mService.drawRectangle(x, y, width, height, color);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        }

        return ERROR_NO_ERROR;
    }

    /**
     * 绘制文字
     */
    public int drawText(Context context, int x, int y, int width, int height, int backcolor, String text, int fontsize, int fontcolor, int alignment) {
        if (isScreenEnable(context)) {
            try {
                this.mService.drawText(x, y, width, height, backcolor, text, fontsize, fontcolor, alignment);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        } else if (getSystemPermissions(context)) {
            try {
                this.mService.drawText(x, y, width, height, backcolor, text, fontsize, fontcolor, alignment);
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        }

        return ERROR_NO_ERROR;
    }

    /**
     * Uses the same gating, so a package that passes neither check cannot flush either.
     */
    public int flush(Context context) {
        if (isScreenEnable(context)) {
            try {
                this.mService.flush();
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        } else if (getSystemPermissions(context)) {
            try {
                this.mService.flush();
            } catch (RemoteException e) {
                e.printStackTrace();
                return ERROR_REMOTE_EXCEPTION;
            }
        }

        return ERROR_NO_ERROR;
    }

    /**
     * Returns the service's own answer when a gate passes; after a RemoteException control falls
     * through to the final false, the same as when both gates fail.
     */
    public boolean hideStatus(Context context, boolean hide) {
        if (isScreenEnable(context)) {
            try {
                return this.mService.hideStatus(hide);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (getSystemPermissions(context)) {
            try {
                return this.mService.hideStatus(hide);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Registers by package name only and skips both gates; false covers both a refusal from the
     * service and a remote failure.
     */
    public boolean registerEvent(Context context) {
        String packageName = null;
        if (context != null) {
            packageName = context.getPackageName();
        }

        try {
            return this.mService.registerEvent(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors registerEvent, with the same null-package and failure handling.
     */
    public boolean unregisterEvent(Context context) {
        String packageName = null;
        if (context != null) {
            packageName = context.getPackageName();
        }

        try {
            return this.mService.unregisterEvent(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
