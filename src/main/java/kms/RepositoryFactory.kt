/*
 * Lazily builds and caches KMS repositories: one single repository per msisdn, one per prearranged
 * group id, one ad hoc and one global. The first three need KmsManager.agent and return null while
 * it is absent. resetCache drops them so that later calls rebuild them with the agent current at
 * that time.
 */
package kms

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import core.SdkEnvironment
import app.template.download.GlobalCallRepository
import app.kms.KmsManager
import app.coroutines2.DispatchTask

/**
 * Allow creation & reuse of KMSRepository
 */
internal object RepositoryFactory {

    /**
     * Each entry keeps the agent it was built with until resetCache clears the map.
     */
    private val singleRepositories = hashMapOf<String, KmsRepositoryForSingleImpl>()

    fun getSingleRepository(msisdn: String): KmsRepositoryForSingleImpl? {
        val currentAgent = KmsManager.agent
        // A cached repository is returned even if the agent has changed since it was built; only
        // resetCache forces a new one.
        return if (currentAgent != null) {
            // DispatchTask kinds: 0 ad hoc, 1 prearranged group, 2 single
            singleRepositories[msisdn] ?: KmsRepositoryForSingleImpl(
                msisdn,
                currentAgent,
                DispatchTask(2)
            ).also {
                // Stored before logging, so the next call for the same msisdn gets this instance.
                singleRepositories[msisdn] = it
                STWLoggerHelper.LOGGER.w(Pair.create("RepositoryFactory", "getRepository"), "KMS", "instantiate KMSRepositoryForSingle for msisdn = $msisdn ")
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("RepositoryFactory", "getRepository"), "KMS", "unable to get repository for single use case because agent is null ")
            null
        }

    }

    /**
     * Keyed by group id; entries are kept with their agent in the same way as the single map.
     */
    private val prearrangedRepositories = hashMapOf<Int, KmsRepositoryImpl>()

    fun getPrearrangedRepository(group: Int): KmsRepositoryImpl? {
        val currentAgent = KmsManager.agent
        return if (currentAgent != null) {
            // A prearranged repository gets DispatchTask(1), whereas single repositories get
            // DispatchTask(2).
            prearrangedRepositories[group] ?: KmsRepositoryImpl(group, currentAgent, DispatchTask(1))
                .also {
                    prearrangedRepositories[group] = it
                    STWLoggerHelper.LOGGER.w(Pair.create("RepositoryFactory", "getRepository"), "KMS", "instantiate KMSRepositoryForPrearrangedGroup for group = $group ")
                }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("RepositoryFactory", "getRepository"), "KMS", "unable to get repository for prearranged group use case because agent is null ")
            null
        }

    }

    private var globalRepository: GlobalCallRepository? = null

    /**
     * Unlike the other getters, this one never returns null and needs no agent. The first call
     * builds the repository from the SDK context, and later calls return that same instance.
     */
    fun getGlobalRepository(): GlobalCallRepository {
        val repository = globalRepository ?: run {
            STWLoggerHelper.LOGGER.w(Pair.create("RepositoryFactory", "getGlobalKmsRepo"), "KMS", "instantiate GlobalKMSRepo ")
            GlobalCallRepository(SdkEnvironment.sdkState.context as Context)
        }
        // Reassigning the same instance on later calls changes nothing.
        globalRepository = repository
        return repository
    }

    private var adHocRepository: AdHocKmsRepository? = null

    /**
     * One shared ad hoc instance serves every caller until resetCache sets it back to null.
     */
    fun getAdHocRepository(): AdHocKmsRepository? {
        val currentAgent = KmsManager.agent
        return if (currentAgent != null) {
            adHocRepository ?: AdHocKmsRepository(
                currentAgent,
                DispatchTask(0)
            ).also {
                adHocRepository = it
                STWLoggerHelper.LOGGER.w(Pair.create("RepositoryFactory", "getRepository"), "KMS", "instantiate KMSRepositoryForAdHoc  ")
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("RepositoryFactory", "getRepository"), "KMS", "unable to get repository for adhoc use case because agent is null ")
            null
        }

    }

    /**
     * Drops the repositories built with the current agent (single, prearranged group and ad hoc),
     * so the next getters build new ones with the next agent. The global repository needs no agent
     * and is kept.
     */
    fun resetCache() {
        STWLoggerHelper.LOGGER.d(Pair.create("RepositoryFactory", "resetCache"), "KMS", "reset KMS repositories")
        singleRepositories.clear()
        prearrangedRepositories.clear()
        adHocRepository = null
    }
}
