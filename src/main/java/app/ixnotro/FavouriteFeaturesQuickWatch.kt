package app.ixnotro

/**
 * What the more-features screen watches of the cloud storage: whether the storage badge is to be
 * shown on its settings entry (IxnoTroRepository.showCloudStorageFull / refreshWithContext).
 */
class FavouriteFeaturesQuickWatch {
    var fillQuotaStorageShown: Boolean = false
}
