/*
 * Logs the class names of MainActivity, GoogleIAB and UnusedStub under the tag Fake when main
 * runs.
 */
package com.dalrolio.twd.gp;

import android.UnusedStub;
import android.util.Log;

public class FakeApplicationEntry {

	public static void main(String[] args) {

		Log.d("Fake", MainActivity.class.toString());
		Log.d("Fake", GoogleIAB.class.toString());
		Log.d("Fake", UnusedStub.class.toString());
	}

}
