/*
 * Empty interface; MessagePagerAdapter passes an instance on to every message page.
 */
package app.callbacks;

public interface AttachmentListener {
}
