package template

import android.content.ContentValues

/**
 * One my-business template sync payload as the template sync applies it: the templates (uuid to
 * row values) and categories to insert, update and remove, and whether it is a full sync.
 */
class TemplateBatch {
    var isFullSync: Boolean = false
    var templatesToInsert: HashMap<String, ContentValues>? = null
    var templatesToUpdate: HashMap<String, ContentValues>? = null
    var removedTemplates: ArrayList<*>? = null
    var categoriesToInsert: ArrayList<*>? = null
    var categoriesToUpdate: ArrayList<*>? = null
    var removedCategories: ArrayList<*>? = null
}
