/*
 * Consumer that unwraps a received optional icon and writes the result into LiveData that accepts
 * null.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.project.ui.trackicons.TrackIcon
import io.reactivex.functions.Consumer
import java.util.Optional

internal class TrackIconSetter(
    private val trackIconLiveData: MutableLiveData<TrackIcon?>
) : Consumer<Optional<TrackIcon>> {
    override fun accept(it: Optional<TrackIcon>?) {
        // A null argument stores null through the safe call; otherwise the optional is unwrapped
        // with getOrNull before being stored.
        trackIconLiveData.value = it?.getOrNull()
    }
}
