/*
 * Sort key that pairs a music ID with a long value and orders larger values first. equals and
 * hashCode compare only musicID.
 */
package com.obrerel.model;

public class MusicSortValue implements Comparable<MusicSortValue> {
	private long value;
	private String musicID;

	public MusicSortValue(String musicID, long value) {
		this.musicID = musicID;
		this.value = value;
	}

	@Override
	public int compareTo(MusicSortValue other) {
		// Equal values fall back to reversed hash order, then to reversed string order, so
		// distinct IDs never tie; values 5 and 3 put 5 first.
		if (this.value == other.getValue()) {
			int c = Integer.compare(other.getMusicID().hashCode(), this.musicID.hashCode());
			return c != 0 ? c : other.getMusicID().compareTo(this.musicID);
		}
		return this.value > other.getValue() ? -1 : 1;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof MusicSortValue) {
			return ((MusicSortValue) o).getMusicID().equals(musicID);
		}
		return false;
	}

	public String getMusicID() {
		return musicID;
	}

	public long getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return musicID.hashCode();
	}

	public void setMusicID(String musicID) {
		this.musicID = musicID;
	}

	public void setValue(long value) {
		this.value = value;
	}

}
