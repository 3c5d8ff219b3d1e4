package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentevan.rdservice.R;

/**
 * The update prompt: title, message, Later and Update.
 */
public class UpdateDialog extends Dialog {
    public final TextView titleText;
    public final TextView messageText;
    public final Button laterButton;
    public final Button updateButton;

    public UpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        titleText = findViewById(R.id.titleText);
        messageText = findViewById(R.id.messageText);
        laterButton = findViewById(R.id.laterButton);
        updateButton = findViewById(R.id.updateButton);
    }
}
