package app.dialog

/** The text input dialog's answer (OK with the typed text, or cancel), under the names its callers use. */
typealias EditDialogListener = ImageAttachmentJob

typealias DialogResultListener = ImageAttachmentJob
