/*
 * Declares a share step handler built from paired local and remote sources: engine controls,
 * engine state presenters and project controls. It also receives a connection status, a project
 * load manager and the step listener it reports to. Apart from these constructor properties, the
 * class body declares no members of its own.
 */
package com.brirevik.spire.q.share.zip

import com.brirevik.spire.playback.EditorStatePresenter
import com.brirevik.spire.playback.MultitrackPresenter
import com.brirevik.spire.playback.RemoteAudioEngineControl
import com.brirevik.spire.playback.SpireWireEngineAdapter
import com.brirevik.spire.project.manager.ProjectControl
import com.brirevik.spire.project.manager.ProjectLoadManager
import com.brirevik.spire.remote.ConnectionStatus

class AudioEngineStepHandler(
    private val stepListener: StepListener,
    private val localAudioEngineControl: SpireWireEngineAdapter,
    private val remoteAudioEngineControl: RemoteAudioEngineControl,
    private val localAudioEngineState: MultitrackPresenter,
    private val remoteAudioEngineState: EditorStatePresenter,
    private val localProjectControl: ProjectControl,
    private val remoteProjectControl: ProjectControl,
    private val spireRemoteConnectionModel: ConnectionStatus,
    private val projectLoadManager: ProjectLoadManager
) : StepHandler
