/*
 * Fills a list view or grid with album rows, each showing a thumbnail loaded through the shared
 * Universal Image Loader instance and, depending on the view mode, a title. Nodes arrive through
 * the constructor or addFile. getView reads them by position and recycles row views through a
 * ViewAlbum holder kept in the view tag. Titles shaped like year-month or year-month-day become a
 * month-and-year label through the static getAlbumTitle. clearItem and clearCache drop the
 * loader's in-memory bitmaps.
 */
package com.veltaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaro.R;
import com.veltaro.app.veltaroApp;
import com.veltaro.dati.AlbumNode;
import com.veltaro.object.ImageViewTouchBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlbumAdapter extends BaseAdapter{
	/**
	 * Chooses how getView labels a row: YEAR shows the trimmed raw title, MONTH the month-year
	 * label, and LIST hides the title.
	 */
	public enum viewmode {
		YEAR, MONTH, LIST
	}

	protected Context context = null;
	protected veltaroApp currentApp = null;
	protected ArrayList<AlbumNode> nodeList = null;
	protected LayoutInflater mInflater;
	protected viewmode mViewmode;

	/**
	 * Returns the adapter's own list rather than a copy, so changes made through the result show
	 * up in the adapter.
	 */
	public ArrayList<AlbumNode> copyList() {
		return nodeList;
	}

	public ArrayList<AlbumNode> getList() {
		return nodeList;
	}

	public void setViewMode(viewmode ViewMode) {
		this.mViewmode = ViewMode;
	}

	/**
	 * Clears the image loader's memory cache so bitmaps from an earlier list are released. The
	 * view mode stays unset here, and getView switches on it, so setViewMode is needed before rows
	 * are drawn.
	 */
	public AlbumAdapter(Context context, veltaroApp _currentapp,
			ArrayList<AlbumNode> nodes, LayoutInflater layout) {
		super();
		this.context = context;
		this.currentApp = _currentapp;
		ImageLoader.getInstance().clearMemoryCache();
		this.nodeList = nodes;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Has no context or inflater until setContext is called, and defaults to LIST mode.
	 */
	public AlbumAdapter() {
		super();
		mViewmode = viewmode.LIST;
	}

	public void setContext(Context context, veltaroApp _currentapp) {
		this.context = context;
		this.currentApp = _currentapp;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Creates the list lazily on the first add, so an adapter built without nodes can be filled
	 * one album at a time.
	 */
	public void addFile(AlbumNode current) {
		if (nodeList == null)
			nodeList = new ArrayList<AlbumNode>();
		nodeList.add(current);
	}

	public int getCount() {
		return ((nodeList == null) ? 0 : nodeList.size());
	}


	public Object getItem(int position) {
		// With no list this returns the Integer 0 rather than an AlbumNode.
		return (nodeList == null) ? 0 : nodeList.get(position);
	}


	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not tied to a node.
		return position;

	}

	static class ViewAlbum {
		TextView title;
		ImageViewTouchBase icon;
	}

	/**
	 * Reuses recycled rows through the ViewAlbum holder stored as the view tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewAlbum holder;
		// The node is read before any view work and outside the try blocks, so a position past the
		// list throws here.
		AlbumNode node = nodeList.get(position);

		if (convertView == null) {
			holder = new ViewAlbum();
			try {
				convertView = mInflater.inflate(R.layout.albumlist_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.titleView1);
				holder.icon = (ImageViewTouchBase) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(holder);

			} catch (Exception ex) {
				Log.e("SHEET", "errore qui " + ex.toString());
			}
		} else {
			// Recycled rows carry the holder set at inflation, which avoids repeating the
			// findViewById lookups.
			holder = (ViewAlbum) convertView.getTag();
		}
		
		if (context != null)
			holder.title.setBackgroundColor(context.getResources()
					.getColor(R.color.black));
		
		try {
			// A recycled row may come from LIST mode, where its title was hidden.
			holder.title.setVisibility(View.VISIBLE);
			switch (mViewmode) {
			case YEAR:
				holder.title.setText(node.getTitle().trim());
				break;
			case MONTH:
				holder.title.setText(getAlbumTitle(node.getTitle().trim()));
				break;
			case LIST:
				holder.title.setVisibility(View.GONE);
				break;
			}
			// MONTH and LIST show the month-year title, LIST with the title hidden; YEAR keeps its
			// full title.
			if (mViewmode != viewmode.YEAR)
				holder.title.setText(getAlbumTitle(node.getTitle().trim()));

			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.icon.setBackgroundColor(Color.TRANSPARENT);
			
			// Loads the node's thumb URI asynchronously into the icon.
			ImageLoader.getInstance()
					.displayImage(node.getThumb(), holder.icon);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Example: "2015-03-20" splits into three parts, builds 20 March 2015 (month 3 minus 1) and
	 * formats it as "March 2015" in the device locale. "2015-03" uses day 10 for the same label,
	 * and parts after the third are ignored. If there is no dash, the title is returned unchanged.
	 * Parts that are not plain integers, as in "2015-03-20 trip", throw NumberFormatException,
	 * which is swallowed, so the input is also returned unchanged. A null input returns null.
	 */
	public static String getAlbumTitle(String tmp) {
		try {
			if (tmp.indexOf('-') > -1) {
				String[] date = tmp.split("-");
				if (date.length > 2) {
					// month in the title is 1-based, Calendar months are 0-based
					Calendar dd = new GregorianCalendar(
							Integer.valueOf(date[0]),
							Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]));
					tmp = android.text.format.DateFormat.format("MMMM yyyy", dd)
							.toString();
				} else if (date.length == 2) {
					Calendar dd = new GregorianCalendar(
							Integer.valueOf(date[0]),
							Integer.valueOf(date[1]) - 1, 10);
					tmp = android.text.format.DateFormat.format("MMMM yyyy", dd)
							.toString();
				}

			}
		} catch (Exception e1) {
		}
		return tmp;
	}

	/**
	 * Locks on the list while emptying it and shrinking its capacity, then clears the image memory
	 * cache. With no list nothing happens, and the cache is kept.
	 */
	public void clearItem() {
		if (nodeList != null) {
			synchronized (nodeList) {
				nodeList.clear();
				nodeList.trimToSize();
			}
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

}
