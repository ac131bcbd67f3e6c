/*
 * Empty defaults for all three ViewPager page-change callbacks, so subclasses override only the
 * ones they need.
 */
package com.brirevik.spire.common.ui

import androidx.viewpager.widget.ViewPager

abstract class SimpleOnPageChangeListener :
    ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
