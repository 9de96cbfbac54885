/*
 * An edit text that keeps the soft keyboard from showing. Suggestions are off, and focus does not
 * open the keyboard. After the default handling of any focus change or touch, an active input
 * method is hidden. clear deletes either the selected range or, with no selection, everything
 * before the cursor.
 */
package com.torrovo.osmo.widget

import android.content.Context
import android.graphics.Rect
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText

class DigitsEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    init {
        // The OR keeps whatever input type the XML attributes set and only adds the no-suggestions
        // flag.
        this.inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        this.showSoftInputOnFocus = false
    }

    fun clear() {
        val windDoor = this.selectionStart
        val windKey = this.selectionEnd
        val stringBuilder = StringBuilder()
        // Example: text 12345 with the cursor at 2 and no selection becomes 345; a selection from
        // 1 to 3 instead leaves 145.
        if (windDoor == windKey) {
            stringBuilder.append(this.text?.subSequence(selectionStart, text?.length!!)?.toString())
        } else {
            stringBuilder.append(this.text?.subSequence(0, selectionStart)?.toString())
            stringBuilder.append(this.text?.subSequence(selectionEnd, text?.length!!)?.toString())
        }
        this.setText(stringBuilder.toString())
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        val inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager?.isActive(this) == true) {
            inputMethodManager.hideSoftInputFromWindow(this.applicationWindowToken, 0)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The default handling runs first so the touch still acts on the text; the keyboard is
        // hidden afterwards.
        val result = super.onTouchEvent(event)
        val inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager?.isActive(this) == true) {
            inputMethodManager.hideSoftInputFromWindow(this.applicationWindowToken, 0)
        }
        return result
    }

}
