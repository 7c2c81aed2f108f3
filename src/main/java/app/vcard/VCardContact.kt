package app.vcard

/** One contact (BEGIN:VCARD ... END:VCARD) of a parsed vCard file, with its properties in file order. */
class VCardContact(val properties: ArrayList<VCardProperty> = ArrayList())
