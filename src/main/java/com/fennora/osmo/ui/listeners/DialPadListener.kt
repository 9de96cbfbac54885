/*
 * Wires the twelve dialpad key buttons under a root view to one press handler that types the key
 * into a digit field, may send it as DTMF, plays a tone and vibrates. Construction runs
 * setupButtons, which labels each button from parallel resource arrays and registers this object
 * as its pressed listener. A press reaches onPressed, which maps the view id to a key code and
 * calls keyPressed; a release stops the tone. The tone started on a press lasts until the next
 * release, so presses and releases must pair. When sendDtmf is set, the letter labels and the star
 * and pound digits are drawn in light grey.
 */
package com.fennora.osmo.ui.listeners

import android.graphics.Color
import android.media.ToneGenerator
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fennora.osmo.log.Log
import com.fennora.osmo.ui.OsmoService
import com.torrovo.osmo.R
import com.torrovo.osmo.phone.HapticFeedback
import com.torrovo.osmo.phone.ToneManager
import com.torrovo.osmo.widget.DialpadKeyButton
import com.torrovo.osmo.widget.DigitsEditText

class DialPadListener(private val rootView: View, private val toneManager: ToneManager, private val digits: DigitsEditText, private val haptic: HapticFeedback, private val activity: FragmentActivity?, private val sendDtmf: Boolean,
                       private val longClickListener: View.OnLongClickListener? = null): DialpadKeyButton.OnPressedListener {

    private val logTag = "DialPadListener"
    /**
     * Taken once from rootView at construction and reused for string lookups and tones.
     */
    private var context = rootView.context

    /**
     * Property initializers and init blocks run in declaration order, so context is already set
     * here; moving this block above the context property would make context!! in setupButtons
     * throw.
     */
    init{
        setupButtons()
    }

    /**
     * Starts a DTMF tone with no set duration for the twelve digit, star and pound key codes; any
     * other code, such as KEYCODE_DEL from backspace, plays nothing. The tone runs until stopTone
     * in the release branch of onPressed.
     */
    private fun playTone(keyCode: Int) {
        when (keyCode) {
            KeyEvent.KEYCODE_1 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_1)
            KeyEvent.KEYCODE_2 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_2)
            KeyEvent.KEYCODE_3 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_3)
            KeyEvent.KEYCODE_4 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_4)
            KeyEvent.KEYCODE_5 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_5)
            KeyEvent.KEYCODE_6 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_6)
            KeyEvent.KEYCODE_7 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_7)
            KeyEvent.KEYCODE_8 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_8)
            KeyEvent.KEYCODE_9 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_9)
            KeyEvent.KEYCODE_0 -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_0)
            KeyEvent.KEYCODE_POUND -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_P)
            KeyEvent.KEYCODE_STAR -> toneManager.playInfiniteTone(context, ToneGenerator.TONE_DTMF_S)
        }
    }

    private fun setupButtons(){
        // The three arrays are parallel: index i of each describes the same key, so for i = 10 the
        // star button gets the star number and star letters strings. Reordering one array without
        // the others mislabels the keys.
        val buttonLayoutIds = intArrayOf(R.id.zero, R.id.one, R.id.two, R.id.three,
            R.id.four, R.id.five, R.id.six, R.id.seven,
            R.id.eight, R.id.nine, R.id.star, R.id.pound)

        val numbers = intArrayOf(R.string.dialpad_0_number, R.string.dialpad_1_number, R.string.dialpad_2_number, R.string.dialpad_3_number,
            R.string.dialpad_4_number, R.string.dialpad_5_number, R.string.dialpad_6_number, R.string.dialpad_7_number,
            R.string.dialpad_8_number, R.string.dialpad_9_number, R.string.dialpad_star_number, R.string.dialpad_pound_number)

        val letters = intArrayOf(R.string.dialpad_0_letters, R.string.dialpad_1_letters, R.string.dialpad_2_letters, R.string.dialpad_3_letters,
            R.string.dialpad_4_letters, R.string.dialpad_5_letters, R.string.dialpad_6_letters, R.string.dialpad_7_letters,
            R.string.dialpad_8_letters, R.string.dialpad_9_letters, R.string.dialpad_star_letters, R.string.dialpad_pound_letters)

        for (i in numbers.indices){

            // The cast throws if a layout id is missing or is not a DialpadKeyButton.
            val button: DialpadKeyButton = rootView.findViewById<View>(buttonLayoutIds[i]) as DialpadKeyButton
            button.layoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT)
            button.setOnPressedListener(this)

            val numberTextView = button.findViewById<TextView>(R.id.dialpad_key_number)
            // Looked up as nullable because a key layout may lack a letters view; the number view
            // is required.
            val lettersTextView = button.findViewById<TextView?>(R.id.dialpad_key_letters)
            val descriptiveNumber = context!!.getString(numbers[i])
            numberTextView.text = descriptiveNumber
            // The content description matches the visible number, so accessibility services read
            // the key as labelled.
            button.contentDescription = descriptiveNumber

            if (lettersTextView != null) {
                lettersTextView.text = context.getString(letters[i])
                if(sendDtmf) {
                    lettersTextView.setTextColor(Color.LTGRAY)
                }
            }
            // In DTMF mode only the star and pound numbers are greyed; the digits keep their
            // colour.
            if(sendDtmf){
                when(numbers[i]){
                    R.string.dialpad_star_number -> numberTextView.setTextColor(Color.LTGRAY)
                    R.string.dialpad_pound_number -> numberTextView.setTextColor(Color.LTGRAY)
                }
            }
        }
        // Only the zero key gets the optional long-click listener.
        longClickListener?.let {
            val button0 = rootView.findViewById<View>(R.id.zero)
            button0.setOnLongClickListener(it)
        }
    }

    /**
     * Feeds the key to the digits field as a synthetic ACTION_DOWN, so the field's own key
     * handling inserts or deletes the character, then performs the side effects in order: DTMF,
     * tone, haptics, cursor.
     */
    fun keyPressed(keyCode: Int) {
        val event = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
        digits.onKeyDown(keyCode, event)

        // Read after onKeyDown, so the key just typed counts: pressing 5 on an empty field gives
        // "5" and passes the non-empty check below.
        val currDigits = digits.text.toString()
        // Only the character of the pressed key is sent. Keys without one, such as backspace,
        // send nothing.
        if (currDigits.isNotEmpty() && sendDtmf && event.number != 0.toChar()) {
            val stringToSend = event.number.toString()
            // Nothing is sent when OsmoService.sip is null.
            OsmoService.sip?.senddtmf(stringToSend)
        }
        playTone(keyCode)
        // Do haptic feedback. Handle cases when haptic feedback is turned off.
        val hapticEnabled = Settings.System.getInt(activity?.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0
        // The default of 1 treats an absent setting as enabled.
        if (hapticEnabled) haptic.vibrate()
        // Hide the cursor when it sits at the end of the digits.
        val len = digits.text?.length ?: 0
        if (len == digits.selectionStart && len == digits.selectionEnd) {
            // For "123" with the caret at 3, both selection ends equal the length and the cursor
            // hides; a caret at 1 leaves it visible.
            digits.isCursorVisible = false
        }
    }

    /**
     * Called by a button on press and on release. A press maps the view id to a key code, with
     * backspace becoming KEYCODE_DEL, which edits the digits but sends no DTMF and plays no tone.
     * An unknown id is only logged.
     */
    override fun onPressed(view: View, pressed: Boolean) {
        if (pressed) {
            when (view.id) {
                R.id.zero -> keyPressed(KeyEvent.KEYCODE_0)
                R.id.one -> keyPressed(KeyEvent.KEYCODE_1)
                R.id.two -> keyPressed(KeyEvent.KEYCODE_2)
                R.id.three -> keyPressed(KeyEvent.KEYCODE_3)
                R.id.four -> keyPressed(KeyEvent.KEYCODE_4)
                R.id.five -> keyPressed(KeyEvent.KEYCODE_5)
                R.id.six -> keyPressed(KeyEvent.KEYCODE_6)
                R.id.seven -> keyPressed(KeyEvent.KEYCODE_7)
                R.id.eight -> keyPressed(KeyEvent.KEYCODE_8)
                R.id.nine -> keyPressed(KeyEvent.KEYCODE_9)
                R.id.star -> keyPressed(KeyEvent.KEYCODE_STAR)
                R.id.pound -> keyPressed(KeyEvent.KEYCODE_POUND)
                R.id.backspace -> keyPressed(KeyEvent.KEYCODE_DEL)
                else -> Log.e(logTag, "WTF. Pressed $view")
            }
        } else {
            // Any release stops whatever tone is playing, whichever key started it.
            toneManager.stopTone()
        }
    }
}
