/*
 * Builds drawer menu rows, each with a text label and an icon, from a caller-supplied layout that
 * must contain menu_item_text and menu_item_image. getView inflates or reuses a row and stores its
 * holder in the tag. It then sets the text, the regular typeface and the image from the item at
 * that position.
 */
package com.fenrolia.me.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.items.DrawerMenuItem;

import java.util.ArrayList;

public class DrawerMenuAdapter extends ArrayAdapter<DrawerMenuItem> {

	static class MenuInfoHolder {
		TextView _text;
		ImageView _image;
	}

	private Context _context;
	private int _layoutId;
	private ArrayList<DrawerMenuItem> _info;
	/**
	 * Holds only the most recently bound row's holder; getView reloads it from each row's tag, so
	 * it carries nothing between calls.
	 */
	MenuInfoHolder _holder = null;

	public DrawerMenuAdapter(Context context, int layoutResourceId, ArrayList<DrawerMenuItem> data) {
		super(context, layoutResourceId, data);
		_context = context;
		_info = data;
		_layoutId = layoutResourceId;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View row = v;
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(_context);
			// Inflating against the parent without attaching gives the row the parent's layout
			// params and leaves attaching it to the list.
			row = inflater.inflate(_layoutId, parent, false);
			_holder = new MenuInfoHolder();
			_holder._text = (TextView) row.findViewById(R.id.menu_item_text);
			_holder._image = (ImageView) row.findViewById(R.id.menu_item_image);
			row.setTag(_holder);
		} else {
			_holder = (MenuInfoHolder) row.getTag();
		}

		DrawerMenuItem item = _info.get(position);
		_holder._text.setText(item.getText());
		_holder._text.setTypeface(AppManager.getInstance().getTypeFaceRegular());
		_holder._image.setImageResource(item.getImageResource());

		return row;
	}
}
