package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rentevan.rdservice.R;

/**
 * The proxy settings form: address, port, user name, password and the enable switch, with Save,
 * Clear, Close and Test.
 */
public class ProxyDialog extends Dialog {
    public final EditText etProxyIp;
    public final EditText etProxyPort;
    public final EditText etUserName;
    public final EditText etPassword;
    public final CheckBox chkProxyEnabled;
    public final Button btnSave;
    public final Button btnClear;
    public final Button btnClose;
    public final Button btnTest;

    public ProxyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_proxy);
        etProxyIp = findViewById(R.id.etProxyIp);
        etProxyPort = findViewById(R.id.etProxyPort);
        etUserName = findViewById(R.id.etUserName);
        etPassword = findViewById(R.id.etPassword);
        chkProxyEnabled = findViewById(R.id.chkProxyEnabled);
        btnSave = findViewById(R.id.btnSave);
        btnClear = findViewById(R.id.btnClear);
        btnClose = findViewById(R.id.btnClose);
        btnTest = findViewById(R.id.btnTest);
    }
}
