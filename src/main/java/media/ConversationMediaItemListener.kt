package media

import com.dormeren.smartms.ui.view.conversationMedia.ConversationMediaView

/**
 * The item listener of a conversation media view: the item holders reach the view (its selection
 * mode, conference listener and context) through it on click and long click.
 */
class ConversationMediaItemListener(@JvmField val view: ConversationMediaView) : MediaItemListener
