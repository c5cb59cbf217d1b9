package com.fenrolia.me.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrolia.me.AppTestBase;

import org.robolectric.shadows.ShadowDialog;

/** Taps the lists of the screen on top, as a user taps them. */
public abstract class JobScreens extends AppTestBase {

	protected void clickRow(Activity main, String text) throws Exception {
		waitFor(() -> row(main, text) != null);
		View row = row(main, text);
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The row on screen, in any list, that has this text (pages beside the shown one are off screen). */
	protected static View row(Activity main, String text) {
		return row(main.getWindow().getDecorView(), text);
	}

	private static View row(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof ListView) {
			for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
				View row = ((ListView) view).getChildAt(i);
				if (row.getGlobalVisibleRect(new android.graphics.Rect()) && findText(row, text) != null) {
					return row;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Long-presses the row with this text and picks the item of the context menu that opens. */
	protected void contextMenu(Activity main, String rowText, String item) throws Exception {
		waitFor(() -> row(main, rowText) != null);
		row(main, rowText).performLongClick();
		settle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, 0);
			}
		}
		settle();
	}
}
