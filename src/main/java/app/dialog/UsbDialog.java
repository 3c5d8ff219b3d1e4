package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rentevan.rdservice.R;

/**
 * The USB host support message; it closes with Back or a touch outside.
 */
public class UsbDialog extends Dialog {
    public final TextView tvMessage;

    public UsbDialog(Context context) {
        super(context);
        setTitle("USB Diagnostic");
        setContentView(R.layout.dialog_usb);
        tvMessage = findViewById(R.id.messageText);
    }
}
