/*
 * Runs one of five operations on a string key as a Kotlin suspend lambda: reading attachment
 * properties through CommonUtil; removing, reading or peeking an entry of the shared
 * BoundedLruCache; or deleting every file returned by CallManager.retrieveFilesFromDirectory. The
 * kind field picks the operation. create and invoke copy key and kind into a fresh instance bound
 * to the caller's continuation, and invokeSuspend runs the chosen branch to the end without
 * suspending.
 */
package app.messaging2;

import kotlin.ResultKt;

import java.io.File;
import java.util.ArrayList;

import cache.BoundedLruCache;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.media.CommonUtil;
import app.media.FileUtils;
import app.voip2.CallManager;

public final class CacheCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   // selects which cache or file operation this coroutine runs
   public final int kind;
   /**
    * The single argument of every operation: the cache key for kinds 1 to 3, the CommonUtil input
    * for kind 0, and the argument to retrieveFilesFromDirectory otherwise.
    */
   public final String key;

   public CacheCoroutine(String key, int kind, Continuation completion) {
      // Arity 2 matches the scope and continuation that invoke receives.
      super(2, completion);
      this.kind = kind;
      this.key = key;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      int kind = this.kind;
      // Any kind outside 0 to 3 is rebuilt as 4, so a kind of 7 still reaches the file deletion
      // branch.
      switch(kind) {
      case 0:
         return new CacheCoroutine(this.key, 0, completion);
      case 1:
         return new CacheCoroutine(this.key, 1, completion);
      case 2:
         return new CacheCoroutine(this.key, 2, completion);
      case 3:
         return new CacheCoroutine(this.key, 3, completion);
      default:
         return new CacheCoroutine(this.key, 4, completion);
      }
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      int kind = this.kind;
      CoroutineScope coroutineScope = (CoroutineScope)scope;
      Continuation continuation = (Continuation)completion;
      // Kinds 0, 2 and 3 return whatever invokeSuspend produced, such as the cached value. Kinds 1
      // and 4 discard it and return Unit, which invokeSuspend also returns for them.
      switch(kind) {
      case 0:
         return (new CacheCoroutine(this.key, 0, continuation)).invokeSuspend(Unit.INSTANCE);
      case 1: {
         CacheCoroutine coroutine = new CacheCoroutine(this.key, 1, continuation);
         Unit unit = Unit.INSTANCE;
         coroutine.invokeSuspend(unit);
         return unit;
      }
      case 2:
         return (new CacheCoroutine(this.key, 2, continuation)).invokeSuspend(Unit.INSTANCE);
      case 3:
         return (new CacheCoroutine(this.key, 3, continuation)).invokeSuspend(Unit.INSTANCE);
      default: {
         CacheCoroutine coroutine = new CacheCoroutine(this.key, 4, continuation);
         Unit unit = Unit.INSTANCE;
         coroutine.invokeSuspend(unit);
         return unit;
      }
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Unit unit = Unit.INSTANCE;
      String key = this.key;
      int kind = this.kind;
      switch(kind) {
      case 0: {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         // throwOnFailure rethrows the exception if the coroutine was started with a failed
         // Result, so no cache or file work is done.
         ResultKt.throwOnFailure(result);
         return CommonUtil.getVCardAttachmentProperties(key);
      }
      case 1: {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultKt.throwOnFailure(result);
         BoundedLruCache cache = BoundedLruCache.getInstance();
         // getClass throws NullPointerException if getInstance returned null, even though the
         // removal itself is a static call on the key.
         cache.getClass();
         BoundedLruCache.remove(key);
         return unit;
      }
      case 2: {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultKt.throwOnFailure(result);
         // The cached value becomes the coroutine result; what an absent key yields is up to
         // BoundedLruCache.
         return BoundedLruCache.getInstance().get(key);
      }
      case 3: {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultKt.throwOnFailure(result);
         BoundedLruCache cache = BoundedLruCache.getInstance();
         cache.getClass();
         return BoundedLruCache.peek(key);
      }
      default: {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultKt.throwOnFailure(result);
         CallManager.instance.getClass();
         ArrayList files = CallManager.retrieveFilesFromDirectory(key);
         // A null or empty list skips the loop, so the branch deletes nothing and still completes
         // with Unit.
         if (files != null && !files.isEmpty()) {
            for (File file : (ArrayList<File>)files) {
               // Each listed file is deleted in list order through FileUtils, by its path string.
               FileUtils.deleteFileByPath(file.getPath());
            }
         }

         return unit;
      }
      }
   }
}
