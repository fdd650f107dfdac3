/*
 * Immutable description of a file to share that can travel in a Parcel, and so inside a Bundle or
 * Intent. main_tablet builds it from a WebDAV link, and the share dialog reads it back.
 */
package com.veltaro.dati;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file to share: SV is the computer's name and realPath the path below it, both URL-encoded as
 * in the server's link.
 */
public class FileNode implements Parcelable {
	private final String SV;
	private final String realPath;
	private final boolean isWebDav;
	private final String name;
	private final String thumb;

	public FileNode(String SV, String realPath, boolean isWebDav, String name, String thumb) {
		this.SV = SV;
		this.realPath = realPath;
		this.isWebDav = isWebDav;
		this.name = name;
		this.thumb = thumb;
	}

	public String getSV() {
		return SV;
	}

	public String getRealPath() {
		return realPath;
	}

	public boolean getIsWebDav() {
		return isWebDav;
	}

	public String getName() {
		return name;
	}

	public String getThumb() {
		return thumb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This write order must match the read order in createFromParcel, field for field.
		out.writeString(SV);
		out.writeString(realPath);
		out.writeInt(isWebDav ? 1 : 0);
		out.writeString(name);
		out.writeString(thumb);
	}

	public static final Parcelable.Creator<FileNode> CREATOR = new Parcelable.Creator<FileNode>() {
		public FileNode createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads run in the order the fields
			// were written; the boolean travels as 1 or 0.
			return new FileNode(in.readString(), in.readString(), in.readInt() == 1, in.readString(), in.readString());
		}

		public FileNode[] newArray(int size) {
			return new FileNode[size];
		}
	};
}
