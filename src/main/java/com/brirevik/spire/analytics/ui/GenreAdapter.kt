/*
 * Shows genre names as checkboxes in a RecyclerView, keeps each item's isSelected flag in step
 * with its checkbox, and reports through LiveData whether any genre is selected. Selected names
 * are read back by filtering the same list the adapter was given.
 */
package com.brirevik.spire.analytics.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.analytics.data.GenreItem

class GenreAdapter(private val items: List<GenreItem>) : RecyclerView.Adapter<GenreViewHolder>() {
  /**
   * Has no value until the first checkbox change, so observers are not called before then.
   */
  private val selectionLiveData = MutableLiveData<Boolean>()

  fun getHasSelection(): LiveData<Boolean> = selectionLiveData

  /**
   * Names come back in list order, and the list is empty when nothing is selected.
   */
  fun getSelectedGenres(): List<String> {
    return items.filter { it.isSelected }.map { it.name }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.view_genre, parent, false)
    return GenreViewHolder(view)
  }

  override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
    val genreItem = items[position]
    // bind clears the holder's old listener before this one is attached, so restoring the stored
    // state does not toggle any item.
    holder.bind(genreItem)

    // Toggle the item's selection whenever the checkbox changes
    holder.genreCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
      val newSelectionState = !genreItem.isSelected
      genreItem.isSelected = newSelectionState
      holder.setChecked(genreItem.isSelected)
      // Recomputed over every item, so unchecking the last selected genre emits false.
      selectionLiveData.setValue(items.any { it.isSelected })
    }
  }

  override fun getItemCount(): Int {
    return items.size
  }
}
