/*
 * Wraps a BlockModel as a header entry that extends AcceptAllFilter; equality, hash and uuid all
 * come from that model.
 */
package adapter

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BlockModel

class HeaderItem(
    val item: BlockModel
) : AcceptAllFilter() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderItem) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    val uuid = item.uuid

    override fun toString(): String {
        return "Header(item=$item)"
    }

}
