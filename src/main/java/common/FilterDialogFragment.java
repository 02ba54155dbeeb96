/*
 * Asks the user to confirm a deletion in an AlertDialog with a fixed message. The caller must set
 * a target fragment and request code before showing it. Delete calls that fragment's
 * onActivityResult directly.
 */
package common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quarerix.ovenrecipes.R;

/**
 * Confirms deleting what "param1" names ("all": every favourite). Delete answers the target
 * fragment's onActivityResult with RESULT_OK and "what_click" = "delete"; Cancel only closes.
 */
public class FilterDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.filter_delete_all_message)
                .setPositiveButton(R.string.filter_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("what_click", "delete");
                        // The result goes straight to the target fragment rather than through the
                        // activity, so a dialog shown without a target would fail here. The
                        // request code lets the target tell this answer apart.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(R.string.filter_cancel, null)
                .create();
    }
}
