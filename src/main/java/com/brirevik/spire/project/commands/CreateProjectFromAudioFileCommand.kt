package com.brirevik.spire.project.commands

import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.remote.SourceType
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json

/**
 * Creates a project on the device, either from an audio file sent beforehand (its file name and
 * source type) or from a template project (its id and the metadata the copy gets). The reply
 * carries the new project's guid.
 */
@SpireCommandName(commandName = "/project/createFromAudioFile")
class CreateProjectFromAudioFileCommand(
    @Json(name = "filename") val filename: String?,
    @Json(name = "template_id") val templateId: String?,
    @Json(name = "metadata") val metadata: ProjectMetadata?,
    @Json(name = "template_type") val templateTypeValue: String?
) : RemoteCommand<ProjectGuidResponse>() {

    constructor(filename: String, templateType: SourceType) : this(filename, null, null, templateType.value)

    constructor(templateId: String, metadata: ProjectMetadata, templateType: SourceType?) :
            this(null, templateId, metadata, templateType?.value)
}
