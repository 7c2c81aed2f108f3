package app.attachment5;

/**
 * How an attachment view is created: in a message row (DEFAULT_MODE) or in a popup (POPUP_MODE).
 */
public enum AttachmentViewMode {
    DEFAULT_MODE,
    POPUP_MODE
}
