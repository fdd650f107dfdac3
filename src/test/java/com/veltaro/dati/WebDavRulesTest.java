/*
 * Checks display rules without a server. WebDavContentHandler parses a hand-built multistatus into
 * a WebDavAdapter's list, the adapter's row views are read back, and AlbumAdapter.getAlbumTitle is
 * called directly. parse() wraps the given responses in one DAV: multistatus and runs the handler
 * for the folder path, so each test sees exactly the nodes the handler kept.
 */
package com.veltaro.dati;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.veltaro.R;
import com.veltaro.adapter.AlbumAdapter;
import com.veltaro.adapter.WebDavAdapter;
import com.veltaro.app.veltaroApp;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class WebDavRulesTest {
	private static String response(String href, String length) {
		return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop>"
				+ (length == null ? "" : "<D:getcontentlength>" + length + "</D:getcontentlength>")
				+ "</D:prop></D:propstat></D:response>";
	}

	private static WebDavAdapter parse(String path, String... responses) throws Exception {
		WebDavAdapter adapter = new WebDavAdapter(RuntimeEnvironment.getApplication(),
				(veltaroApp) RuntimeEnvironment.getApplication(), new ArrayList<WebDavNode>(), null);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader("<D:multistatus xmlns:D=\"DAV:\">"
				+ String.join("", responses) + "</D:multistatus>")), new WebDavContentHandler(adapter, path));
		return adapter;
	}

	@Test
	public void namesAreDecodedTwiceOrKeptAndHiddenOnesLeftOut() throws Exception {
		// a%2520b.jpg decodes to a%20b.jpg and then to a b.jpg. 100%25.txt decodes once to
		// 100%.txt; its second decode fails, so that form is kept. The folder's own href gives an
		// empty name at row 0. .hidden and Thumbs.db are dropped. A length of x, or no length at
		// all, reads as 0.
		WebDavAdapter adapter = parse("/d/", response("/d/", null), response("/d/a%2520b.jpg", "12"),
				response("/d/100%25.txt", "x"), response("/d/sub/", null), response("/d/.hidden", "1"),
				response("/d/Thumbs.db", "1"), response("/d/no-length.txt", null));
		List<String> names = new ArrayList<>();
		List<Long> lengths = new ArrayList<>();
		for (WebDavNode node : adapter.getList()) {
			names.add(node.getDisplayName());
			lengths.add(node.getLength());
		}
		assertEquals(Arrays.asList("", "a b.jpg", "100%.txt", "sub", "no-length.txt"), names);
		assertEquals(Arrays.asList(0L, 12L, 0L, 0L, 0L), lengths);
	}

	private static TextView title(WebDavAdapter adapter, int position) {
		return (TextView) adapter.getView(position, null, null).findViewById(R.id.displayname);
	}

	@Test
	public void rowZeroGoesUpOrHidesAndPhonesCutLongNames() throws Exception {
		// The name is 52 characters long, which is over the 40 that a phone shows.
		String longName = "a-file-name-that-is-longer-than-forty-characters.txt";
		// At the My Computers root, row 0 is titled My Computer but hidden. One level down, it
		// reads " .." and is shown.
		WebDavAdapter root = parse("/My%20Computers/", response("/My%20Computers/", null));
		assertEquals("My Computer", title(root, 0).getText().toString());
		assertEquals(View.GONE, root.getView(0, null, null).getVisibility());
		WebDavAdapter folder = parse("/My%20Computers/PC/", response("/My%20Computers/PC/", null),
				response("/My%20Computers/PC/" + longName, "1"));
		assertEquals(" ..", title(folder, 0).getText().toString());
		assertEquals(View.VISIBLE, folder.getView(0, null, null).getVisibility());
		// On a phone the name is cut to 37 characters plus ..., 40 in all.
		assertEquals(longName.substring(0, 37) + "...", title(folder, 1).getText().toString());
		// xlarge counts as a tablet screen. title() inflates a fresh view, so the new qualifier
		// applies and the full name shows.
		RuntimeEnvironment.setQualifiers("+xlarge");
		assertEquals(longName, title(folder, 1).getText().toString());
	}

	@Test
	public void albumTitlesReadTheDateOrStayAsTheyAre() {
		// A year and month, with or without a day, reads as month and year. Anything else, even
		// with a year in front, comes back unchanged.
		assertEquals("April 2013", AlbumAdapter.getAlbumTitle("2013-04-15"));
		assertEquals("April 2013", AlbumAdapter.getAlbumTitle("2013-04"));
		assertEquals("Summer", AlbumAdapter.getAlbumTitle("Summer"));
		assertEquals("2013-xx", AlbumAdapter.getAlbumTitle("2013-xx"));
	}
}
