/*
 * Turns a stored code into the checked row of a single-choice list and back again. CODES and
 * LABELS are parallel arrays, so row i shows LABELS[i] and stands for CODES[i]. A tap stores that
 * code, passes it to the listener and closes the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.galviza.obrerel.lite.R;

import java.util.Arrays;

/** Picks an age range: "0-12", "13-17", "18-25", "26-30", "31-99" or "N" (prefer not to say). */
public class AgeSelectDialog {
    /**
     * Must keep the same order and length as LABELS, since one row index picks from both arrays.
     */
    private static final String[] CODES = {"0-12", "13-17", "18-25", "26-30", "31-99", "N"};
    private static final int[] LABELS = {R.string.age_12, R.string.age_17, R.string.age_25, R.string.age_30,
            R.string.more_than_30, R.string.i_prefer_not_to_say};
    private final Context context;
    private String selectedAge;
    private OnAgeSelectedListener listener;

    public interface OnAgeSelectedListener {
        void onAgeSelected(String age);
    }

    public AgeSelectDialog(Context context) {
        this.context = context;
    }

    public void setSelectedAge(String age) {
        selectedAge = age;
    }

    public void setOnAgeSelectedListener(OnAgeSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(LABELS[i]);
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, Arrays.asList(CODES).indexOf(selectedAge), (dialog, which) -> {
                    selectedAge = CODES[which];
                    if (listener != null) {
                        listener.onAgeSelected(selectedAge);
                    }
                    dialog.dismiss();
                })
                .show();
    }
}
