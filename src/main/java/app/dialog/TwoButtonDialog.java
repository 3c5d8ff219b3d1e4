package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import com.rentevan.rdservice.R;

/**
 * Asks whether to register the device, with Yes (positive) and No (negative).
 */
public class TwoButtonDialog extends Dialog {
    public final Button positiveButton;
    public final Button negativeButton;

    public TwoButtonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_two_button);
        positiveButton = findViewById(R.id.positiveButton);
        negativeButton = findViewById(R.id.negativeButton);
    }
}
