/*
 * Recognises project-import links that arrive as intent data, on the clipboard or in a JSON
 * payload, and turns them into ProjectDownloadUriData. isTransferPlusImportUri is the gate that
 * clipboard reading and parseImportUri both rely on: the URI must be hierarchical, have a
 * non-blank t query parameter, use the https or intent scheme, and name one of two hosts. The
 * value of t is parsed as its own Uri and becomes downloadUri, and the optional a and title values
 * fill the analytics and collection title. The JSON path reads the same keys but first requires
 * the +clicked_branch_link flag. The clipboard manager is fetched once at construction and shared
 * by the clipboard methods.
 */
package com.brirevik.spire.context.di

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brirevik.spire.common.utils.zerror
import org.json.JSONObject
import timber.log.Timber
import javax.inject.Inject

class ProjectImportLinkHandler @Inject constructor(context: Context) {

    private val clipboardManager: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * The checks run in order, and the first failure returns false. For example, an https URI with
     * a known host but an empty t fails at the blank check, before the scheme and host are looked
     * at.
     */
    fun isTransferPlusImportUri(uri: Uri): Boolean =
        if (!uri.isHierarchical) {
            false
        } else {
            // Has target param
            val target = try {
                // Any exception here is logged and treated as a missing target, so the method
                // returns false instead of throwing.
                uri.getQueryParameter("t")
            } catch (t: Throwable) {
                Timber.e("Error parsing transfer plus import uri query param: $t")
                null
            }

            if (target.isNullOrBlank()) {
                false
            } else {
                hasHttpsOrIntentScheme(uri) && hasKnownHost(uri)
            }
        }

    fun hasTargetParam(jsonObject: JSONObject): Boolean =
        jsonObject.has("t")

    private fun hasHttpsOrIntentScheme(uri: Uri): Boolean {
        val scheme = uri.scheme ?: return false
        return scheme == "https" || scheme == "intent"
    }

    /**
     * This accepts intent just as hasHttpsOrIntentScheme does, so an intent-scheme URI can pass
     * either check.
     */
    private fun hasSpireScheme(uri: Uri): Boolean {
        val scheme = uri.scheme ?: return false
        return scheme == "spire" || scheme == "intent"
    }

    private fun hasKnownHost(uri: Uri): Boolean {
        val host = uri.host ?: return false
        return host == "links.vendor.example" || host == "share.vendor.example"
    }

    private fun hasLinkClickId(uri: Uri): Boolean {
        return uri.getQueryParameter("link_click_id") != null
    }

    /**
     * This needs both the scheme and a link_click_id parameter; any value of that parameter
     * counts, even an empty one.
     */
    private fun isBranchSpireLink(uri: Uri): Boolean {
        return hasSpireScheme(uri) && hasLinkClickId(uri)
    }

    /**
     * Null intent data gives false, because null == true is false.
     */
    fun isImportIntent(intent: Intent): Boolean {
        return intent.data?.let { isTransferPlusImportUri(it) } == true
    }

    fun isBranchSpireIntent(intent: Intent): Boolean {
        return intent.data?.let { isBranchSpireLink(it) } == true
    }

    fun isBranchLinkClicked(jsonData: JSONObject): Boolean {
        // org.json getBoolean throws JSONException when the key is missing or is not a boolean.
        return jsonData.getBoolean("+clicked_branch_link")
    }

    /**
     * This returns null both when the clipboard holds no import URI and when parseImportUri
     * rejects the URI it found.
     */
    fun getUriFromClipboard(): ProjectDownloadUriData? =
        readUriFromClipboard()?.let { uri ->
            parseImportUri(uri)
        }

    /**
     * The clipboard is cleared only when the primary clip holds a recognised import URI, and other
     * content is left alone.
     */
    fun clearClipboardIfImportUri() {
        readUriFromClipboard()?.let {
            clipboardManager.clearPrimaryClip()
        }
    }

    private fun readUriFromClipboard(): Uri? {
        val clip = clipboardManager.primaryClip
        val item = clip?.run {
            this.getItemAt(0)
        }

        if (item == null) {
            Timber.d("Did not find anything in the clipboard")
            return null
        }

        // A URI item is checked first; if it is not an import URI, the code falls through to the
        // item's text.
        if (item.uri != null && isTransferPlusImportUri(item.uri)) {
            Timber.d("Found Transfer+ URI in clipboard - " + item.uri)
            return item.uri
        }

        if (item.text == null) {
            Timber.d("Did not find any text in the clipboard")
            return null
        }

        // See if this is a Transfer+ URI in text form
        val parsedUri = Uri.parse(item.text.toString())

        return if (isTransferPlusImportUri(parsedUri)) {
            Timber.d("Found Transfer+ URI in clipboard text - $parsedUri")
            parsedUri
        } else {
            Timber.d("Did not find a Transfer+ URI in the clipboard")
            null
        }
    }

    fun parseBranchLinkData(jsonObject: JSONObject): ProjectDownloadUriData? =
        if (isBranchLinkClicked(jsonObject)) {
            // org.json getString throws if t is absent. A blank value yields a null downloadUri,
            // which is handled below.
            val downloadUri: Uri? = jsonObject.getString("t")?.let {
                if (it.isNotBlank()) {
                    Uri.parse(it)
                } else null
            }

            downloadUri?.run {
                Timber.d("Download URI from Branch JSON - $downloadUri")

                // The has() checks keep a missing a or title from throwing and leave that field
                // null.
                val analytics: String? = if (jsonObject.has("a")) jsonObject.getString("a") else null
                val collectionTitle: String? = if (jsonObject.has("title")) jsonObject.getString("title") else null

                ProjectDownloadUriData(downloadUri, analytics, collectionTitle)
            } ?: run {
                Timber.w("Did not find target query parameter")
                null
            }
        } else {
            zerror("App was not launched from a Branch link")
            null
        }

    /**
     * The hierarchical check is repeated inside isTransferPlusImportUri; here it gives its own
     * error message.
     */
    fun parseImportUri(uri: Uri): ProjectDownloadUriData? =
        if (!uri.isHierarchical) {
            zerror("URI was non-hierarchical")
            null
        } else if (!isTransferPlusImportUri(uri)) {
            zerror("URI was not a Transfer+ import URI")
            null
        } else {
            Timber.d("Handling Transfer+ import uri: " + uri)

            // getQueryParameter decodes the value, so a percent-encoded nested link parses as a
            // usable Uri.
            val downloadUri: Uri? = uri.getQueryParameter("t")?.let {
                if (it.isNotBlank()) {
                    Uri.parse(it)
                } else null
            }

            downloadUri?.run {
                val analytics: String? = uri.getQueryParameter("a")
                val collectionTitle: String? = uri.getQueryParameter("title")

                ProjectDownloadUriData(downloadUri, analytics, collectionTitle)
            } ?: run {
                Timber.w("Did not find target query parameter")
                null
            }
        }
}
