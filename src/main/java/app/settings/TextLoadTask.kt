/*
 * Loads a settings text (licenses, privacy policy or terms of use) for the owning fragment and
 * shows it as HTML, with kind choosing the fragment type that reference holds and the source to
 * read. onPreExecute shows the fragment's progress bar, doInBackground reads the text into a
 * String, and onPostExecute renders it with Html.fromHtml and hides the bar. Each step rereads
 * reference and stops when it yields null. Read errors are logged through STWLoggerHelper rather
 * than thrown.
 */
package app.settings

import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.View
import app.task.BaseAsyncTask
import app.util.FileUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * kind 0 expects a LicensesListFragment owner, 1 a PrivacyPolicyFragment and any other value a
 * TermsOfUseFragment; the 0 is passed through to BaseAsyncTask.
 */
class TextLoadTask(owner: Any?, val kind: Int) : BaseAsyncTask(owner, 0) {

    override fun doInBackground(vararg params: Any?): Any? {
        when (kind) {
            0 -> {
                if (reference.get() == null) return null
                val fragment = reference.get() as LicensesListFragment
                // Starts as an empty string, so a read failure still returns "" or the lines read
                // so far rather than null.
                var str = ""
                var bufferedReader: BufferedReader? = null
                try {
                    bufferedReader = BufferedReader(InputStreamReader(fragment.activity!!.assets.open("Licenses.txt")))
                    // readLine strips line terminators and lines are joined with no separator, so
                    // the last word of one line runs into the first word of the next unless the
                    // file's own spacing or markup separates them.
                    var str2 = bufferedReader.readLine()
                    while (str2 != null) {
                        str = str + str2
                        str2 = bufferedReader.readLine()
                    }
                } catch (e: IOException) {
                    STWLoggerHelper.LOGGER.e(
                        Pair.create("LicensesListFragment", "getHTMLTextFromFile"),
                        "SETTINGS|SETTINGS_USER",
                        " Reading file : Error : " + e.message
                    )
                } finally {
                    // Closed in finally so the asset stream is released on both the success and
                    // the error path; a close failure is only logged and leaves the result
                    // unchanged.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close()
                        } catch (e: IOException) {
                            STWLoggerHelper.LOGGER.e(
                                Pair.create("LicensesListFragment", "getHTMLTextFromFile"),
                                "SETTINGS|SETTINGS_USER",
                                " Close Reader : Error : " + e.message
                            )
                        }
                    }
                }
                return str
            }
            1 -> {
                val v2 = reference.get() as PrivacyPolicyFragment?
                var str: String? = null
                // With no fragment or no context str stays null and null is returned, which
                // onPostExecute then ignores.
                if (v2 != null && v2.getContext() != null) {
                    val uri = v2.uri
                    // A URI set on the fragment takes priority over the bundled asset, and its
                    // text is returned directly when the stream opens.
                    if (uri != null) {
                        try {
                            val privacyPolicyInputStream =
                                v2.requireContext().getContentResolver()
                                    .openInputStream(uri)
                            // openInputStream can return null, and opening or reading can throw
                            // IOException (FileNotFoundException included); both cases fall
                            // through to the asset below.
                            if (privacyPolicyInputStream != null) {
                                return FileUtil.readStreamWithBuffer(privacyPolicyInputStream)
                            }
                        } catch (e: IOException) {
                            STWLoggerHelper.LOGGER.e(
                                Pair.create(
                                    "PrivacyPolicyFragment",
                                    "getPrivacyPolicyContent"
                                ),
                                e,
                                "SETTINGS|SETTINGS_USER",
                                "Reading privacy policy file error!"
                            )
                        }

                    }
                    // Fallback to the bundled asset; if this read fails too, str stays null.
                    try {
                        // Get the text file
                        val privacyPolicyInputStream =
                            v2.requireContext().getAssets().open("PrivacyPolicy.txt")
                        str = FileUtil.readStreamWithBuffer(privacyPolicyInputStream)
                    } catch (e: IOException) {
                        STWLoggerHelper.LOGGER.e(
                            Pair.create(
                                "PrivacyPolicyFragment",
                                "getPrivacyPolicyContent"
                            ),
                            e,
                            "SETTINGS|SETTINGS_USER",
                            "Reading privacy policy file error!"
                        )
                    }

                }
                return str

            }


            else -> {
                // Same two-step lookup as kind 1: the fragment's dataUri first, the TermsOfUse.txt
                // asset second.
                val v3 = reference.get() as TermsOfUseFragment?
                var str: String? = null
                if (v3 != null && v3.getContext() != null) {
                    val uri = v3.dataUri
                    if (uri != null) {
                        try {
                            val termOfUseInputStream =
                                v3.requireContext().getContentResolver()
                                    .openInputStream(uri)
                            if (termOfUseInputStream != null) {
                                return FileUtil.readStreamWithBuffer(termOfUseInputStream)
                            }
                        } catch (e: IOException) {
                            STWLoggerHelper.LOGGER.e(
                                Pair.create(
                                    "TermsOfUseFragment",
                                    "getTermOfUseContent"
                                ),
                                e,
                                "SETTINGS|SETTINGS_USER",
                                "Reading term of use file error!"
                            )
                        }

                    }
                    try {
                        // Get the text file
                        val termOfUseInputStream =
                            v3.requireContext().getAssets().open("TermsOfUse.txt")
                        // Reached only when dataUri is null or gave no readable stream.
                        str =
                            FileUtil.readStreamWithBuffer(termOfUseInputStream)
                    } catch (e: IOException) {
                        STWLoggerHelper.LOGGER.e(
                            Pair.create("TermsOfUseFragment", "getTermOfUseContent"),
                            e,
                            "SETTINGS|SETTINGS_USER",
                            "Reading term of use file error!"
                        )
                    }

                }
                return str
            }
        }

    }

    override fun onPostExecute(result: Any?) {

        when (kind) {
            0 -> {
                // Unlike the other kinds there is no null check on text; the licenses read returns
                // null only when the fragment was already gone at that point.
                val text = result as String?
                if (reference.get() != null) {
                    val spanned = Html.fromHtml(text)
                    (reference.get() as LicensesListFragment).textViewLicense.setText(spanned)
                    (reference.get() as LicensesListFragment).progressBar.setVisibility(View.GONE)
                }
            }
            1 -> {
                val text = result as String?
                if (text != null) {
                    if (reference.get() != null) {
                        // LinkMovementMethod lets links in the rendered HTML respond to taps; the
                        // loading bar is hidden only after the text is in place.
                        val spanned = Html.fromHtml(text)
                        (reference.get() as PrivacyPolicyFragment?)?.policyTextView?.setMovementMethod(LinkMovementMethod.getInstance())
                        (reference.get() as PrivacyPolicyFragment?)?.policyTextView?.setText(spanned)
                        (reference.get() as PrivacyPolicyFragment?)?.loadingBar?.setVisibility(View.GONE)
                    }
                }

            }
            else -> {
                // Mirrors kind 1 for the terms fragment, rendering into titleView.
                val text = result as String?
                if (text != null) {
                    if (reference.get() != null) {
                        val spanned = Html.fromHtml(text)
                        (reference.get() as TermsOfUseFragment?)?.titleView?.setMovementMethod(LinkMovementMethod.getInstance())
                        (reference.get() as TermsOfUseFragment?)?.titleView?.setText(spanned)
                        (reference.get() as TermsOfUseFragment?)?.progressBar?.setVisibility(View.GONE)
                    }
                }
            }
        }
    }

    override fun onPreExecute() {
        // Shows the bar that onPostExecute later hides; for kinds other than 0 the bar is nullable
        // and the ?. call skips it when null.
        when (kind) {
            0 -> {
                if (reference.get() != null) {
                    (reference.get() as LicensesListFragment).progressBar.setVisibility(View.VISIBLE)
                }
            }
            1 -> {
                val v2 = reference.get() as PrivacyPolicyFragment? ?: return
                v2.loadingBar?.setVisibility(View.VISIBLE)
            }
            else -> {
                val v3 = reference.get() as TermsOfUseFragment? ?: return
                v3.progressBar?.setVisibility(View.VISIBLE)
            }
        }
    }
}
