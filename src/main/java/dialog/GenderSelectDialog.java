/*
 * Turns a stored code into the checked row of a single-choice list: row i shows the i-th label and
 * stands for CODES[i]. A tap stores that code, passes it to the listener and closes the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.galviza.obrerel.lite.R;

import java.util.Arrays;

/** Picks a gender: "M", "F" or "N" (prefer not to say). */
public class GenderSelectDialog {
    /**
     * Keeps the same order as the labels built in show: male, female, then prefer not to say.
     */
    private static final String[] CODES = {"M", "F", "N"};
    private final Context context;
    private String selectedSex;
    private OnGenderSelectedListener listener;

    public interface OnGenderSelectedListener {
        void onGenderSelected(String gender);
    }

    public GenderSelectDialog(Context context) {
        this.context = context;
    }

    public void setSelectedSex(String sex) {
        selectedSex = sex;
    }

    public void setOnGenderSelectedListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = {context.getString(R.string.male), context.getString(R.string.female),
                context.getString(R.string.i_prefer_not_to_say)};
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, Arrays.asList(CODES).indexOf(selectedSex), (dialog, which) -> {
                    selectedSex = CODES[which];
                    if (listener != null) {
                        listener.onGenderSelected(selectedSex);
                    }
                    dialog.dismiss();
                })
                .show();
    }
}
