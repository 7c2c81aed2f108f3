package android.os;

/**
 * Stand-in for the Telo device vendor's sub-LCD system service interface (the AIDL binder behind
 * android.os.SublcdManager, part of the vendor's framework, served by no registry): the calls
 * SublcdManager makes on the service. Only the interface is given; no implementation stands here,
 * so on a device without that service there is no SublcdManager to obtain (the lookup answers null).
 */
public interface ISublcdManager {
    void back(String packageName) throws RemoteException;

    void backHome() throws RemoteException;

    String getCurrentPkgName() throws RemoteException;

    boolean getSystemPermissions(String packageName) throws RemoteException;

    boolean isScreenEnable(String packageName) throws RemoteException;

    void setFont(String font) throws RemoteException;

    void setFontColor(int color) throws RemoteException;

    void setFontSize(int fontSize) throws RemoteException;

    void clearArea(int x, int y, int width, int height, boolean flush) throws RemoteException;

    void clearContentArea(boolean flush) throws RemoteException;

    void drawPicture(int x, int y, int width, int height, int[] picels) throws RemoteException;

    void drawRectangle(int x, int y, int width, int height, int color) throws RemoteException;

    void drawText(int x, int y, int width, int height, int backcolor, String text, int fontsize, int fontcolor, int alignment) throws RemoteException;

    void flush() throws RemoteException;

    boolean hideStatus(boolean hide) throws RemoteException;

    boolean registerEvent(String packageName) throws RemoteException;

    boolean unregisterEvent(String packageName) throws RemoteException;
}
