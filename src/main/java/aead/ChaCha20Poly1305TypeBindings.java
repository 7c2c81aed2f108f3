/*
 * Builds four public bindings once, during class initialisation. The ChaCha20Poly1305Key type URL
 * is encoded a single time and shared by both URL bindings. The key-URL binding also carries a
 * KeyFunction. ChaCha20Poly1305Parameters is abstract, so its binding receives only the Class
 * object.
 */
package aead;

import registry.KeyClassBinding;
import registry.KeyUrlBinding;
import registry.ParametersClassBinding;
import registry.ParametersUrlBinding;
import registry.TypeUrls;

import util.EncodedTypeUrl;

/**
 * Binds the ChaCha20Poly1305Key type URL to its parameters and key classes.
 */
public abstract class ChaCha20Poly1305TypeBindings {
  public static final ParametersClassBinding keyType;

  public static final ParametersUrlBinding _keyTypeUrl;

  public static final KeyClassBinding serializer;

  public static final KeyUrlBinding keyTemplate;

  static {
    EncodedTypeUrl typeUrl =
        TypeUrls.encode("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key");
    keyType = new ParametersClassBinding(ChaCha20Poly1305Parameters.class);
    _keyTypeUrl = new ParametersUrlBinding(typeUrl);
    serializer = new KeyClassBinding(ChaCha20Poly1305Key.class);
    // With index 1 here, 0 for AES-GCM-SIV and 2 for XChaCha20, no two of the three KeyFunction
    // instances share an index.
    KeyFunction function = new KeyFunction(1);
    keyTemplate = new KeyUrlBinding(typeUrl, function);
  }
}
