/*
 * Wraps an AlertDialog.Builder. The setters change the builder, and show builds a dialog from it,
 * so they count only when called before show. The constructor sets the default button labels, and
 * later setter calls replace them.
 */
package mp3.indirme.programi.v1.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import mp3.indirme.programi.v1.R;

/** A question with a positive button that runs onConfirm; the buttons say OK and Cancel unless set. */
public class ConfirmDialog {
    private final AlertDialog.Builder builder;
    private final Runnable onConfirm;

    public ConfirmDialog(Context context, Runnable onConfirm) {
        this.onConfirm = onConfirm;
        builder = new AlertDialog.Builder(context);
        setPositiveText(context.getString(R.string.ok));
        setNegativeText(context.getString(R.string.cancel));
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setPositiveText(String text) {
        // Only the positive button runs onConfirm; AlertDialog closes the dialog itself after the
        // click.
        builder.setPositiveButton(text, (dialog, which) -> onConfirm.run());
    }

    public void setNegativeText(String text) {
        builder.setNegativeButton(text, null);
    }

    public void setNegativeVisible(boolean visible) {
        if (!visible) {
            // A null label drops the negative button. Passing true changes nothing, so a hidden
            // button comes back only through setNegativeText.
            builder.setNegativeButton(null, null);
        }
    }

    public void show() {
        builder.show();
    }
}
