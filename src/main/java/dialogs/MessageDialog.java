package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevan.rdservice.R;

/**
 * A message the caller sets, with an icon and OK (positive) and Cancel (negative) buttons; callers
 * hide what they don't use.
 */
public class MessageDialog extends Dialog {
    public final ImageView icon;
    public final TextView messageText;
    public final Button positiveButton;
    public final Button negativeButton;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        icon = findViewById(R.id.icon);
        messageText = findViewById(R.id.messageText);
        positiveButton = findViewById(R.id.positiveButton);
        negativeButton = findViewById(R.id.negativeButton);
    }
}
