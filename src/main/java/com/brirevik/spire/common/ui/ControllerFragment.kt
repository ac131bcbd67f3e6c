/*
 * Makes the view model's state available as controller once super.onCreate has returned.
 */
package com.brirevik.spire.common.ui

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.brirevik.spire.h.provider.State
import com.brirevik.spire.h.provider.Stateful

abstract class ControllerFragment<V, C> : BaseViewModelActivity<V>() where V : ViewModel, V : Stateful<C>, C : State {
    protected lateinit var controller: C

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // controller must not be read before this line has run.
        controller = viewModel.state
    }
}
