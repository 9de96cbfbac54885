/*
 * Lists log files with one LogEntryView row per File. RefreshData fills the shared static list
 * through the logger and notifies the list. getView either builds a new row from the file or
 * rebinds a recycled row's title, modification time, size and position.
 */
package com.fennora.osmo.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.LogEntryView;

import java.io.File;
import java.util.ArrayList;

public class LogListAdapter extends BaseAdapter {

	private final Context context;
	
	/**
	 * Static, so every instance of this adapter reads and refreshes the same file list.
	 */
	protected static final ArrayList<File> files_ = new ArrayList<>();
	private final Log logger;
	
	public LogListAdapter(Context context) {
		this.context = context;
        logger = Log.getLogInstance(this.context);
	}

	public void RefreshData() {
		logger.getAllFileList(context, files_);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return  files_.size();
	}

	@Override
	public Object getItem(int position) {
		return files_.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogEntryView logEntry = null;
		if (convertView == null) {
            logEntry = new LogEntryView(context, files_.get(position), position);
		} else {
			// A recycled row is cast straight to LogEntryView, since this adapter creates no other
			// row type.
			logEntry = (LogEntryView) convertView;
	    	logEntry.setTitle(files_.get(position).getName());
	    	logEntry.setLastModified(files_.get(position).lastModified());
	    	logEntry.setSize(files_.get(position).length());
	    	logEntry.setPosition(position);
	    }
		return logEntry;
	}

}
