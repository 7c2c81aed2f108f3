/*
 * Lazily creates one shared holder that carries public name, key, value and active fields plus an
 * optional HTTP task, which cancelDownload cancels and then clears.
 */
package app.download2;


import app.contact.tasks.ContactHttpTask;

public final class DownloadTaskHolder {
    public String name;
    public String key;
    public String value;
    public boolean active;
    public ContactHttpTask downloadTask;
    public static DownloadTaskHolder instance = null;

    public final void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            // The field is cleared so a second cancelDownload call, or a call before any task is
            // set, does nothing.
            downloadTask = null;
        }
    }

    public static DownloadTaskHolder getInstance() {
        synchronized (DownloadTaskHolder.class) {
            if (instance == null) {
                DownloadTaskHolder business = new DownloadTaskHolder();
                instance = business;
            }
        }
        return instance;
    }
}
