package fr.ixsator.android_v2.hour;

import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;

public class HourLineStopsActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_stops);
	}
}
