/*
 * Immutable pair of notification flags, a general one and a full-screen one, with value equality,
 * a matching hash and a readable toString.
 */
package app.util;

public final class NotificationPermissionState {
   public final boolean isAllowed;
   public final boolean isFullscreenAllowed;

   public NotificationPermissionState(boolean isAllowed, boolean isFullscreenAllowed) {
      this.isAllowed = isAllowed;
      this.isFullscreenAllowed = isFullscreenAllowed;
   }

   /**
    * Two states are equal only when both flags match; instanceof also sends null and other types
    * to false.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof NotificationPermissionState)) {
         return false;
      } else {
         NotificationPermissionState state = (NotificationPermissionState)other;
         if (this.isAllowed != state.isAllowed) {
            return false;
         } else {
            return this.isFullscreenAllowed == state.isFullscreenAllowed;
         }
      }
   }

   public int hashCode() {
      // Mixes the two flag hashes with 31. For example, (true, false) gives 1231 * 31 + 1237 =
      // 39398.
      int result = Boolean.hashCode(this.isAllowed);
      return result * 31 + Boolean.hashCode(this.isFullscreenAllowed);
   }

   public String toString() {
      // Produces, for example, NotificationPermissionState(isAllowed=true,
      // isFullscreenAllowed=false).
      StringBuilder builder = new StringBuilder("NotificationPermissionState(isAllowed=");
      builder.append(this.isAllowed);
      builder.append(", isFullscreenAllowed=");
      builder.append(this.isFullscreenAllowed);
      builder.append(')');
      return builder.toString();
   }
}
