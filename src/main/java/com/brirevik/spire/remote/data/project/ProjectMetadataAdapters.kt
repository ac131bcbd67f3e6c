/*
 * Builds one Moshi adapter for lists of BasicProjectMetadata from the shared Global Moshi instance
 * when the object is first used, and returns that same adapter to every caller instead of looking
 * it up again.
 */
package com.brirevik.spire.remote.data.project

import com.brirevik.spire.json.Global
import com.brirevik.spire.project.data.metadata.BasicProjectMetadata
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

object ProjectMetadataAdapters {

    private val PROJECT_METADATA_LIST_TYPE: ParameterizedType =
        Types.newParameterizedType(
            MutableList::class.java,
            BasicProjectMetadata::class.java
        )

    private val projectMetadataListAdapter: JsonAdapter<List<BasicProjectMetadata>> =
        Global.moshi.adapter(PROJECT_METADATA_LIST_TYPE)

    fun getProjectMetadataListAdapter(): JsonAdapter<List<BasicProjectMetadata>> {
        return projectMetadataListAdapter
    }

}
