/*
 * Keeps one Feed per id in a static map behind a lazily created singleton. newFeed refuses
 * duplicate ids, getFeed returns null for unknown ones, and removeFeed ignores them. All three
 * synchronize on the singleton, which Feed.Builder also locks while it configures a new feed.
 */
package com.dormeren.smartms.voip.video.capture;

import com.dormeren.smartms.voip.Log;

import java.util.HashMap;
import java.util.Map;

public class FeedManager
{
    public final static Map< String, Feed > mFeeds = new HashMap<>();

    public static class Holder
    {
        /**
         * Created on the first getInstance call, when the JVM initialises the holder class.
         */
        public static final FeedManager instance = new FeedManager();

        private Holder()
        {
        }
    }

    public static FeedManager getInstance()
    {
        return Holder.instance;
    }

// ---------------------------------------------------------------------------------------------------------------------

    private FeedManager()
    {
    }

    synchronized public Feed getFeed( final String feedId )
    {
        Feed feed = mFeeds.get( feedId );

        Log.dbg( "Found " + feedId + ": " + feed );

        return feed;
    }

    synchronized public Feed newFeed( final String feedId ) throws IllegalStateException
    {
        Feed feed = mFeeds.get( feedId );

        if( feed != null )
        {
            throw new IllegalStateException( "Trying to recreate feed: " + feedId );
        }

        Log.dbg( "Creating feed with id: " + feedId );

        feed = new Feed();
        mFeeds.put( feedId, feed );

        return feed;
    }

    synchronized public void removeFeed( final String feedId )
    {
        Feed feed = mFeeds.remove( feedId );

        if( feed != null )
        {
            Log.dbg( "Removed feed " + feedId + ": " + feed );
        }
    }
}
