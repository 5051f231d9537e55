/*
 * Builds a two-field form in code. On show it takes over the send button, so the text is checked
 * before the dialog closes. A valid message is posted through ApiClient.service together with the
 * index of the chosen subject, and the answer only produces a toast.
 */
package mp3.indirme.programi.v1.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import mp3.indirme.programi.v1.R;
import mp3.indirme.programi.v1.api.ApiClient;

/** A message with a subject for the server; an empty message is refused. */
public class ContactDialog {
    private final Context context;
    private final Spinner subject;
    private final EditText message;
    private final AlertDialog.Builder builder;

    public ContactDialog(Context context) {
        this.context = context;
        subject = new Spinner(context);
        subject.setAdapter(ArrayAdapter.createFromResource(context, R.array.contact_subjects, android.R.layout.simple_spinner_dropdown_item));
        message = new EditText(context);
        message.setHint(R.string.contact_hint);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(subject);
        layout.addView(message);
        builder = new AlertDialog.Builder(context)
                .setTitle(R.string.t_contact)
                .setView(layout)
                .setPositiveButton(R.string.send, null)
                .setNegativeButton(R.string.cancel, null);
    }

    public void show() {
        AlertDialog dialog = builder.show();
        // getButton returns a button only once the dialog exists, so this must follow
        // builder.show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            // Text made only of whitespace counts as empty: the toast appears and the dialog stays
            // open for editing.
            if (message.getText().toString().trim().isEmpty()) {
                Toast.makeText(context, R.string.contact_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            // The subject is sent as its position in the spinner, so reordering contact_subjects
            // changes the number the server receives.
            ApiClient.service.postRating(context.getString(R.string.lang), subject.getSelectedItemPosition(), message.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> Toast.makeText(context, R.string.contact_sent, Toast.LENGTH_SHORT).show(), Throwable::printStackTrace);
        });
    }
}
