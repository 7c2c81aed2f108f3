/*
 * Wraps the given CugSettingsFrequentTask in its final store field.
 */
package app.settings2;

public final class CompanyLogoHolder {
    public final CugSettingsFrequentTask store;

    public CompanyLogoHolder(CugSettingsFrequentTask cugSettingsFrequentTask) {
        this.store = cugSettingsFrequentTask;
    }
}
