package database

import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder

/**
 * A query on one table (or join) whose parts are set one by one and then turned into a Room
 * query; unset parts are left out.
 */
class QueryBuilder(@JvmField val table: String) {
    @JvmField var distinct: Boolean = false
    @JvmField var columns: Array<out String?>? = null
    @JvmField var selection: String? = null
    @JvmField var selectionArgs: Array<out Any?>? = null
    @JvmField var groupBy: String? = null
    @JvmField var having: String? = null
    @JvmField var orderBy: String? = null
    @JvmField var limit: String? = null

    fun limit(limit: String): QueryBuilder {
        this.limit = limit
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun create(): SupportSQLiteQuery {
        val builder = SupportSQLiteQueryBuilder.builder(table)
        if (distinct) builder.distinct()
        builder.columns(columns as Array<String>?)
        builder.selection(selection, selectionArgs)
        builder.groupBy(groupBy)
        builder.having(having)
        builder.orderBy(orderBy)
        limit?.let { builder.limit(it) }
        return builder.create()
    }

    fun build(): SupportSQLiteQuery = create()
}
