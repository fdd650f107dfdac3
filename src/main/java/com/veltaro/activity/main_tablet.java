/*
 * Drives the tablet screen. listFolder fetches a folder through requestmanager and parses the
 * reply into a fresh WebDavAdapter; only after that parse succeeds does the adapter become
 * current, and showAlbums rebuilds the month albums from it. Taps on the folder list go through
 * open, which either lists another folder or builds a FileNode and shows the share dialog.
 * Uploads, album building and the Facebook callbacks all read the shared state in currentPath,
 * webDavAdapter and shareDialog, so these must stay in step with what is on screen.
 */
package com.veltaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltaro.R;
import com.veltaro.adapter.AlbumAdapter;
import com.veltaro.adapter.WebDavAdapter;
import com.veltaro.app.veltaroApp;
import com.veltaro.dati.AlbumNode;
import com.veltaro.dati.FileNode;
import com.veltaro.dati.WebDavContentHandler;
import com.veltaro.dati.WebDavNode;
import com.veltaro.server.EndReadingListener;
import com.veltaro.server.requestmanager;
import com.veltaro.upload.UploadCursorItemAdapter;
import com.veltaro.upload.UploadProvider;
import com.veltaro.utility.commonFunction;
import com.veltaro.utility.responseData;
import com.veltaro.utility.utilities;
import com.veltaro.widget.simpleShareDialog;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import standin.Facebook;

/**
 * The start: the folder list of the server, the open folder's albums by month, the uploads, and
 * the share dialog for a tapped file.
 */
public class main_tablet extends Activity {
	/**
	 * Encoded href of the top folder; open cuts its length off a file link to find the computer's
	 * name.
	 */
	static final String ROOT = "/My%20Computers/";
	static final int PICK_FILE = 1;
	veltaroApp app;
	/**
	 * Changes only after a listing parses, so it always names the folder on screen, and uploads go
	 * there.
	 */
	String currentPath = ROOT;
	WebDavAdapter webDavAdapter;
	ListView folders, albums;
	simpleShareDialog shareDialog;
	final Facebook facebook = new Facebook();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tablet);
		app = (veltaroApp) getApplication();
		folders = (ListView) findViewById(R.id.folders);
		albums = (ListView) findViewById(R.id.albums);
		folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});
		// The provider notifies this uri on every insert and update.
		Cursor uploads = getContentResolver().query(UploadProvider.CONTENT_URI, null, null, null, null);
		((ListView) findViewById(R.id.uploads)).setAdapter(
				new UploadCursorItemAdapter(this, R.layout.upload_item, uploads, new String[0], new int[0]));
		findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE);
			}
		});
		// Starts at the root; nothing is listed until the reply comes back on the main thread.
		listFolder(ROOT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The file goes into whichever folder is current when the picker returns, not the one
		// current when it opened.
		if (requestCode == PICK_FILE && resultCode == RESULT_OK)
			new requestmanager(this, app).uploadFile(data.getData(), currentPath);
	}

	/** Row 0 opens the parent folder, a folder opens it, a file opens the share dialog. */
	void open(int position) {
		WebDavNode node = (WebDavNode) webDavAdapter.getItem(position);
		if (position == 0) {
			// Drops the last segment by searching back from just before the trailing slash.
			// Example: "/My%20Computers/Home%20PC/" has 26 characters, so the search starts at
			// index 24, finds the slash at 15 and keeps "/My%20Computers/".
			listFolder(currentPath.substring(0, currentPath.lastIndexOf('/', currentPath.length() - 2) + 1));
		} else if (!node.isFile()) {
			listFolder(node.getLink());
		} else {
			// Splits the part below the root at its first slash into computer and path:
			// "/My%20Computers/Home%20PC/notes.txt" gives "Home%20PC" and "notes.txt". With no
			// slash, slash is -1, so the computer is "" and the path is all of below.
			String below = node.getLink().substring(ROOT.length());
			int slash = below.indexOf('/');
			FileNode file = new FileNode(below.substring(0, Math.max(slash, 0)), below.substring(slash + 1), true,
					node.getDisplayName(), thumb(node.getLink()));
			// Kept in a field because checkFacebook's login callback resumes this dialog later.
			shareDialog = simpleShareDialog.getSimpleShareDialog(file, app, getResources().getBoolean(R.bool.share_mandatory));
			shareDialog.show(getFragmentManager(), "share");
		}
	}

	/** Reads the folder at path (an encoded href) and shows its rows and albums. */
	void listFolder(final String path) {
		requestmanager request = new requestmanager(this, app);
		request.setonEndReading(new EndReadingListener() {
			public void onEndReading(responseData result) {
				// A failed request keeps the old listing and path.
				if (result.RequestData() == null)
					return;
				// Built empty and parsed into before anything on screen changes, so a failed parse
				// leaves the previous adapter in place.
				WebDavAdapter adapter = new WebDavAdapter(main_tablet.this, app, new ArrayList<WebDavNode>(), getLayoutInflater());
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// WebDAV elements live in the "DAV:" namespace, so the handler receives them
					// with their namespace URI and local name.
					factory.setNamespaceAware(true);
					factory.newSAXParser().parse(new InputSource(new StringReader(result.RequestData())),
							new WebDavContentHandler(adapter, path));
				} catch (Exception e) {
					Log.e("main_tablet", "listing " + path, e);
					return;
				}
				// Set only once the parse has succeeded, and before showAlbums, because showAlbums
				// reads webDavAdapter.
				currentPath = path;
				webDavAdapter = adapter;
				folders.setAdapter(adapter);
				showAlbums();
			}
		});
		request.readFolder(path);
	}

	/** One album a month of the open folder's images, its thumbnail that of the month's first one. */
	void showAlbums() {
		// The "yyyy-MM" keys sort as text in date order, so the TreeMap yields albums oldest
		// first; months are taken in the default time zone.
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
		TreeMap<String, AlbumNode> byMonth = new TreeMap<String, AlbumNode>();
		for (WebDavNode node : webDavAdapter.getList()) {
			String title = node.getDate() == null ? null : month.format(node.getDate());
			// Only the first image of each month in listing order becomes its album; containsKey
			// skips later ones. Undated nodes and non-images such as d.txt are left out. Example:
			// with a.jpg listed before b.png, both from July 2024, the result is one album
			// "2024-07" with a.jpg's thumbnail.
			if (node.isFile() && title != null && !byMonth.containsKey(title)
					&& utilities.getIconResource(node.getDisplayName()) == R.drawable.ic_image)
				byMonth.put(title, new AlbumNode(title, thumb(node.getLink())));
		}
		AlbumAdapter adapter = new AlbumAdapter(this, app, new ArrayList<AlbumNode>(byMonth.values()), getLayoutInflater());
		adapter.setViewMode(AlbumAdapter.viewmode.MONTH);
		albums.setAdapter(adapter);
	}

	String thumb(String link) {
		// login is {user, password}; the thumbnail URL carries both, plus the Basic value.
		String[] login = app.getUserServer().getLogin();
		return commonFunction.getWebDavThumb(login[0], login[1], app.getUserServer().getAuthorization(), link,
				String.valueOf(commonFunction.ThumbSize));
	}

	/** True when Facebook's session is open; else opens it, and the share goes on once it is granted. */
	public boolean checkFacebook(FileNode node, boolean mandatory) {
		// When the session is already open, the caller shares at once.
		if (facebook.isSessionOpen())
			return true;
		facebook.openSession(new Facebook.LoginListener() {
			public void onLogin(boolean granted) {
				// Resumes whichever dialog shareDialog holds when the login ends, passing whether
				// access was granted.
				shareDialog.resumeShareFacebook(granted);
			}
		});
		return false;
	}

	public void sendtoFacebook(boolean canUse, String thumb, String link, String text, String name) {
		// Posts only when the caller allows it; otherwise nothing happens.
		if (canUse)
			facebook.post(thumb, link, text, name);
	}
}
