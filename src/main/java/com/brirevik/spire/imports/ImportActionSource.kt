/*
 * Identifies whether an import started from the import button or from an external link.
 */
package com.brirevik.spire.imports

enum class ImportActionSource {
    IMPORT_BUTTON,
    EXTERNAL_LINK
}
