/*
 * Shows an alert dialog built from the notify layout and reports each change of its checkbox to
 * the registered listener. The listener has to be set before the user toggles the box, because the
 * callback calls it without a null check. Each call to show builds and displays a new dialog and
 * replaces the stored reference.
 */
package RenneTra.HRnavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

public class NotifyDialog {
		private AlertDialog dlg;
		private Context context;
		private onNotifyDialogListener listener;

		/**
		 * Receives the checkbox's new checked state each time it changes.
		 */
		public interface onNotifyDialogListener{
			public void onNotifyDialog(boolean isChecked);
		}

		public NotifyDialog(Context context) {
			this.context = context;
		}

		public void setOnNotifyDialogListener(onNotifyDialogListener listener){
			this.listener = listener;
		}

		public void show() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			LayoutInflater inflater=LayoutInflater.from(context);

			// Inflated with no parent, and the dialog then adopts it through setView.
			View view=inflater.inflate(R.layout.notify, null);
			CheckBox checkGood = (CheckBox) view.findViewById(R.id.checkGood);

			checkGood.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					listener.onNotifyDialog(isChecked);
				}
			});

			builder.setTitle("");
			builder.setView(view);

			dlg = builder.create();
			dlg.show();
		}
}
