/*
 * Empty listener type, which ChannelViewHolder casts to CustomChannelFragment when it is non-null.
 */
package app.voip.channels;

public interface ChannelClickListener {
}
