/*
 * Builds a dialog around a RatingBar. show opens it and then waits for the first change of the
 * stars, which closes the dialog and passes the rating to the callback as a whole number of stars.
 */
package mp3.indirme.programi.v1.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/** Five stars; the first tap on them closes the dialog and hands on the rating. */
public class RatingDialog {
    public interface OnRating {
        void onRating(int rating);
    }

    private final AlertDialog.Builder builder;
    private final RatingBar stars;
    private final OnRating onRating;

    public RatingDialog(Context context, OnRating onRating) {
        this.onRating = onRating;
        stars = new RatingBar(context);
        stars.setNumStars(5);
        // Whole steps mean the listener's float is always a whole number, so the cast to int loses
        // nothing.
        stars.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(stars);
        builder = new AlertDialog.Builder(context).setView(layout);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void show() {
        AlertDialog dialog = builder.show();
        // Set after show, on the same bar the shown dialog holds. Any change fires it, including
        // one made from code.
        stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            dialog.dismiss();
            onRating.onRating((int) rating);
        });
    }
}
