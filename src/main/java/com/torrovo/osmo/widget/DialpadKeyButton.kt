package com.torrovo.osmo.widget

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout

/**
 * Custom class for a button on the dial pad.
 *
 * Unlike a regular button, this button is sophisticated in the way it deals with accessibility events.
 */
class DialpadKeyButton : LinearLayout {

    interface OnPressedListener {
        fun onPressed(view: View, pressed: Boolean)
    }

    private var pressedListener: OnPressedListener? = null

    /**
     * Used to handle the special case for accessibility events.
     */
    private lateinit var accessibilityManager: AccessibilityManager

    /**
     * Hit box of the button's contents, used to decide whether a hover exit counts as a press.
     */
    private val hitRect = Rect()

    /**
     * The manager must be set here because onHoverEvent reads it without a check.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAccessibilityManager(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAccessibilityManager(context)
    }

    private fun initAccessibilityManager(context: Context) {
        accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    }

    /**
     * While touch exploration is enabled, clickable is cleared on hover enter and set back to true
     * on hover exit, so that this object gets future touch events. A hover exit inside the hit box
     * simulates a press.
     */
    override fun onHoverEvent(event: MotionEvent): Boolean {
        if (accessibilityManager.isEnabled) {
            if (accessibilityManager.isTouchExplorationEnabled) {
                when (event.actionMasked) {
                    MotionEvent.ACTION_HOVER_ENTER -> {
                        isClickable = false
                    }
                    MotionEvent.ACTION_HOVER_EXIT -> {
                        // Hover coordinates are view-local, so they compare directly with the
                        // padding-inset hit box.
                        if (hitRect.contains(event.x.toInt(), event.y.toInt())) {
                            simulatePress()
                        }
                        isClickable = true
                    }
                    else -> {
                    }
                }
            }
        }
        return super.onHoverEvent(event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Indexed assignment calls Rect.set(left, top, right, bottom). For example, 100x80 with 10
        // px padding on every side gives (10, 10, 90, 70).
        hitRect[paddingLeft, paddingTop, w - paddingRight] = h - paddingBottom
    }

    /**
     * Processes accessibility actions for certain views that do not perform any user action by default.
     * Specifically, in regards to dialpad buttons, we want to process click actions.
     */
    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        // 16 is AccessibilityNodeInfo.ACTION_CLICK. Returning true here means the base class never
        // handles the click itself.
        if (action == 16) {
            simulatePress()
            return true
        }
        return super.performAccessibilityAction(action, arguments)
    }

    override fun performClick(): Boolean {
        // A press is announced before the normal click handling and its listener run.
        simulatePress()
        return super.performClick()
    }

    /**
     * Simulates pressing down on the button.  This is used upon hover exit if it is deemed that the
     * hover event occurred inside the bounds of the button and for accessible click events.
     */
    private fun simulatePress() {
        // Skipping an already pressed view keeps a real press from being switched off here.
        if (isPressed) return
        // Pressed goes true and then false, so the listener sees both changes around the clicked
        // event.
        isPressed = true
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
        isPressed = false
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Every pressed change, real or simulated, reaches the listener after the view state
        // updates.
        pressedListener?.onPressed(this, pressed)
    }

    fun setOnPressedListener(onPressedListener: OnPressedListener) {
        pressedListener = onPressedListener
    }
}
