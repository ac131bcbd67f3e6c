/*
 * A vertical, centred button whose icon and caption resource ids come from XML attributes. It uses
 * the theme's selectableItemBackground for touch feedback.
 */
package com.brirevik.spire.project.ui.input

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.getResourceIdOrThrow
import com.brirevik.spire.R

import com.brirevik.spire.ViewIds

class RecordInputButtonView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attributeSet)
{
    init {
        inflate(context, R.layout.view_record_input_button, this)
        if (attributeSet != null) {
            context.obtainStyledAttributes(attributeSet, R.styleable.RecordInputButtonView).apply {
                // getResourceIdOrThrow throws if the attribute at that styleable index is missing,
                // so inflating from XML needs both the icon and the text attribute.
                setIconResource(getResourceIdOrThrow(0))
                findViewById<TextView>(ViewIds.record_input_button_text).setText(getResourceIdOrThrow(1))
                // The TypedArray is recycled after both ids are read.
                recycle()
            }
        }

        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER

        val selectableItemBackground = TypedValue()
        // The true argument resolves references, so resourceId holds a drawable id for
        // setBackgroundResource.
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            selectableItemBackground,
            true
        );
        setBackgroundResource(selectableItemBackground.resourceId)
    }

    /**
     * This can be called after inflation to swap the icon set from XML.
     */
    fun setIconResource(iconResId: Int) {
        findViewById<ImageView>(ViewIds.record_input_button_icon).setImageResource(iconResId)
    }
}
