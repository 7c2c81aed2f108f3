/*
 * Registers one group of React Native community libraries, and kind picks the group: 0 for
 * screens, 1 for safe-area, 2 for async storage, and anything else for the web view. Every method
 * switches on the same kind, so the view managers, the module looked up by name and the
 * module-info provider all describe one group. Module lookup builds a new instance only for that
 * group's single registered name.
 */
package app.dispatch6

import providers.GeneratedModuleInfoProvider
import moduleinfo.ModuleInfoProvider
import modules.MapModuleInfoProvider
import fallback.FallbackModuleInfoProvider
import annotations.ModuleAnnotation
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.uimanager.ViewManager
import com.reactnativecommunity.asyncstorage.AsyncStorageModule
import com.reactnativecommunity.webview.RNCWebViewManager
import com.reactnativecommunity.webview.RNCWebViewModule
import com.swmansion.rnscreens.ModalScreenViewManager
import com.swmansion.rnscreens.ScreenContainerViewManager
import com.swmansion.rnscreens.ScreenStackHeaderConfigViewManager
import com.swmansion.rnscreens.ScreenStackHeaderSubviewManager
import com.swmansion.rnscreens.ScreenStackViewManager
import com.swmansion.rnscreens.ScreenViewManager
import com.swmansion.rnscreens.ScreensModule
import com.swmansion.rnscreens.SearchBarManager
import com.th3rdwave.safeareacontext.SafeAreaContextModule
import com.th3rdwave.safeareacontext.SafeAreaProviderManager
import com.th3rdwave.safeareacontext.SafeAreaViewManager
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import packages.BaseModulePackage

internal class ReactPackage(private val kind: Int) : BaseModulePackage() {
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return when (kind) {
      0 -> listOf(
        ScreenContainerViewManager(),
        ScreenViewManager(),
        ModalScreenViewManager(),
        ScreenStackViewManager(),
        ScreenStackHeaderConfigViewManager(),
        ScreenStackHeaderSubviewManager(),
        SearchBarManager()
      )
      1 -> listOf(
        SafeAreaProviderManager(),
        SafeAreaViewManager()
      )
      // The async storage group has no views, and getViewManagers also returns null for it.
      2 -> Collections.emptyList()
      else -> ArrayList<ViewManager<*, *>>().apply {
        add(RNCWebViewManager())
      }
    }
  }

  /**
   * Each call builds a fresh module instance. Callers ask by JS name, and any other name yields
   * null.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    return when (kind) {
      0 -> when (name) {
        "RNSModule" -> ScreensModule(reactContext)
        else -> null
      }
      1 -> when (name) {
        "RNCSafeAreaContext" -> SafeAreaContextModule(reactContext)
        else -> null
      }
      2 -> when (name) {
        "RNCAsyncStorage" -> AsyncStorageModule(reactContext)
        else -> null
      }
      else -> when (name) {
        "RNCWebView" -> RNCWebViewModule(reactContext)
        else -> null
      }
    }
  }

  /**
   * Kind 2 returns null instead of delegating to BaseModulePackage, and every other kind uses the
   * base behaviour.
   */
  override fun getViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>? {
    return when (kind) {
      2 -> null
      else -> super.getViewManagers(reactContext)
    }
  }

  override fun getReactModuleInfoProvider(): ModuleInfoProvider {
    return when (kind) {
      0 -> GeneratedModuleInfoProvider(1)
      1 -> {
        // Module info is built by reflection. Each listed class adds an entry keyed by its
        // ModuleAnnotation name, with the eager-init and C++ flags copied from the annotation. A
        // class without the annotation is skipped, so if SafeAreaContextModule lacks it,
        // MapModuleInfoProvider receives an empty map.
        val reactModuleList: Array<Class<out NativeModule?>> = arrayOf(
          SafeAreaContextModule::class.java,
        )

        val reactModuleInfoMap: MutableMap<String, ReactModuleInfo> = HashMap<String, ReactModuleInfo>()
        for (reactModule in reactModuleList) {
          val reactModuleAnnotation = reactModule.getAnnotation(ModuleAnnotation::class.java)
          if (reactModuleAnnotation != null) {
            reactModuleInfoMap[reactModuleAnnotation.name] =
              ReactModuleInfo(
                reactModuleAnnotation.name,
                reactModule.name,
                true,
                reactModuleAnnotation.needsEagerInit,
                reactModuleAnnotation.isCxxModule,
                false,
              )
          }
        }
        MapModuleInfoProvider(reactModuleInfoMap, 0)
      }
      2 -> {
        // The provider class is loaded by name, and the escaped dollar signs make the literal name
        // end in $$ReactModuleInfoProvider. A missing class falls back to
        // FallbackModuleInfoProvider. A class that exists but cannot be instantiated or accessed
        // is rethrown inside a RuntimeException.
        val provider: ModuleInfoProvider = try {
          Class.forName("com.reactnativecommunity.asyncstorage.AsyncStoragePackage\$\$ReactModuleInfoProvider")
            .newInstance() as ModuleInfoProvider
        } catch (e: ClassNotFoundException) {
          FallbackModuleInfoProvider(0)
        } catch (e: InstantiationException) {
          throw RuntimeException(
            "No ReactModuleInfoProvider for com.reactnativecommunity.asyncstorage.AsyncStoragePackage\$\$ReactModuleInfoProvider", e
          )
        } catch (e: IllegalAccessException) {
          throw RuntimeException(
            "No ReactModuleInfoProvider for com.reactnativecommunity.asyncstorage.AsyncStoragePackage\$\$ReactModuleInfoProvider", e
          )
        }

        provider
      }
      else -> GeneratedModuleInfoProvider(2)
    }
  }
}
