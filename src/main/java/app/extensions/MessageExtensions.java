/*
 * Declares twelve extension descriptors built through ButtonCallback, and registerAll adds each of
 * them to a registry in declaration order. Ten attach an AttachmentRepositoryHolder message, one
 * attaches a CallSessionManagerHolder message, and one is a plain int32.
 */
package app.extensions;

import messages.AbstractWidget;
import messages.AttachmentRepositoryHolder;
import messages.AttachmentTransferOperation;
import messages.BaseActivity;
import messages.BaseGroupVoIPActivity;
import messages.BeaconScanner;
import messages.CallSessionManager;
import messages.CallSessionManagerHolder;
import messages.ContactFormatter;
import messages.PictureWidget;
import messages.ProbeConfigFragment;

import proto.ArchiveCoroutine;
import proto.ButtonCallback;
import proto.NumberWidget;
import app.bytes.ProtoExtension;

/**
 * Extension fields declared on the message types, registered together through {@link #registerAll}.
 */
public abstract class MessageExtensions {
  /**
   * The only scalar extension: field 151 on ContactFormatter, typed INT32 and read as Integer.
   */
  public static final ProtoExtension int32Extension =
      ButtonCallback.newExtension(
          ContactFormatter.DEFAULT_INSTANCE, 0, null, 151, NumberWidget.INT32, Integer.class);

  /**
   * Field 150 carrying an AttachmentRepositoryHolder recurs on several containing types below;
   * reuse across types is allowed because an extension number only has to be unique within the
   * message it extends.
   */
  public static final ProtoExtension
      captureExtension =
          ButtonCallback.newMessageExtension(
              BeaconScanner.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              150,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  public static final ProtoExtension
      deviceExtension =
          ButtonCallback.newMessageExtension(
              BaseGroupVoIPActivity.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              150,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  public static final ProtoExtension
      outputExtension =
          ButtonCallback.newMessageExtension(
              ProbeConfigFragment.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              150,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  /**
   * AbstractWidget is extended four times, at 150, 151, 152 and 153, so any new extension on it
   * needs a number none of these uses.
   */
  public static final ProtoExtension
      settingsExtension =
          ButtonCallback.newMessageExtension(
              AbstractWidget.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              150,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  public static final ProtoExtension
      resultExtension =
          ButtonCallback.newMessageExtension(
              AbstractWidget.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              152,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  public static final ProtoExtension
      errorExtension =
          ButtonCallback.newMessageExtension(
              AbstractWidget.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              153,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  /**
   * Unlike its neighbours, this one goes through the newExtension overload and passes the
   * CallSessionManagerHolder default instance twice.
   */
  public static final ProtoExtension
      optionsExtension =
          ButtonCallback.newExtension(
              AbstractWidget.DEFAULT_INSTANCE,
              CallSessionManagerHolder.DEFAULT_INSTANCE,
              CallSessionManagerHolder.DEFAULT_INSTANCE,
              151,
              NumberWidget.MESSAGE,
              CallSessionManagerHolder.class);

  public static final ProtoExtension
      keyExtension =
          ButtonCallback.newMessageExtension(
              CallSessionManager.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              150,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  public static final ProtoExtension
      zoomExtension =
          ButtonCallback.newMessageExtension(
              BaseActivity.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              150,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  public static final ProtoExtension
      flashExtension =
          ButtonCallback.newMessageExtension(
              AttachmentTransferOperation.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              150,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  /**
   * All descriptors are static fields, so they are created when the class is first initialized,
   * before registerAll can read them.
   */
  public static final ProtoExtension
      lensExtension =
          ButtonCallback.newMessageExtension(
              PictureWidget.DEFAULT_INSTANCE,
              AttachmentRepositoryHolder.DEFAULT_INSTANCE,
              150,
              NumberWidget.MESSAGE,
              AttachmentRepositoryHolder.class);

  /**
   * Lists every field above once; an extension added to the class but not added here is never
   * registered.
   */
  public static void registerAll(ArchiveCoroutine registry) {
    registry.add(int32Extension);
    registry.add(captureExtension);
    registry.add(deviceExtension);
    registry.add(outputExtension);
    registry.add(settingsExtension);
    registry.add(resultExtension);
    registry.add(errorExtension);
    registry.add(optionsExtension);
    registry.add(keyExtension);
    registry.add(zoomExtension);
    registry.add(flashExtension);
    registry.add(lensExtension);
  }
}
