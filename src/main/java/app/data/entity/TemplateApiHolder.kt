/*
 * Pairs a process template with its category, which may be absent.
 */
package app.data.entity

data class TemplateApiHolder(
    val templateEntity:ProcessTemplateEntity,
    val category: TemplateCategoryEntity?
)
