package com.fenrolia.me.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenrolia.me.AppTestBase;

import org.junit.Test;

public class LiveFeedJobsTest extends AppTestBase {

	@Test
	public void probe() throws Exception {
		logInAsDana();
		Activity main = launch();
		settle();
		settle();
		System.out.println("TOP=" + ((com.fenrolia.me.activities.BaseActivity) main).getCurrentFragment());
		System.out.println("TEXTS=" + visibleTexts(main.getWindow().getDecorView()));
		main.onBackPressed();
		settle();
		System.out.println("TOP=" + ((com.fenrolia.me.activities.BaseActivity) main).getCurrentFragment());
		System.out.println("TEXTS=" + visibleTexts(main.getWindow().getDecorView()));
	}
}
