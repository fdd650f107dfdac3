/*
 * Immutable pair of an album's month title and its thumbnail URL, built by showAlbums for the
 * album list.
 */
package com.veltaro.dati;

/** An album: its date title ("yyyy-MM") and the URL of its thumbnail. */
public class AlbumNode {
	private final String title;
	private final String thumb;

	public AlbumNode(String title, String thumb) {
		this.title = title;
		this.thumb = thumb;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}
}
