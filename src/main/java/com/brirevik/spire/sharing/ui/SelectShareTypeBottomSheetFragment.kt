package com.brirevik.spire.sharing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.share.ShareOption
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The export choices of the share screen (ShareActivity sets them before each show): one button per
 * ShareOption with its title; a tap publishes the option through selectedShareOption and closes the sheet.
 */
class SelectShareTypeBottomSheetFragment : BottomSheetDialogFragment() {

    private val mutableSelectedShareOption = MutableLiveData<ShareOption>()
    val selectedShareOption: LiveData<ShareOption> = mutableSelectedShareOption
    private var shareOptions: List<ShareOption> = emptyList()

    fun setShareOptions(options: List<ShareOption>) {
        shareOptions = options
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            shareOptions.forEachIndexed { index, option ->
                addView(Button(context).apply {
                    id = SHARE_TYPE_BUTTON_IDS[index]
                    setText(option.titleRes)
                    setOnClickListener {
                        mutableSelectedShareOption.value = option
                        dismiss()
                    }
                })
            }
        }

    companion object {
        /** View ids of the buttons in the order the options are set (share_type_0 ... share_type_3). */
        private val SHARE_TYPE_BUTTON_IDS = intArrayOf(com.brirevik.spire.R.id.share_type_0, com.brirevik.spire.R.id.share_type_1,
            com.brirevik.spire.R.id.share_type_2, com.brirevik.spire.R.id.share_type_3)
    }
}
