package profile.picture

/**
 * How a contact's alias is shown (the stored "AliasStatus" 0, 1, 2): not at all, instead of the
 * name, or together with the name.
 */
enum class ContactNameFormat {
    ALIAS_INACTIVE,
    ALIAS_ONLY,
    NAME_AND_ALIAS
}
