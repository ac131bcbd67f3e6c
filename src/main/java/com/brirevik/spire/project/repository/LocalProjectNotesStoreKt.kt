/*
 * Reports true only when findNotesFile locates the named file in the content directory.
 */
package com.brirevik.spire.project.repository

fun LocalProjectNotesStore.doProjectNotesExist(fileName: String): Boolean {
    return this.findNotesFile(fileName)?.exists() == true
}
