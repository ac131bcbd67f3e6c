/*
 * Shows the genre grid and enables the done button only while a genre is checked. On done it
 * passes the selected names to the ViewModel, then opens ProjectActivity and finishes. The
 * adapter's selection LiveData drives the button's enabled state. Back presses go to the
 * ViewModel, and the activity also finishes when the ViewModel reports that the project was
 * unloaded.
 */
package com.brirevik.spire.analytics.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.analytics.data.GenreItem
import com.brirevik.spire.app.di.presenters.GenreSelectionViewModel
import com.brirevik.spire.project.ui.ProjectActivity
import timber.log.Timber

class GenreSelectionActivity : BaseViewModelActivity<GenreSelectionViewModel>() {
  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, GenreSelectionActivity::class.java))
    }
  }

  override val viewModelClassToken: Class<GenreSelectionViewModel>
    get() = GenreSelectionViewModel::class.java

  private var adapter: GenreAdapter? = null

  /**
   * Does not call super, so the activity closes on back only if the ViewModel makes it.
   */
  override fun onBackPressed() {
    viewModel.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    Timber.d("GenreSelectionActivity onCreate")
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_genre_select)
    // Runs before the button is wired so that adapter is already set when the click listener reads
    // it.
    initGenreList()

    // The done button hands the selected genres to the ViewModel and returns to the project.
    val designDoneButton: Button = findViewById(ViewIds.activity_genre_done)
    // Starts disabled because the selection LiveData emits nothing until a checkbox changes.
    designDoneButton.isEnabled = false
    designDoneButton.setOnClickListener { view ->
      (adapter?.getSelectedGenres() ?: run {
        zerror("Unexpected null adapter.")
        ProjectActivity.start(view.context)
        finish()
        return@setOnClickListener
      }).let { selectedGenres ->
        viewModel.onDesignDoneButtonClicked(selectedGenres)
      }
      ProjectActivity.start(view.context)
      finish()
    }

    // Handle any project unloaded events by finishing the activity.
    viewModel.projectUnloadedLiveData.observe(this, Observer {
      Timber.d("Unloaded project. Finishing")
      // Skips finish when the activity is already closing, for example after the done button.
      if (!isFinishing) {
        finish()
      }
    })
  }

  private fun initGenreList() {
    val genreArray = resources.getStringArray(R.array.genre_selection_names)
    val genres = mutableListOf<GenreItem>()

    for (genre in genreArray) {
      val genreItem = GenreItem(genre, false)
      genres.add(genreItem)
    }

    GenreAdapter(genres).let { adapter ->
      this.adapter = adapter
      // Bind gridlayout with 3 columns
      val layoutManager = GridLayoutManager(this, 3)
      val recyclerView: RecyclerView = findViewById(ViewIds.activity_genre_list)
      recyclerView.layoutManager = layoutManager
      recyclerView.adapter = adapter

      // Bind to the selection livedata in the adapter and update the done button state accordingly.
      adapter.getHasSelection().observe(this, Observer { isSelected ->
        val designDoneButton: Button = findViewById(ViewIds.activity_genre_done)
        designDoneButton.isEnabled = isSelected
      })
    }
  }
}
