/*
 * Shows one log file as a list row: the constructor inflates the row layout into this view, then
 * fills its three text views with the file's name, last-modified time and byte size. It also keeps
 * the row's list position.
 */
package com.fennora.osmo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovo.osmo.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogEntryView extends LinearLayout
{
    /**
     * Log entry file name display
     */
    private TextView titleView;
    /**
     * Date file updated
     */
    private TextView lastModifiedView;
    /**
     * Log entry size in bytes
     */
    private TextView sizeView;
    /**
     * Log entry position
     */
    private int position;
    /**
     * Parent context to lookup resources
     */
    private Context context;

    public int getPosition()
    {
        return position;
    }

    public String getTitle()
    {
        return (String) titleView.getText();
    }

    public void setLastModified(long lastModified)
    {
        // The pattern has no year, and Locale.US keeps weekday and month names in English whatever
        // the device language. File.lastModified gives epoch milliseconds, or 0 if the file is
        // missing.
        DateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss", Locale.US);
        String text = context.getString(R.string.last_updated) + ": " + simpleDateFormat.format(new Date(lastModified));
        lastModifiedView.setText(text);
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setSize(long size)
    {
        // Shows the raw byte count from File.length with no unit, for example "Size: 2048".
        String text = context.getString(R.string.size) + ": " + size;
        sizeView.setText(text);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public LogEntryView(Context context, File file, int position)
    {
        super(context);
        // Any exception leaves the row partly filled: views set before the failure keep their
        // text.
        try
        {
            this.position = position;
            this.context = context;
            LayoutInflater factory = LayoutInflater.from(context);
            // Attaching to this LinearLayout makes the inflated children its own, so the
            // findViewById calls below can find them.
            factory.inflate(R.layout.log_entry_layout, this, true);
            titleView = findViewById(R.id.LogEntry_Title);
            lastModifiedView = findViewById(R.id.LogEntry_LastModified);
            sizeView = findViewById(R.id.LogEntry_Size);
            this.setTitle(file.getName());
            this.setLastModified(file.lastModified());
            this.setSize(file.length());
        }
        catch (Exception e)
        {
            // just leave view empty
        }
    }
}
