/*
 * BasePlayer variant that adds no behaviour, so its construction rules are exactly those of
 * BasePlayer.
 */
package app.media.player;

import app.media.source.MediaSource;

import app.media.core.PlayerCallback;
import app.media.core.PlayerOptions;
import app.media.core.PlayerContext;

import app.annotations.PlayerSettings;
import app.media.events.EventListener2;
import app.lazy.FileListing;

public final class MapPlayer extends BasePlayer {

	public MapPlayer(PlayerContext context, PlayerSettings settings, int timeoutSeconds, MediaSource tracks,
			boolean autoPlay, EventListener2 playerEventListener, PlayerOptions playbackOptions, PlayerCallback callback,
			int chunkSizeMs, boolean selectTracks, FileListing player) {
		// All eleven arguments pass through in the same order. Neighbours share types (two
		// booleans, several ints), so a swapped pair would still compile.
		super(context,settings,timeoutSeconds,tracks,autoPlay,playerEventListener,
				playbackOptions,callback,chunkSizeMs,selectTracks,player);
	}

}
