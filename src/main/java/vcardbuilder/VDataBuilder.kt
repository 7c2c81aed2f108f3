package vcardbuilder

/**
 * Collects what VCardParser reads: one [VNode] per BEGIN:VCARD ... END:VCARD block, in file order.
 */
class VDataBuilder {
    /** The cards read so far. */
    val vNodeList: ArrayList<VNode> = ArrayList()

    /** One card (BEGIN:VCARD ... END:VCARD). */
    class VNode(val name: String) {
        /** The card's properties in file order. */
        val propList: ArrayList<PropertyNode> = ArrayList()
    }

    /**
     * One property line: [propName] upper-cased (FN, N, TEL, ORG, TITLE, EMAIL, PHOTO, URL ...),
     * [propValue] the decoded text (structured values such as N keep their ';' separators; a
     * BASE64 value stays base64 text; empty when the line has no value), [paramMap] the parameters (TYPE=CELL, ENCODING=BASE64 ...;
     * a bare 2.1 parameter such as CELL is stored under TYPE).
     */
    class PropertyNode(val propName: String, val propValue: String, val paramMap: Map<String, String>)
}
