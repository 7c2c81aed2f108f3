/*
 * Supplies the factory's lazy repositories: id 0 builds a geolocation context holder and any other
 * id a contact repository, both on the factory's context.
 */
package app.whereareyou

import contact2.ContactRepositoryImpl
import geolocation3.GeolocationContextHolder

internal final class ViewModelFactoryLambda(
  private val id: Int,
  private val factory: ViewModelFactory
) : () -> Any {
  override operator fun invoke(): Any = when (this.id) {
    0 -> GeolocationContextHolder(this.factory.context)
    else -> ContactRepositoryImpl(this.factory.context)
  }

}
