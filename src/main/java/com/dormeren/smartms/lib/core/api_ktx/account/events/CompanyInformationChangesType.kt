/*
 * Holds the company-information change type string in a source-retained annotation's companion, so
 * annotation usages vanish after compilation while the constant stays readable.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
@Retention(AnnotationRetention.SOURCE)
annotation class CompanyInformationChangesType {
    companion object {
        //Dispatched when the company information changes.
        const val COMPANY_INFORMATION_CHANGES = "company.information.changes"
    }
}
