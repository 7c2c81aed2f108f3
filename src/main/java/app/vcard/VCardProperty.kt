package app.vcard

/** One property line of a vCard contact: its name (FN, N, TEL, ORG, TITLE, URL, EMAIL, PHOTO ...) and value. */
class VCardProperty(var name: String? = null, var value: String = "")
