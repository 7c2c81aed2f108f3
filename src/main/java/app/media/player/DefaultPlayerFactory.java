/*
 * Implementation of PlayerFactoryBase that declares no members of its own.
 */
package app.media.player;

import app.media.core.PlayerFactoryBase;

public final class DefaultPlayerFactory implements PlayerFactoryBase{
	
}
