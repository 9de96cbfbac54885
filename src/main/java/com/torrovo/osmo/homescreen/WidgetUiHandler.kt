/*
 * Turns a WidgetStatus into RemoteViews for one widget instance. widgetRemoteViewsDynamicLayout
 * picks a layout from the widget's minimum size and feature count, and returns how many grid cells
 * the widget spans. updateWidgetStateStatuses fills in icons, texts and visibilities and binds
 * every tap target to an intent from WidgetIntents. updateWidgetMaxItemsVisibility hides features
 * beyond a cap. RemoteViews applies actions in call order, and a later visibility setting for a
 * view overrides an earlier one, so the cap holds only if it is applied after the status update.
 */
package com.torrovo.osmo.homescreen

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.fennora.osmo.log.Log
import com.torrovo.osmo.R

object WidgetUiHandler {

    /**
     * Converts a size into grid cells in steps of 70, offset by 30. It returns 1 for null or any
     * size up to 110, otherwise n where 70n - 30 < size <= 70(n + 1) - 30. For 250 the loop stops
     * at count 4, because 250 < 250 fails, giving 3; for 111 it gives 2.
     */
    private fun cellsForSize(size: Int?): Int {
        if (size == null) return 1
        var count = 2
        while ((70 * count) - 30 < size) count++
        return count - 1
    }

    /**
     * Return the remote views params based on the Size (Dynamic Grid layouts)
     * together with the number of grid cells the widget covers.
     */
    fun widgetRemoteViewsDynamicLayout(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetId: Int,
        itemsToDisplay: Int
    ): Pair<RemoteViews, Int> {
        // Fetch the height and width of the widget.
        val options = appWidgetManager.getAppWidgetOptions(widgetId)
        // Options are read with safe calls, so a null bundle leaves both sizes null. cellsForSize
        // maps that to one cell each, and the single-row layout is then chosen.
        val minWidth = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)

        // modify size by quantum of 70
        val cellsHigh = cellsForSize(minHeight)
        val cellsWide = cellsForSize(minWidth)

        // The cell product is returned with the views and can serve as the maxItems cap for
        // updateWidgetMaxItemsVisibility; a 2 x 3 widget gives 6.
        val maxVisibleAtRowCol = cellsHigh * cellsWide
        Log.d(
            "[Widget]",
            String.format(
                "[updateWidgetWithId] $itemsToDisplay at %sx%s=%s",
                cellsHigh,
                cellsWide,
                maxVisibleAtRowCol
            )
        )
        // Select the layout according to number of features and size of the widget.
        var layout = R.layout.widget_layout_row
        // A widget one cell high always uses the single row. Taller widgets pick by width and item
        // count: 2 high and 3 wide gives widget_layout_row with 3 items, widget_layout_col_2 with
        // 4 and widget_layout_col_3 with 5. Widths of 5 or more fall back to the row layout.
        if (cellsHigh != 1) {
            layout =
                when (cellsWide) {
                    1 -> R.layout.widget_layout_col_1
                    2 ->
                        when (itemsToDisplay) {
                            4 -> R.layout.widget_layout_row_2
                            else -> R.layout.widget_layout_col_2
                        }
                    3 ->
                        when (itemsToDisplay) {
                            4 -> R.layout.widget_layout_col_2
                            3 -> R.layout.widget_layout_row
                            else -> R.layout.widget_layout_col_3
                        }
                    4 ->
                        when (itemsToDisplay) {
                            4 -> R.layout.widget_layout_row
                            else -> R.layout.widget_layout_col_4
                        }
                    else -> R.layout.widget_layout_row
                }
        }
        val remoteViews = RemoteViews(context.packageName, layout)
        return Pair(remoteViews, maxVisibleAtRowCol)
    }

    //  this method associates actions to the remote views
    private fun bindClickIntents(
        context: Context,
        remoteViews: RemoteViews,
        appWidgetId: Int,
        widgetStatus: WidgetStatus
    ) {
        // Every tap target gets an intent on each call, whether or not its view is currently
        // visible.
        remoteViews.setOnClickPendingIntent(
            R.id.widget_appIcon,
            WidgetIntents.openApplicationPendingIntent(context)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.widget_config,
            WidgetIntents.openWidgetConfigPendingIntent(context)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.widget_switch,
            WidgetIntents.widgetActionPendingIntent(context, "WA_SWITCH", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.widget_refresh,
            WidgetIntents.widgetActionPendingIntent(context, "WA_REFRESH", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.widget_device,
            WidgetIntents.openPreferredDevice(context)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.widget_presence,
            WidgetIntents.openUserPresence(context)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.widget_dialPad,
            WidgetIntents.openApplicationDialPad(context)
        )
        // The status view's broadcast carries the current status text as its string extra, so the
        // receiver can use it without rebuilding WidgetStatus. A null or empty text adds no extra.
        remoteViews.setOnClickPendingIntent(
            R.id.widget_ivStatus,
            WidgetIntents.widgetActionPendingIntent(
                context,
                "WA_STATUS",
                appWidgetId,
                widgetStatus.statusText
            )
        )
    }

    /** Update the widget remote view with maxItems to view */
    fun updateWidgetMaxItemsVisibility(
        remoteViews: RemoteViews,
        maxItems: Int,
        widgetStatus: WidgetStatus
    ): RemoteViews {
        var count = 0
        // Walks the features in the map's priority order and counts visible ones before comparing,
        // so the first maxItems visible features keep their visibility. Once the count passes
        // maxItems, every later entry is set GONE, visible or not. Example: with maxItems 2 and
        // switch, status and app icon visible, switch and status are shown and the app icon is
        // hidden.
        for ((key, value) in widgetStatus.featureVisibility) {
            if (value == View.VISIBLE) {
                count++
            }
            if (count <= maxItems) {
                remoteViews.setViewVisibility(key, value)
            } else {
                remoteViews.setViewVisibility(key, View.GONE)
            }
        }
        return remoteViews
    }

    /** Update the widget ui components according to current registration status */
    fun updateWidgetStateStatuses(
        context: Context,
        remoteViews: RemoteViews,
        widgetId: Int,
        widgetStatus: WidgetStatus
    ): RemoteViews {
        // update widget values
        remoteViews.setImageViewResource(R.id.widget_ivStatus, widgetStatus.statusIcon)
        // The status text also serves as the accessibility description of the status icon.
        remoteViews.setContentDescription(R.id.widget_ivStatus, widgetStatus.statusText)
        remoteViews.setImageViewResource(R.id.widget_switchIcon, widgetStatus.switchIcon)
        remoteViews.setTextViewText(R.id.widget_switchText, widgetStatus.switchText)
        remoteViews.setImageViewResource(R.id.widget_presence, widgetStatus.presenceIcon)
        remoteViews.setImageViewResource(R.id.widget_device, widgetStatus.deviceIcon)
        // update display state
        for ((key, value) in widgetStatus.featureVisibility) {
            // Applies every stored visibility without any cap, so features beyond the widget's
            // cell count stay visible at this point.
            remoteViews.setViewVisibility(key, value)
        }
        // set ui intents
        bindClickIntents(context, remoteViews, widgetId, widgetStatus)
        return remoteViews
    }
}
