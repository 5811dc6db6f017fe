/*
 * Shows one nearby-deal alert built from its launch extras: the deal is rebuilt from
 * Base64-encoded serialized bytes, and the name and distance come as plain extras. The close
 * button never finishes the screen itself; it starts the service named in the "class" extra with
 * the alert's id. The code finishes the screen only when a "closeAct" broadcast reaches
 * closeReceiver.
 */
package fr.solberel.myprovence;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import fr.solberel.myprovence.custom.CustomButton;
import fr.solberel.myprovence.custom.CustomTextView;
import fr.solberel.myprovence.model.BonPlan;
import fr.solberel.myprovence.parser.Serializer;

/**
 * Shown by the location service when a favourite deal is near. Closing it hands the deal's id back
 * to the service, which shows the next alert or sends "closeAct" to close this screen.
 */
public class Alert extends Activity {

	/**
	 * Registered from onCreate to onDestroy; any "closeAct" broadcast in that span finishes the
	 * screen.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert);

		// The float distance is rounded to a whole number, so 50.6 shows as 51.
		final Bundle extras = getIntent().getExtras();
		BonPlan deal = (BonPlan) Serializer.deserializeObject(
				Base64.decode(extras.getString("dealSelected"), Base64.DEFAULT));

		((CustomTextView) findViewById(R.id.alertName)).setText(extras.getString("name"));
		((CustomTextView) findViewById(R.id.alertDistance)).setText(getResources().getString(
				R.string.alert_distance, Math.round(extras.getFloat("distance"))));
		// Deserialization can yield null; the description view then keeps its layout text.
		if (deal != null) {
			((CustomTextView) findViewById(R.id.alertDescription)).setText(deal.getDescription());
		}

		CustomButton closeButton = (CustomButton) findViewById(R.id.alertClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent service = new Intent();
				service.setClassName(Alert.this, extras.getString("class"));
				service.putExtra("dealClose", extras.getInt("id"));
				startService(service);
			}
		});

		registerReceiver(closeReceiver, new IntentFilter("closeAct"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}
}
