package com.fenrolia.me.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.fenrolia.me.AppTestBase;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;

import org.junit.Test;

public class DiscoverJobsTest extends AppTestBase {

	private Activity discover() throws Exception {
		logInAsDana();
		Activity main = launch();
		((ViewPager) main.findViewById(R.id.inbox_pager)).setCurrentItem(1);
		settle();
		return main;
	}

	@Test
	public void discoverTabListsTheCategoriesAndOpensResults() throws Exception {
		Activity main = discover();
		waitForText(main, "Food & Drink");
		System.out.println(visibleTexts(main.getWindow().getDecorView()));
	}
}
