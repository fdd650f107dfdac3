/*
 * Prints the activity's folder and album lists at start and after each of two taps, for reading by
 * eye, with no assertion.
 */
package com.veltaro.activity;

import java.io.File;

import org.junit.Test;

/**
 * Starts the app: the storage stand-in over stubs/sample and main_tablet, then prints each list as
 * the screen shows it, opening the first computer and its first folder. Run with -Dtest=StartApp.
 */
public class StartApp extends AppTest {
	@Test
	public void run() throws Exception {
		startServer(new File("stubs/sample"), "demo-pass");
		main_tablet activity = start();
		print(activity);
		// Position 1 is the first real entry, because row 0 stands for the current folder itself.
		tap(activity, 1);
		print(activity);
		tap(activity, 1);
		print(activity);
	}

	private static void print(main_tablet activity) {
		System.out.println("folder " + activity.currentPath.replace("%20", " "));
		for (String row : rows(activity.folders))
			System.out.println("  " + row);
		System.out.println("albums");
		for (String row : rows(activity.albums))
			System.out.println("  " + row);
	}
}
