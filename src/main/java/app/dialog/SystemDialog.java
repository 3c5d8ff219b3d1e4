package app.dialog;

import android.content.Context;
import android.widget.Button;

import com.rentevan.rdservice.R;

public class SystemDialog extends OneButtonDialog {
    public final Button confirmButton;

    public SystemDialog(Context context) {
        super(context, R.string.system_dialog_text);
        confirmButton = button;
    }
}
