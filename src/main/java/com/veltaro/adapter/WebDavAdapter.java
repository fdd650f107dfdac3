/*
 * Shows a WebDAV folder listing in a list view, with one row per WebDavNode giving a name, size,
 * date and an icon chosen from the name. For JPG, PNG and GIF files the icon is replaced by a
 * server thumbnail fetched through the image loader. WebDavContentHandler fills the nodes through
 * addFile while it parses a server response, and removeFile can then strip the files and keep only
 * folders. Row zero is treated as the parent entry. getView needs the context, inflater and
 * application object set by the four-argument constructor or setContext.
 */
package com.veltaro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaro.R;
import com.veltaro.app.veltaroApp;
import com.veltaro.dati.WebDavNode;
import com.veltaro.utility.commonFunction;
import com.veltaro.utility.utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class WebDavAdapter extends BaseAdapter{
	protected Context context = null;
	protected veltaroApp currentApp = null;
	protected ArrayList<WebDavNode> nodeList = null;
	protected LayoutInflater mInflater;
	/**
	 * Taken from the application in the full constructor, and gates the inflation error log.
	 */
	private boolean DEBUG = false;

	public WebDavAdapter(Context context, veltaroApp _currentapp,ArrayList<WebDavNode> nodes, LayoutInflater layout) {
		super();
		this.context = context;
		this.currentApp = _currentapp;
		DEBUG=_currentapp.isDebug();
		ImageLoader.getInstance().clearMemoryCache();
		this.nodeList = nodes;
		mInflater=LayoutInflater.from(context);
	}
	
	public WebDavAdapter() {
		super();
	}

	public void removeFile()
	{
		// Removes every node whose isFile is true and keeps the folders. It removes through the
		// iterator so the list is not changed behind the loop. The list must not be null.
		Iterator<WebDavNode> it = nodeList.iterator();
		while (it.hasNext()) {
			if (it.next().isFile()) {
				it.remove();
			}
		}
	}
	
	public ArrayList<WebDavNode> copyList()
	{
		return nodeList;
	}
	
	public ArrayList<WebDavNode> getList()
	{
		return nodeList;
	}
	
	public void setContext(Context context,veltaroApp _currentapp){
		this.context = context;
		this.currentApp = _currentapp;
		mInflater=LayoutInflater.from(context);
	}
	
	
	public void addFile(WebDavNode current)
	{		
		if (nodeList==null)
			nodeList = new ArrayList<WebDavNode>();
		nodeList.add(current);
	}
	
	public int getCount() {
		return (nodeList == null) ? 0 : nodeList.size();
	}

	public Object getItem(int position) {
		// With no list this returns the Integer 0 rather than a WebDavNode.
		return (nodeList==null) ? 0:nodeList.get(position);
	}

	public long getItemId(int position) {
		return position;
		
	}
	
	static class ViewWebDav {
		TextView title;
		TextView size;
		TextView date;
		ImageView icon;
	}	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WebDavNode node = nodeList.get(position);
		// Inflates a new row on every call and ignores convertView, so nothing from a previously
		// shown node carries into this row. The holder set as tag is never read back.
		ViewWebDav holder = new ViewWebDav();
		try {
            convertView = mInflater.inflate(R.layout.webdav_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.displayname);
            holder.size = (TextView) convertView.findViewById(R.id.sizefile);
            holder.date = (TextView) convertView.findViewById(R.id.datefile);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
		}catch(Exception ex){
			if (DEBUG)
				Log.e("SHEET", "errore qui "+ ex.toString());
		}
	
		try{
			convertView.setVisibility(View.VISIBLE);
			boolean isfile = node.isFile();
		    String myTitle = node.getDisplayName().trim();
		    
		    // Position 0 or a blank name is treated as the parent entry and labelled " ..". When
		    // its link is "/My%20Computers/" it is named "My Computer" and the row is hidden.
		    if(position==0 || myTitle.length()==0)
		    {
		    	if (node.getLink().equals("/My%20Computers/")) {
		    		convertView.setVisibility(View.GONE);
		    	}
		    	holder.title.setText(node.getLink().equals("/My%20Computers/") ? "My Computer" : " ..");
		    }
		    else
		    {
		    	holder.title.setText(myTitle);
		    }
		    String titolo=holder.title.getText().toString();
		    // On non-tablets the label is passed through trimStringToLength with a limit of 40
		    // before display.
		    if (!commonFunction.isTablet())
		    {
		    	if (DEBUG)
		    		Log.d("test", "prima ='"+titolo + "' dopo='"+utilities.trimStringToLength(titolo, 40)+"'");
		    	titolo = utilities.trimStringToLength(titolo, 40);
		    }
		    holder.title.setText(titolo);
		    // Folders get empty size and date fields, and files show the raw length as a plain
		    // number.
		    holder.size.setText (isfile ? String.valueOf(node.getLength()) : "" );
		   
		    // For files the whole name goes to getIconResource, which picks the icon from it.
		    // Folders use the name "file.folder" to get the folder icon, and row 0 is forced to
		    // the folder icon whatever its node is.
		    String fileExt = isfile ? myTitle : "file.folder";		    
		    int resIcon=utilities.getIconResource(fileExt);
		    if (position==0)
		    {
		    	fileExt="file.folder";
		    	resIcon=utilities.getIconResource(fileExt);
		    	if (commonFunction.isDEBUG)
		        	Log.e("test", "SONO IN POS 0 - mostro sempre folder");
		    }
		    holder.icon.setImageDrawable(null);
		    holder.icon.setImageDrawable(context.getResources().getDrawable(resIcon));
		    String ext=myTitle.toLowerCase(); 
		    // Only rows after the parent entry whose lower-cased name ends in .jpg, .png or .gif
		    // request a thumbnail. Its URL is built from the user's two login values, the
		    // authorization token, the node link and the configured thumb size, and the resource
		    // icon shows until the loader replaces it.
		    if (position >0 && (ext.endsWith(".jpg") || ext.endsWith(".png") || ext.endsWith(".gif"))) {
		    	if (commonFunction.isDEBUG)
		        	Log.e("test", "SONO IN POS 0 - mostro sempre folder");
		    		String [] login = currentApp.getUserServer().getLogin();
		    		String token = currentApp.getUserServer().getAuthorization();
		    		String getIcoUrl = commonFunction.getWebDavThumb(login[0], login[1],token, node.getLink(),
						String.valueOf(commonFunction.ThumbSize));
		    		ImageLoader.getInstance().displayImage(getIcoUrl, holder.icon);		    			
		    }
		    // Files show their date in the default locale's short date-and-time form.
		    DateFormat dt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		    holder.date.setText (isfile ? dt.format(node.getDate()) : "" );	    
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
