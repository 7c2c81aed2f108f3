/*
 * Subtype of IVideoConfListener that declares no members of its own.
 */
package app.util;

import com.dormeren.smartms.lib.jitsi.IVideoConfListener;

public interface VideoConfEventListener extends IVideoConfListener {
}
