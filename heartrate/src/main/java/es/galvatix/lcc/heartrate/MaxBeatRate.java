/*
 * Screen for entering a maximum heart rate: pressing back returns the number as the int extra
 * "MaxBeat" with RESULT_OK, or RESULT_CANCELED when the field is empty.
 */
package es.galvatix.lcc.heartrate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

public class MaxBeatRate extends Activity {
	
	EditText beatRateEditText;

	@Override
	public void onBackPressed() {

		if (beatRateEditText.getText().toString().length() > 0 ) {
			Intent returnData = new Intent();
			// Integer.valueOf throws NumberFormatException if the text is not a valid int.
			returnData.putExtra("MaxBeat", Integer.valueOf(beatRateEditText.getText().toString()));
			setResult(RESULT_OK, returnData);
		}
		else{
			setResult(RESULT_CANCELED);
		}
		// The result is set first because super.onBackPressed finishes the activity.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maxrate);
		beatRateEditText = (EditText) findViewById (R.id.MaxBeatEdit);
	}

}
