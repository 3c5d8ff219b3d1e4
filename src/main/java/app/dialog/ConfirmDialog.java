package app.dialog;

import android.content.Context;
import android.widget.Button;

import com.rentevan.rdservice.R;

public class ConfirmDialog extends OneButtonDialog {
    public final Button okButton;

    public ConfirmDialog(Context context) {
        super(context, R.string.confirm_text);
        okButton = button;
    }
}
