/*
 * Immutable sign-in options built from a ProcessListenerRegistry used as a builder, holding a
 * force flag and an optional account name. equals and hashCode compare both fields by value.
 * DEFAULT is built once, with only forceSignIn set to false on its builder.
 */
package auth;

import app.auth.config.SignInConfig;
import app.equality.EqualityUtil;
import app.process.ProcessListenerRegistry;

import java.util.Arrays;

/**
 * Options for the Google sign-in API.
 */
public final class SignInOptions implements SignInConfig {

  /**
   * Used if no other options are specified; sign-in is not forced.
   */
  public static final SignInOptions DEFAULT;

  static {
    ProcessListenerRegistry builder = new ProcessListenerRegistry();
    builder.forceSignIn = Boolean.FALSE;
    DEFAULT = new SignInOptions(builder);
  }

  public final boolean forceSignIn;

  public final String accountName;
  public SignInOptions(ProcessListenerRegistry builder) {
    // The cast unboxes forceSignIn, so a null forceSignIn on the builder throws
    // NullPointerException, while a null accountName is kept.
    forceSignIn = (Boolean) builder.forceSignIn;
    accountName = (String) builder.accountName;
  }
  @Override
  public boolean equals(Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof SignInOptions)) {
      return false;
    }
    SignInOptions that2 = (SignInOptions) that;
    return EqualityUtil.equal(null, null)
                   && forceSignIn == that2.forceSignIn
                   && EqualityUtil.equal(accountName, that2.accountName);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, plus a constant leading null slot, so equal
    // options give equal hashes.
    return Arrays.hashCode(
        new Object[] {
            null, forceSignIn, accountName
        });
  }
}
