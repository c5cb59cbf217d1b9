/*
 * Drawer menu entry that pairs an image resource ID with its label text; the no-argument
 * constructor leaves the ID 0 and the text null.
 */
package com.fenrolia.me.logic.items;

public class DrawerMenuItem {

	private int _imageResource;
	private String _text;

	public DrawerMenuItem() {
	}

	public DrawerMenuItem(int imageResource, String text) {
		_imageResource = imageResource;
		_text = text;
	}

	public int getImageResource() {
		return _imageResource;
	}

	public String getText() {
		return _text;
	}
}
