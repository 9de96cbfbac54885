/*
 * Holds static UI helpers: hiding the soft keyboard, bolding search matches, showing an error
 * dialog over the app's active activity, and picking a translation from a locale-keyed map. Search
 * highlighting escapes regex metacharacters so the term is matched literally and
 * case-insensitively, then adds one bold black span per match.
 */
package com.torrovo.osmo.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.fennora.osmo.OsmoApplication
import com.torrovo.osmo.R
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

object UiUtil {

    /**
     * Matches the regex metacharacters: braces, parentheses, square brackets, dot, plus, star,
     * question mark, caret, dollar, backslash and pipe.
     */
    private val specialCharsPattern = Pattern.compile("[{}()\\[\\].+*?^\$\\\\|]")

    @JvmStatic
    fun hideKeyboardFrom(context: Context?, view: View?) {
        if (context == null || view == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun highlightSearchText(fullText: String?, searchText: String): SpannableStringBuilder {
        // Null text gives an empty builder, and an empty term gives the text with no spans.
        if (fullText == null) return SpannableStringBuilder()
        if (searchText.isEmpty()) return SpannableStringBuilder(fullText)
        val spannableStringBuilder = SpannableStringBuilder(fullText)
        // For example, the term "a.b" becomes "a\.b", so "A.B" matches but "axb" does not.
        val searchPattern = Pattern.compile(escapeRegex(searchText), Pattern.CASE_INSENSITIVE)
        val m = searchPattern.matcher(fullText.toString())
        // Matches do not overlap, because each find resumes after the previous match ends.
        while (m.find()) {
            val startIndex = m.start()
            val endIndex = m.end()
            applyHighlightSpan(spannableStringBuilder, startIndex, endIndex)
        }
        return spannableStringBuilder
    }

    @JvmStatic
    fun showErrorDialog(context: Context?, @StringRes stringId: Int, cancelable: Boolean) {
        if (context != null) {
            val appContext = context.applicationContext
            // Shows nothing unless the application is an OsmoApplication whose active activity is
            // not destroyed.
            if (appContext != null && appContext is OsmoApplication) {
                val activity: Activity = appContext.activeActivity
                if (!activity.isDestroyed) AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setMessage(stringId)
                    .setPositiveButton(R.string.OK, null)
                    .setCancelable(cancelable)
                    .show()
            }
        }
    }

    private fun applyHighlightSpan(stringBuilder: SpannableStringBuilder, startIndex: Int, endIndex: Int) {
        // A single empty state set matches every state, so the text is black in all view states.
        val foreClr = ColorStateList(arrayOf(IntArray(0)),
            intArrayOf(Color.BLACK))
        // Bold, default text size, black text
        val highlightSpan = TextAppearanceSpan(null, Typeface.BOLD, -1, foreClr, null)
        stringBuilder.setSpan(highlightSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun escapeRegex(str: String): String {
        val matcher = specialCharsPattern.matcher(str)
        // "$0" stands for the whole match, so each metacharacter gets a leading backslash: "1+1"
        // becomes "1\+1".
        return matcher.replaceAll("\\\\$0")
    }
    
    /**
     * Tries the full language tag in lowercase first (Locale en-US gives key "en-us"), then the
     * language code ("en"), then "Default". A missing key or an empty value falls through to the
     * next step, and the result is empty if all three fail.
     */
    fun extractTranslationForLocale(localeMap: HashMap<String, String>, deviceLocale: Locale): String {
        //try map with specific language tag ie. eng-us etc.
        var translation = localeMap[deviceLocale.toLanguageTag().lowercase()] ?: ""
        //try map with lang code tag.
        if(translation.isEmpty()) {
            translation = localeMap[deviceLocale.language] ?: ""
        }
        //try default.
        if(translation.isEmpty()){
            translation = localeMap["Default"] ?: ""
        }
        return translation
    }
}
