/*
 * Shows a non-cancelable AlertDialog built from the alert layout, with its type taken from the low
 * three bits of flags. MB_OK gives a single OK button, while MB_EDIT adds Cancel and shows an
 * input field with a "/maxLength" counter label. One listener sends button presses to the empty
 * hook methods. A subclass overrides onClickOkEdit to receive the entered text. The dialog is
 * built and shown inside the constructor, so view and dialog are set once it returns.
 */
package n3cs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import n3cs.R;

public class NMessageBox {
    /**
     * The type occupies bits 0 to 2 of flags; the type checks ignore higher bits.
     */
    public static final int MB_OK = 0x00000000;
    protected static final int MB_EDIT = 0x00000001;
    private AlertDialog dialog = null;
    private View view;

    private void onClickCancel() {
    }

    private void onClickOk() {
    }

    /**
     * Called on OK in edit mode with the entered text, and only when that text is not empty.
     */
    public void onClickOkEdit(String text) {
    }

    public NMessageBox(Context context, final String msg, final String cap, final int flags, final int maxLength) {
        Create(context, msg, cap, flags, maxLength);
    }

    public  void close() {
        dialog.dismiss();
    }

    private void Create(Context context, final String msg, final String cap, final int flags, final int maxLength) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                      // view is read when OK is clicked; Create assigns it before the dialog is
                      // shown.
                      if ((flags&0x07) == MB_EDIT) {
                          String str = ((EditText)view.findViewById(R.id.alert_input_edit)).getText().toString();
                          if (str.length() > 0) {
                            onClickOkEdit(str);
                          }
                      } else
                          onClickOk();
                      break;
                    case DialogInterface.BUTTON_NEGATIVE:
                      onClickCancel();
                      break;
                }
            }
        };

        // Example: flags 0x09 gives type 1, which is MB_EDIT. Types 2 to 7 add no buttons.
        int type = flags & 0x07;
        if (type == MB_OK) {
            builder.setPositiveButton("OK", listener);
        } else
        if (type == MB_EDIT) {
            builder.setPositiveButton("OK", listener);
            builder.setNegativeButton(context.getResources().getString(R.string.cancel), listener);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.alert, null);
        builder.setView(view);

        TextView txtView = view.findViewById(R.id.alert_text);
        txtView.setText(msg);
        TextView txtViewCap = view.findViewById(R.id.alert_caption);
        if (cap != null)
            txtViewCap.setText(cap);
        TextInputLayout input = view.findViewById(R.id.alert_input);
        TextView txtViewNum = view.findViewById(R.id.alert_num);
        View txtViewLine = view.findViewById(R.id.alert_line);
        // The divider is hidden when there is no caption, and it is also hidden in edit mode.
        if (cap == null)
            txtViewLine.setVisibility(View.INVISIBLE);
        if (type == MB_EDIT) {
            txtViewLine.setVisibility(View.INVISIBLE);
            txtViewNum.setVisibility(View.VISIBLE);
            txtViewNum.setText("/" + maxLength);
        } else {
            input.setVisibility(View.INVISIBLE);
            txtViewNum.setVisibility(View.INVISIBLE);
        }

        // Back presses and outside touches do not dismiss the dialog; only its buttons or close()
        // do.
        builder.setCancelable(false);
        builder.create();
        dialog = builder.show();
    }

    /**
     * Returns the container in the alert layout where callers place their own content; valid after
     * construction.
     */
    public FrameLayout getView() {
        return view.findViewById(R.id.alert_data);
    }
}
