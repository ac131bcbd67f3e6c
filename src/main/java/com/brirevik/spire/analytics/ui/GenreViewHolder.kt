package com.brirevik.spire.analytics.ui

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.analytics.data.GenreItem

class GenreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val genreCheckbox: CheckBox = itemView.findViewById(R.id.view_genre_checkbox)

  fun bind(genreItem: GenreItem) {
    genreCheckbox.text = genreItem.name
    // Reapplies the item's stored selection each time a recycled holder is bound. The earlier
    // item's listener is dropped first, so the change does not toggle that item.
    genreCheckbox.setOnCheckedChangeListener(null)
    genreCheckbox.isChecked = genreItem.isSelected
  }

  fun setChecked(isChecked: Boolean) {
    genreCheckbox.isChecked = isChecked
  }
}
