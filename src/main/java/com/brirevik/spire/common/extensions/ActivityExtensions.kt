/*
 * Records a result code on the activity and then finishes it.
 */
package com.brirevik.spire.common.extensions

import android.app.Activity

fun Activity.finishWithResult(resultCode: Int) {
  setResult(resultCode)
  finish()
}
