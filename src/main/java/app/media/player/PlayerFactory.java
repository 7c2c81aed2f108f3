/*
 * Factory subtype whose one method builds another PlayerFactory from two MediaUri values, a list
 * and a FileListing.
 */
package app.media.player;

import java.util.ArrayList;

import app.media.uri.MediaUri;
import app.media.core.Factory;
import app.lazy.FileListing;

public interface PlayerFactory extends Factory {

	PlayerFactory create(MediaUri uri, ArrayList des, MediaUri routes,FileListing rootRouteRef);
}
