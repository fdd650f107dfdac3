/*
 * Binds each row of an uploads cursor to one list item, which shows either a section header or an
 * upload entry with its name, size, percentage and progress bar. bindView reads the columns uri,
 * is_finished, is_fail, file_size, status_nr and upload_date by name, and it reads the cursor's
 * last column as a header flag, so a cursor passed in must carry all of these with the flag placed
 * last. Both branches set the visibility of every child view because list items are recycled, and
 * a view that last showed a header must be fully reset when it is reused for an upload.
 */
package com.veltaro.upload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltaro.R;
import com.veltaro.utility.utilities;

import java.util.Date;

public class UploadCursorItemAdapter extends SimpleCursorAdapter {

	
	/**
	 * Passes every argument straight to SimpleCursorAdapter; bindView below does not call super,
	 * so the from/to mapping is not what fills the views.
	 */
	public UploadCursorItemAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);		
	}
		 
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView titolo = (TextView) view.findViewById(R.id.textView1);
		TextView titolo2 = (TextView) view.findViewById(R.id.textView_head);
		TextView progresso_info = (TextView) view.findViewById(R.id.textView2);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		ImageView image = (ImageView) view.findViewById(R.id.imageView1);
		Button cancelBtn = (Button) view.findViewById(R.id.button1);
		
		
		// The uri column is looked up by name, so the cursor must include it.
		String uri = cursor.getString(cursor.getColumnIndex("uri"));
		Uri filePath=Uri.parse(uri);
		
		Log.e("TEST", "uri: "+uri);
		
		// A non-empty uri gets its display name from utilities.getUploadFileName; an empty one is
		// shown as it is.
		if(filePath.toString().length()>0){
			titolo.setText(utilities.getUploadFileName(filePath, context));
		}else{
			titolo.setText(uri);
		}
		
		boolean isHeader = false;
		
		// the last column flags a section header row
		String _last = cursor.getString(cursor.getColumnCount()-1);
		// Only the exact string 1 counts as a header; any other value renders an upload row.
		if(_last.equals("1")) isHeader=true;
		if(isHeader){
		
			titolo2.setText(context.getResources().getString(R.string.upload_recent));
			titolo.setVisibility(View.GONE);
			titolo2.setVisibility(View.VISIBLE);
			progresso_info.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			titolo2.setBackgroundColor(context.getResources().getColor(R.color.semitrasparent));
			titolo2.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			titolo.setVisibility(View.VISIBLE);
			titolo2.setVisibility(View.GONE);
			progresso_info.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			image.setVisibility(View.VISIBLE);
			
			int finito = cursor.getInt(cursor.getColumnIndex("is_finished"));
			int fallito = cursor.getInt(cursor.getColumnIndex("is_fail"));
			long lung = cursor.getLong(cursor.getColumnIndex("file_size"));
			long progresso = cursor.getLong(cursor.getColumnIndex("status_nr"));
			
			
			// Example: status_nr 512000 of file_size 1024000 gives 50.0. A file_size of 0 gives 0.
			double percentuale = lung > 0 ? ((double)progresso/lung)*100 : 0;
			
			// Example: file_size 1024000 and 50.0 percent give "1000.00kb. - 50.00%;";
			// String.format uses the default locale, so the decimal separator may be a comma.
			String status = String.format("%.2f",((double)lung/1024))+"kb. - "+String.format("%.2f",percentuale)+"%;";
								
			// A finished row hides the bar and replaces the size text with the uploaded label and
			// the upload_date millis, formatted in local time.
			if(finito==1){
				progressBar.setVisibility(View.GONE);
				Date dt = new Date(cursor.getLong(cursor.getColumnIndex("upload_date")));
				status = context.getResources().getString(R.string.uploaded) +" @"+dt.toLocaleString();
			}
			
			// The failure check runs after the finished check, so a row flagged as both finished
			// and failed shows the failure text.
			if(fallito==1){
				progressBar.setVisibility(View.GONE);
				status = context.getResources().getString(R.string.upload_failed);
			}
				
			progresso_info.setText(status);
			progressBar.setMax(100);
			// The bar spans 0 to 100, so the rounded percentage maps to it directly; 49.6 becomes
			// 50.
			progressBar.setProgress((int)Math.round(percentuale));
			cancelBtn.setVisibility(View.GONE);
			
			
		}
		
		
		
	}
}
