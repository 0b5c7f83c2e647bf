/*
 * Handles a DownloadManager broadcast by looking up the download's local file and opening it with
 * the package installer viewer.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class DownloadBroadcastReceiver extends BroadcastReceiver{
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Without the extra the id is -1, and the installer is started only when the query
			// returns a row for the id.
			long myDownloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			
			DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query=new DownloadManager.Query();
			query.setFilterById(myDownloadID);

			try (Cursor cur=dm.query(query)) {
	        if(cur.moveToFirst()) {
	        	final String localUriString=cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	            
	        	Uri uri=Uri.parse(localUriString);
	            
	            Intent install = new Intent(Intent.ACTION_VIEW);
	            // Needed because the activity is started from a receiver's Context, not from an
	            // Activity.
	            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	            install.setDataAndType(uri, "application/vnd.android.package-archive");
	            
	            context.startActivity(install);
	        }
			}
        }catch(Exception e){
        	// Any failure, such as a missing column or service, is only printed, and the broadcast
        	// is otherwise dropped.
        	e.printStackTrace();
        }
	}
}
