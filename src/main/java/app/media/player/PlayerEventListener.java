/*
 * Subtype of PlayerEventBase that declares no members of its own.
 */
package app.media.player;

import app.annotations.PlayerEventBase;

public interface PlayerEventListener extends PlayerEventBase
{
}
