package com.brirevik.spire.common.utils

object CommonUtils {

}
