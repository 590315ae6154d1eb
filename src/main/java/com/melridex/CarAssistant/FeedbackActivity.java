package com.melridex.CarAssistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.FeedbackSender;

/**
 * The feedback screen: the user writes a message and sends it with the menu's send item.
 */
public class FeedbackActivity extends Activity {

	private EditText feedbackText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		feedbackText = (EditText) findViewById(R.id.feedback_text);
		findViewById(R.id.feedback_back).setOnClickListener(new FeedbackBackListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_send) {
			String text = feedbackText.getText().toString().trim();
			if (text.length() > 0) {
				FeedbackSender.send(this, text);
				Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
