/*
 * Builds four public bindings once, during class initialisation. The AesGcmKey type URL is encoded
 * a single time, and that same object is passed to both the parameters-URL binding and the key-URL
 * binding. The class bindings point at AesGcmParameters and AesGcmKey. All four fields are final,
 * so they cannot change after initialisation.
 */
package aead;

import registry.KeyClassBinding;
import registry.KeyUrlBinding;
import registry.ParametersClassBinding;
import registry.ParametersUrlBinding;
import registry.TypeUrls;

import shared.DispatchFunction;

import util.EncodedTypeUrl;

/**
 * Binds the AesGcmKey type URL to its parameters and key classes.
 */
public abstract class AesGcmTypeBindings {
  public static final ParametersClassBinding keyType;

  public static final ParametersUrlBinding _keyTypeUrl;

  public static final KeyClassBinding serializer;

  public static final KeyUrlBinding keyTemplate;

  static {
    EncodedTypeUrl typeUrl =
        TypeUrls.encode("type.googleapis.com/google.crypto.tink.AesGcmKey");
    keyType = new ParametersClassBinding(AesGcmParameters.class);
    _keyTypeUrl = new ParametersUrlBinding(typeUrl);
    serializer = new KeyClassBinding(AesGcmKey.class);
    // The AES-GCM-SIV and ChaCha20 bindings give their key-URL binding a KeyFunction, but this one
    // is built with a DispatchFunction.
    DispatchFunction function = new DispatchFunction(29);
    keyTemplate = new KeyUrlBinding(typeUrl, function);
  }
}
