/*
 * Binds each ProjectListItem to a row inflated from item_project_list. It takes the name from the
 * item and the modification time, track count and duration from its simple project model. The list
 * is swapped as a whole by setProjectList. Taps are passed back through the two callbacks.
 */
package com.brirevik.spire.project.ui

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.projects.factory.ProjectList
import com.brirevik.spire.projects.factory.ProjectList.ProjectListItem

/**
 * The rows of the project list: name, modification time, tracks and length; a tap on the row opens
 * the project, its options button offers the rest.
 */
class ProjectListAdapter(
    private val onOpen: (ProjectListItem) -> Unit,
    private val onOptions: (ProjectListItem) -> Unit
) : RecyclerView.Adapter<ProjectListAdapter.ProjectViewHolder>() {

    private var items: List<ProjectListItem> = emptyList()

    fun setProjectList(projectList: ProjectList) {
        items = projectList.items
        // Every row is rebound; no diff is computed between the old and new list.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProjectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_project_list, parent, false))

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) = holder.bind(items[position])

    inner class ProjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.project_item_name)
        private val details: TextView = view.findViewById(R.id.project_item_details)
        private val options: View = view.findViewById(R.id.project_item_options)

        fun bind(item: ProjectListItem) {
            val summary = item.projectListItemModel.simpleProjectModel
            name.text = item.name
            // For example, a project modified two hours ago with 3 tracks and 125 seconds gets "2
            // hours ago", 3 and "02:05" in project_list_details.
            details.text = itemView.context.getString(R.string.project_list_details,
                DateUtils.getRelativeTimeSpanString(summary.modified.time),
                summary.trackCount,
                DateUtils.formatElapsedTime(summary.durationSeconds.toLong()))
            // Listeners are reset on every bind, so a recycled holder always reports its current
            // item.
            itemView.setOnClickListener { onOpen(item) }
            options.setOnClickListener { onOptions(item) }
        }
    }
}
