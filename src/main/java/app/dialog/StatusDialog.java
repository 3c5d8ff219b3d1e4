package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevan.rdservice.R;

/**
 * A result with an icon (success or fail), its text and an OK button.
 */
public class StatusDialog extends Dialog {
    public final ImageView statusIcon;
    public final TextView messageText;
    public final Button okButton;

    public StatusDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_status);
        statusIcon = findViewById(R.id.statusIcon);
        messageText = findViewById(R.id.messageText);
        okButton = findViewById(R.id.okButton);
    }
}
