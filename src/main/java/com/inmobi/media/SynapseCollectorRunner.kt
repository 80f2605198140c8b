/*
 * Holds a context, source and collector config so a later suspend call can pass all three to
 * SynapseCollector.collect.
 */
package com.inmobi.media

import android.content.Context
import com.inmobi.media.core.config.models.SignalsConfig

internal class SynapseCollectorRunner(
    private val context: Context,
    private val source: SynapseSource,
    private val config: SignalsConfig.SynapseCollectorConfig,
) {
    suspend fun collect() = SynapseCollector.collect(context, source, config)
}
