/*
 * Lets a view holder supply the buttons shown when its row is swiped.
 */
package com.brirevik.spire.common.ui.state

interface SwipeButtonsProvider {
    fun getButtons(): List<SwipeButton>
}
