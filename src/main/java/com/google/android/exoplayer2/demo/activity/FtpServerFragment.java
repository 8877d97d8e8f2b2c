/*
 * Shows a form for an FTP server address, port and optional login, prefilled from saved
 * preferences. On connect it checks the fields, saves them back to preferences, requires Wi-Fi,
 * then connects on a background thread. The connection result comes back as a message to
 * resultHandler on the main thread. That handler logs an analytics event, shows a toast and, on
 * success, opens FtpFilesActivity with the server string. The inflated view is cached in rootView,
 * so returning to the fragment reuses the same view, the values typed into it and the listeners
 * wired to it.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.demo.MyApplication;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.FtpClient;
import com.google.android.exoplayer2.ui.BaseFragment;
import com.learn.languages.x.R;

public final class FtpServerFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls so the fragment hands back the same view, with whatever the
     * user typed, when it is shown again.
     */
    private View rootView;
    private AppPreferences ftpSettings;
    /**
     * Set true on the first prefill; while it is true, later passes skip prefilling and attaching
     * listeners.
     */
    private boolean populated = false;
    private CheckBox anonymousCheckBox;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText serverEditText;
    private EditText portEditText;

    /**
     * Results from FtpClient.connect(false, resultHandler): 1 means success and carries the server in obj, -3 is
     * an authentication failure, and any other code counts as a connection failure.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // A result that arrives after the user left the screen has nowhere to show.
            if (!isAdded()) {
                return;
            }
            // Besides the codes from the connect call, the connect thread itself sends -2 for a
            // port that does not parse, and that value lands in the default branch.
            switch (msg.what) {
                case 1://success
                    StatService.onEvent(getContext(), "f_login_suc", "f_login_suc");
                    Toast.makeText(getContext(), R.string.ftp_login_suc, Toast.LENGTH_SHORT)
                            .show();
                    // String.valueOf turns a null obj into the text "null" instead of throwing, so
                    // the extra is never null.
                    String ftpServer = String.valueOf(msg.obj);
                    startActivity(new Intent(getContext(), FtpFilesActivity.class).putExtra("ftp_server",ftpServer));
                    break;
                case -3:
                    StatService.onEvent(getContext(), "f_login_f_auth", "f_login_f_auth");
                    Toast.makeText(getContext(), R.string.ftp_login_account_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    StatService.onEvent(getContext(), "f_login_f_conn", "f_login_f_conn");
                    Toast.makeText(getContext(), R.string.ftp_login_faild, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    @Override
    protected String getFragmentTag() {
        return "FTPVideosFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ftpSettings = new AppPreferences(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreates the preferences only when they are missing, so the instance built in onCreate
        // is kept.
        if (ftpSettings == null) {
            ftpSettings = new AppPreferences(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because of this early return, everything below, including the prefill and listener
        // setup, runs once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        // Inflated with a null parent, so the layout root's layout parameters are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.ftp_server, null);
        TextView hint = (TextView) rootView.findViewById(R.id.hint);
        // The hint text is replaced only for the LOCAL_AND_PC player type; otherwise the layout's
        // own text stays.
        if (MyApplication.playerType == MyApplication.PlayerType.LOCAL_AND_PC) {
            hint.setText(R.string.ftp_add_hint_player);
        }
        // LinkMovementMethod makes links inside the hint and IP texts respond to taps.
        hint.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        TextView ip = (TextView) rootView.findViewById(R.id.ip_watch);
        ip.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        String username = ftpSettings.getFtpUsername();
        String password = ftpSettings.getFtpPassword();
        String server = ftpSettings.getFtpServerAddress();
        String port = ftpSettings.getFtpPort();
        boolean anonymous = ftpSettings.isFtpAnonymous();
        serverEditText = (EditText) rootView.findViewById(R.id.edit_ftp_server);
        portEditText = (EditText) rootView.findViewById(R.id.edit_ftp_port);
        usernameEditText = (EditText) rootView.findViewById(R.id.username);
        passwordEditText = (EditText) rootView.findViewById(R.id.password);
        anonymousCheckBox = (CheckBox) rootView.findViewById(R.id.use_anonymous);
        // Set before the checkbox listener is attached below, so this initial state does not fire
        // it and does not clear the fields.
        anonymousCheckBox.setChecked(anonymous);
        //only assign value once
        if (!populated) {
            populated = true;
            if (!TextUtils.isEmpty(server)) {
                serverEditText.setText(server);
            }
            if (!TextUtils.isEmpty(port)) {
                portEditText.setText(port);
            }
            // In anonymous mode the credential fields stay disabled and empty; saved credentials
            // are shown only for a named login.
            if (anonymous) {
                usernameEditText.setEnabled(false);
                passwordEditText.setEnabled(false);
            } else {
                usernameEditText.setEnabled(true);
                passwordEditText.setEnabled(true);
                if (!TextUtils.isEmpty(username)) {
                    usernameEditText.setText(username);
                }
                if (!TextUtils.isEmpty(password)) {
                    passwordEditText.setText(password);
                }
            }
            anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton checkBox, final boolean checked) {
                    // Checking the box wipes both fields, so unchecking it again leaves them empty
                    // and the user must retype the login.
                    if (checked) {
                        usernameEditText.setEnabled(false);
                        passwordEditText.setEnabled(false);
                        usernameEditText.setText("");
                        passwordEditText.setText("");
                    } else {
                        usernameEditText.setEnabled(true);
                        passwordEditText.setEnabled(true);
                    }
                }
            });
            rootView.findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Trimming makes whitespace-only input count as empty, e.g. "  " becomes ""
                    // and is rejected below.
                    final String server = serverEditText.getText().toString().trim();
                    final String port = portEditText.getText().toString().trim();
                    // Checks run in the order server, port, then username and password; the first
                    // empty one shows a toast, takes focus and ends the click.
                    if (TextUtils.isEmpty(server)) {
                        Toast.makeText(getContext(), R.string.ftp_server_empty_hint, Toast.LENGTH_SHORT)
                                .show();
                        serverEditText.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(port)) {
                        Toast.makeText(getContext(), R.string.ftp_port_empty_hint, Toast.LENGTH_SHORT)
                                .show();
                        portEditText.requestFocus();
                        return;
                    }
                    // is anonymous login
                    final boolean anonymousChecked = anonymousCheckBox.isChecked();
                    final String username = usernameEditText.getText().toString().trim();
                    final String password = passwordEditText.getText().toString().trim();
                    // Anonymous login skips the credential checks, and the empty username and
                    // password are still saved below.
                    if (!anonymousChecked) {
                        if (TextUtils.isEmpty(username)) {
                            Toast.makeText(getContext(), R.string.username_empyt_hint, Toast.LENGTH_SHORT)
                                    .show();
                            usernameEditText.requestFocus();
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(getContext(), R.string.pas_empyt_hint, Toast.LENGTH_SHORT)
                                    .show();
                            passwordEditText.requestFocus();
                            return;
                        }
                    }
                    // Values are saved before the Wi-Fi check, so what was typed persists even
                    // when the connection is refused for lack of Wi-Fi.
                    ftpSettings.setFtpAnonymous(anonymousChecked);
                    ftpSettings.setFtpUsername(username);
                    ftpSettings.setFtpPassword(password);
                    ftpSettings.setFtpServerAddress(server);
                    ftpSettings.setFtpPort(port);
                    boolean isWifiConnected = AppUtils.isWifiConnected(getContext());
                    if (!isWifiConnected) {
                        Toast.makeText(getContext(), R.string.wifi_needed, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Network work runs off the main thread; its outcome reaches the UI only
                    // through messages to resultHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // A port that is not a number or out of range is reported as a
                            // connection failure. Anonymous login uses fixed credentials.
                            int portNumber;
                            try {
                                // For example, "21" parses to 21, while "21a" throws and sends -2,
                                // which resultHandler reports as a connection failure.
                                portNumber = Integer.parseInt(port);
                            } catch (NumberFormatException e) {
                                resultHandler.sendEmptyMessage(-2);
                                return;
                            }
                            FtpClient.reset();
                            if (anonymousChecked) {
                                FtpClient.create(getContext(), server, portNumber,
                                                "anonymous", "a@a.com")
                                        .connect(false, resultHandler);
                            } else {
                                FtpClient.create(getContext(), server, portNumber,
                                                username, password)
                                        .connect(false, resultHandler);
                            }
                        }
                    }.start();


                }
            });
        }

        return rootView;
    }
}
