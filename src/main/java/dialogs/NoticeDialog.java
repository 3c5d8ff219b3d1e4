package dialogs;

import android.content.Context;
import android.widget.Button;

import com.rentevan.rdservice.R;

import app.dialog.OneButtonDialog;

public class NoticeDialog extends OneButtonDialog {
    public final Button positiveButton;

    public NoticeDialog(Context context) {
        super(context, R.string.notice_text);
        positiveButton = button;
    }
}
