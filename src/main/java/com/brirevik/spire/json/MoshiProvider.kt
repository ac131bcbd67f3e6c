/*
 * Builds one shared Moshi instance on first use, with custom adapters for LoopRegionValue,
 * MachineVersion, URL and Date plus Kotlin reflection support. Global and the top-level alias
 * expose that same instance.
 */
package com.brirevik.spire.json

import com.brirevik.spire.common.json.UrlJsonAdapter
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.remote.data.LoopRegionValue
import com.brirevik.spire.remote.data.LoopRegionValueJsonAdapter
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.json.SpireMachineTypeJsonAdapter
import com.squareup.moshi.Moshi
import com.brirevik.spire.common.json.IzoRfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.URL
import java.util.Date

/**
 * A provider for Moshi, a JSON library for mapping JSON to objects (and vice versa).
 */
object MoshiProvider {

    /**
     * Kotlin's default lazy is synchronized, so the builder runs once even with concurrent first
     * reads.
     */
    val moshi: Moshi by lazy {
        // Moshi tries adapters in the order they were added, so the two model adapters take
        // precedence over the Kotlin reflection factory for their types.
        val moshi = Moshi.Builder()
                .add(LoopRegionValue::class.java, LoopRegionValueJsonAdapter())
                .add(MachineVersion::class.java, SpireMachineTypeJsonAdapter())
                .add(KotlinJsonAdapterFactory())
                .add(URL::class.java, UrlJsonAdapter())
                .add(Date::class.java, IzoRfc3339DateJsonAdapter())
                .build()
        if (moshi == null) {
            "Could not create Moshi! Should always be able to create moshi.".zerror()
        }
        moshi
    }

    /**
     * The same shared instance, for callers that name it MoshiProvider.Global or Global.
     */
    object Global {
        /**
         * Reads delegate to the lazy property each time, so this never builds a second instance.
         */
        val moshi: Moshi
            get() = MoshiProvider.moshi
    }
}

typealias Global = MoshiProvider.Global
