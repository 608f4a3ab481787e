/*
 * One side-menu row, with a title that can be changed later and a fixed icon resource id, read by
 * NavDrawerListAdapter.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

public class NavDrawerItem {

	private String title;
	private int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}
}
