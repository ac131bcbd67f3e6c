/*
 * Maps a track's icon type to an optional icon. It returns null, not an empty optional, when the
 * type is null or fromMetadata gives null.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.project.ui.trackicons.TrackIcon
import com.brirevik.spire.project.model.TrackModel
import java.util.Optional

internal object TrackIconMapper : (TrackModel) -> Optional<TrackIcon>? {
    override fun invoke(it: TrackModel): Optional<TrackIcon>? =
        it.trackIconType?.let { type -> TrackIcon.fromMetadata(type) }?.let { icon -> Optional.of(icon) }
}
