/*
 * Builds four public bindings once, during class initialisation. The AesGcmSivKey type URL is
 * encoded a single time, and that same encoded object is shared by the parameters-URL binding and
 * the key-URL binding. The class bindings refer to AesGcmSivParameters and AesGcmSivKey.
 */
package aead;

import registry.KeyClassBinding;
import registry.KeyUrlBinding;
import registry.ParametersClassBinding;
import registry.ParametersUrlBinding;
import registry.TypeUrls;

import util.EncodedTypeUrl;

/**
 * Binds the AesGcmSivKey type URL to its parameters and key classes.
 */
public abstract class AesGcmSivTypeBindings {
  public static final ParametersClassBinding keyType;

  public static final ParametersUrlBinding _keyTypeUrl;

  public static final KeyClassBinding serializer;

  public static final KeyUrlBinding keyTemplate;

  static {
    EncodedTypeUrl typeUrl =
        TypeUrls.encode("type.googleapis.com/google.crypto.tink.AesGcmSivKey");
    keyType = new ParametersClassBinding(AesGcmSivParameters.class);
    _keyTypeUrl = new ParametersUrlBinding(typeUrl);
    serializer = new KeyClassBinding(AesGcmSivKey.class);
    // The argument 0 keeps this KeyFunction distinct from the ones the ChaCha20 bindings build
    // with 1 and 2.
    KeyFunction function = new KeyFunction(0);
    keyTemplate = new KeyUrlBinding(typeUrl, function);
  }
}
