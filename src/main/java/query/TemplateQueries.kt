package query

import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder

/** The process template columns the template rows are read with. */
private val templateColumns = arrayOf(
    "process_templates._id", "template_uuid", "label", "description",
    "ref_category_uuid", "version", "icon", "can_repeat", "favorite_set", "favorite_rank",
    "downloaded_version", "system_creation_date", "system_modification_date", "last_usage_date"
)

/**
 * The process templates whose label holds [searchString] (all of them without one).
 */
fun templatesQuery(searchString: String?): SupportSQLiteQuery {
    val builder = SupportSQLiteQueryBuilder.builder("process_templates").columns(templateColumns)
    if (!searchString.isNullOrEmpty()) {
        builder.selection("label LIKE ?", arrayOf<Any?>("%$searchString%"))
    }
    return builder.create()
}

/** As templatesQuery, limited to the templates of the category [categoryUuid]. */
fun templatesByCategoryQuery(categoryUuid: String, searchString: String?): SupportSQLiteQuery {
    val builder = SupportSQLiteQueryBuilder.builder("process_templates").columns(templateColumns)
    if (searchString.isNullOrEmpty()) {
        builder.selection("ref_category_uuid = ?", arrayOf<Any?>(categoryUuid))
    } else {
        builder.selection("ref_category_uuid = ? AND label LIKE ?", arrayOf<Any?>(categoryUuid, "%$searchString%"))
    }
    return builder.create()
}
