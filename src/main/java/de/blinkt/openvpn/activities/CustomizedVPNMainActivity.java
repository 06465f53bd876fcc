/*
 * Runs a one-screen VPN client. On creation it imports a bundled OpenVPN configuration from the
 * app's raw resources into a VpnProfile, inlines the certificate and key files it refers to from
 * other raw resources, saves the profile through ProfileManager and records its UUID in shared
 * preferences. The connect button copies the entered credentials into that profile and either
 * launches LaunchVPN or stops the bound OpenVPNService. VpnStatus state and byte-count callbacks
 * drive the status text, a seven-step progress bar and a traffic line. Other buttons open a
 * settings fragment, a payment dialog chosen by PAY_MODE, or background HTTP POSTs to
 * VPN_CHARGE_URL that show login details or cancel a subscription.
 */
package de.blinkt.openvpn.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.fragments.GeneralSettings;
import de.blinkt.openvpn.fragments.PaymentDialogFragment;
import de.blinkt.openvpn.fragments.Utils;
import de.blinkt.openvpn.fragments.WebPaymentDialogFragment;
import de.blinkt.openvpn.views.FileSelectLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The activity is its own click, state and byte-count listener. Its VpnStatus callbacks send all
 * view changes through runOnUiThread.
 */
public class CustomizedVPNMainActivity extends BaseActivity implements View.OnClickListener, VpnStatus.StateListener, VpnStatus.ByteCountListener {

    private ImageButton mBtnConnect, mBtnSetting;
    private RelativeLayout mLayoutContainer;
    private EditText mTxtUsername, mTxtPassword, mProfilename;
    private AppCompatCheckBox mCheckBxRemember;
    private TextView mTxtStatus, mTxtSpeed;
    private ProgressBar mProgress;
    private LinearLayout mLogLayout;
    private Button mBtnGetLogin,mBtnViewLogin,mBtnCancel;

    /**
     * Non-null only while the service is bound, between onServiceConnected and
     * onServiceDisconnected or onPause. disconnectVPN checks it before stopping the tunnel.
     */
    private IOpenVPNServiceInternal mService;
    private String mLastStatusMessage, mEmbeddedPwFile;

    /**
     * Converts the raw binder into the service's AIDL interface. It is bound in onResume and
     * unbound in onPause.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }

    };
    private GeneralSettings mSettingFragment;
    private SharedPreferences pref;
    public static String VPN_PRICE_LABEL="Only: \u00a31.50/month";
    /**
     * Public mutable settings that default to empty strings. An empty publishable key hides the
     * cancel button and keeps the card payment dialog from opening. VPN_CHARGE_URL is joined
     * directly to endpoint names such as viewVPN.php, so it has to end with a path separator.
     */
    public static String VPN_STRIPE_PUBLISHABLE_KEY="",VPN_CHARGE_URL="",MacAddress="",DeviceID="",DEVICEID_FOLDER="",CLIENT="",PAY_MODE="";
    /**
     * Holds the background import started from onCreate. It parses the bundled configuration and
     * fills mVpnProfile.
     */
    private AsyncTask<Void, Void, Integer> mImportTask;
    private Uri mSourceUri;
    private Uri client_ovpn;
    private String mAliasName = null;
    private Map<Utils.FileType, FileSelectLayout> fileSelectMap = new HashMap<>();
    private Vector<String> mLogEntries = new Vector<>();
    private final String SHARE_PREF = "VPN_PREF";
    /**
     * UUID of the saved profile, read back from preferences when a VPN is already active at
     * startup.
     */
    private String mProfileUUID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_customized_vpnmain);
        mBtnConnect = (ImageButton) findViewById(R.id.imgbtn_connect);
        mBtnSetting = (ImageButton) findViewById(R.id.imgbtn_settings);
        mTxtStatus = (TextView) findViewById(R.id.txtview_status);
        mTxtUsername = (EditText) findViewById(R.id.edittext_username);
        mTxtPassword = (EditText) findViewById(R.id.edittext_password);
        mCheckBxRemember =(AppCompatCheckBox) findViewById(R.id.checkbox_rememeber);
        mBtnGetLogin = (Button)findViewById(R.id.btn_get_login);
        mBtnCancel = (Button)findViewById(R.id.btn_cancel);
        mBtnViewLogin = (Button) findViewById(R.id.btn_view_login);

        mProgress = (ProgressBar) findViewById(R.id.progressbar_status);
        mTxtSpeed = (TextView) findViewById(R.id.textview_speed);
        mLayoutContainer=(RelativeLayout)findViewById(R.id.relativelayout_container);
        mSettingFragment = new GeneralSettings();
        pref=getSharedPreferences(SHARE_PREF,MODE_PRIVATE);
        // Builds a URI for the raw resource named client_ovpn. Its path segments, raw and
        // client_ovpn, later seed findFileRaw's directory search.
        String client_ovpn_path = "android.resource://" + getApplicationContext().getPackageName() + "/raw/" + "client_ovpn";
        client_ovpn =Uri.parse(client_ovpn_path);

        // Registered here and removed in onDestroy, so the screen receives tunnel updates for its
        // whole lifetime, not only while resumed.
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);

        mBtnConnect.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnGetLogin.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnViewLogin.setOnClickListener(this);
        // With no publishable key configured there is no card subscription to cancel, so the
        // button is hidden.
        if(VPN_STRIPE_PUBLISHABLE_KEY.isEmpty()) {
            mBtnCancel.setVisibility(View.GONE);
        }

        mBtnGetLogin.setPaintFlags(mBtnGetLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mBtnViewLogin.setPaintFlags(mBtnGetLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mBtnCancel.setPaintFlags(mBtnGetLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);



        // The Remember flag is stored as soon as it toggles. The username and password themselves
        // are only written when isValidateForm passes.
        mCheckBxRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.edit().putBoolean("Remember",b).apply();
            }
        });
        // The maximum of 7 matches the CONNECTED step in updateState, so a finished connection
        // fills the bar.
        mProgress.setMax(7);

        // If a tunnel is already up, the stored profile is reloaded by UUID rather than
        // re-imported. Otherwise mVpnProfile is still null on a fresh activity, so the import
        // always runs. Because the import is asynchronous, a connect tap before it finishes finds
        // no profile and is ignored.
        if(VpnStatus.isVPNActive()){
            mProfileUUID=pref.getString("UUID","");
            mVpnProfile=ProfileManager.get(CustomizedVPNMainActivity.this,mProfileUUID);
            onChangeUIStatus(true);
        }else{
            if (mVpnProfile == null) {
                startImportTask(client_ovpn, "client_ovpn");
            }
            onChangeUIStatus(false);
        }

        // Restores the stored credentials only when Remember was checked. Otherwise the fields are
        // cleared.
        if(pref.getBoolean("Remember",false)){
            mCheckBxRemember.setChecked(true);
            mTxtUsername.setText(pref.getString("Username",""));
            mTxtPassword.setText(pref.getString("Password",""));
        }else {
            mCheckBxRemember.setChecked(false);
            mTxtUsername.setText("");
            mTxtPassword.setText("");
        }

    }

    @Override
    protected void onResume() {
        // Bind to the service
        super.onResume();
        // BIND_AUTO_CREATE starts the service if it is not running. The START_SERVICE action is
        // what OpenVPNService expects for this binding.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bind in onResume. Leaving it out would leak the service connection when
        // the activity is paused.
        unbindService(mConnection);
    }

    @Override
    protected void onDestroy() {
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
        super.onDestroy();
    }

    /**
     * True swaps only the connect icon and leaves the status text to updateState. False also
     * resets the text to Disconnected. Both go through runOnUiThread because callers may be on the
     * VPN status thread.
     */
    public void onChangeUIStatus(boolean status){
        if(status){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnConnect.setImageDrawable(ContextCompat.getDrawable(CustomizedVPNMainActivity.this, R.drawable.connectover));
                }
            });

        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnConnect.setImageDrawable(ContextCompat.getDrawable(CustomizedVPNMainActivity.this, R.drawable.connect));
                    mTxtStatus.setText("Disconnected");

                }
            });
        }
    }


    /**
     * Checks the username first, then the password, and shows a toast for the first one that is
     * empty. For example, username a with an empty password toasts about the password, returns
     * false and leaves preferences untouched. On success it stores both values when Remember is
     * checked and blanks them when it is not.
     */
    public boolean isValidateForm(){
        boolean isValid=false;
        if(mTxtUsername.getText().toString().isEmpty()){
            Toast.makeText(this,"Please enter username.",Toast.LENGTH_SHORT).show();
        }else if(mTxtPassword.getText().toString().isEmpty()){
            Toast.makeText(this,"Please enter password.",Toast.LENGTH_SHORT).show();
        }else {
            isValid=true;
            if(mCheckBxRemember.isChecked()){
                pref.edit().putString("Username",mTxtUsername.getText().toString()).apply();
                pref.edit().putString("Password",mTxtPassword.getText().toString()).apply();
            }else {
                pref.edit().putString("Username","").apply();
                pref.edit().putString("Password","").apply();
            }
        }
        return isValid;
    }


    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Maps the status string to a step from 0 to 7 of the progress bar plus a short label. For
     * example, ASSIGN_IP gives 5 of 7 and Assigning ip address... Unknown states fall to the
     * default and show Disconnected with an empty bar.
     */
    @Override
    public void updateState(final String state, String logmessage, int localizedResId, ConnectionStatus level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Caches the latest readable log line from VpnStatus each time the state changes.
                mLastStatusMessage = VpnStatus.getLastCleanLogMessage(CustomizedVPNMainActivity.this);
                String status_msg = "";
                int progress_value = 0;
                switch (state) {
                    case "CONNECTING":
                        progress_value = 1;
                        status_msg = "Connecting...";
                        break;
                    case "WAIT":
                        progress_value = 2;
                        status_msg = "Waiting for server reply";
                        break;
                    case "AUTH":
                        progress_value = 3;
                        status_msg = "Authenticating...";
                        break;
                    case "GET_CONFIG":
                        progress_value = 4;
                        status_msg = "Getting configuration...";
                        break;
                    case "ASSIGN_IP":
                        progress_value = 5;
                        status_msg = "Assigning ip address...";
                        break;
                    case "ADD_ROUTES":
                        progress_value = 6;
                        status_msg = "Adding routes...";
                        break;
                    case "CONNECTED":
                        progress_value = 7;
                        status_msg = "Connected";
                        break;
                    case "DISCONNECTED":
                        progress_value = 0;
                        status_msg = "Disconnected";
                        break;
                    case "RECONNECTING":
                        progress_value = 1;
                        status_msg = "Reconnecting...";
                        break;
                    case "EXITING":
                        progress_value = 5;
                        status_msg = "Exiting...";
                        break;
                    case "RESOLVE":
                        progress_value = 3;
                        status_msg = "Resolving...";
                        break;
                    case "TCP_CONNECT":
                        progress_value = 1;
                        status_msg = "Connecting...";
                        break;
                    case "CONNECTRETRY":
                        progress_value = 0;
                        status_msg = "Waiting...";
                        break;
                    // When no process is running, or the user declines the VPN permission, the
                    // connect icon also goes back to its idle image. This undoes the connected
                    // image set early by startOrStopVPN.
                    case "NOPROCESS":
                        progress_value = 0;
                        status_msg = "Disconnected";
                        onChangeUIStatus(false);
                        break;
                    case "USER_VPN_PERMISSION_CANCELLED":
                        progress_value = 0;
                        status_msg = "Disconnected";
                        onChangeUIStatus(false);
                        break;
                    default:
                        progress_value = 0;
                        status_msg = "Disconnected";
                }
                mTxtStatus.setText(status_msg);
                mProgress.setProgress(progress_value);
            }
        });

    }

    /**
     * Formats total bytes in and out together with the per-update differences, halved before being
     * formatted as rates. For example, diffIn 4096 is passed as 2048 with the rate flag set. The
     * string is built on the calling thread and only setText is posted to the UI thread.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        Resources res = getResources();
        final String netstat = String.format(getString(R.string.statusline_bytecount),
                OpenVPNService.humanReadableByteCount(in, false, res),
                OpenVPNService.humanReadableByteCount(diffIn / 2L, true, res),
                OpenVPNService.humanReadableByteCount(out, false, res),
                OpenVPNService.humanReadableByteCount(diffOut / 2L, true, res));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtSpeed.setText(netstat);
            }
        });
    }

    /**
     * Null until the import task finishes or a saved profile is loaded. doImport assigns it from
     * the background thread.
     */
    private VpnProfile mVpnProfile;
    @Override
    public void onClick(View view) {
        // A connect tap does nothing while no profile is loaded. Otherwise the current field
        // values are copied into the profile, so startVPN saves them with it.
        if (view == mBtnConnect) {
            if(mVpnProfile!=null) {
                if (isValidateForm()) {
                    mVpnProfile.mUsername = mTxtUsername.getText().toString();
                    mVpnProfile.mPassword = mTxtPassword.getText().toString();
                    startOrStopVPN(mVpnProfile);
                }
            }
        } else if (view == mBtnSetting) {
            // Records that the settings fragment is showing, so that onBackPressed removes it
            // instead of closing the activity.
            IS_SETTINGS=true;
            getFragmentManager().beginTransaction().replace(R.id.framelayout_container,mSettingFragment).commit();
            mLayoutContainer.setVisibility(View.GONE);
        }else if(view == mBtnGetLogin){
            showPaymentDialog();
        }else if(view == mBtnViewLogin){
            new ViewLoginDetail().execute();
        }else if(view == mBtnCancel){
            new CancelVPNSubscription().execute();
        }
    }
    private boolean IS_SETTINGS=false;
    @Override
    public void onBackPressed() {
        if(IS_SETTINGS){
            IS_SETTINGS=false;
            getFragmentManager().beginTransaction().remove(mSettingFragment).commit();
            mLayoutContainer.setVisibility(View.VISIBLE);
        }
        else
            super.onBackPressed();
    }

    private ProfileManager getPM() {
        return ProfileManager.getInstance(this);
    }

    /**
     * The profile is saved before LaunchVPN starts because LaunchVPN receives only the UUID and
     * has to load the profile by it.
     */
    private void startVPN(VpnProfile profile) {
        getPM().saveProfile(this, profile);
        Intent intent = new Intent(this, LaunchVPN.class);
        intent.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Marks the connected profile as disconnected first, then asks the service to stop. If the
     * service is not bound, only that mark changes. A remote failure is logged to VpnStatus.
     */
    private void disconnectVPN(){
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mService != null) {
            try {
                mService.stopVPN(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }
    }
    /**
     * Acts as a toggle. It stops the tunnel only when a VPN is active and its last connected
     * profile is this one; in every other case it starts this profile. The connected icon is set
     * right away, and updateState puts it back if the tunnel ends or permission is refused.
     */
    private void startOrStopVPN(VpnProfile profile) {
        if (VpnStatus.isVPNActive() && profile.getUUIDString().equals(VpnStatus.getLastConnectedVPNProfile())) {
            disconnectVPN();
        }
        else {
            startVPN(profile);
            onChangeUIStatus(true);
        }

    }
    /**
     * Path segments are stored before the task starts so that findFileRaw, run from doImport on
     * the worker thread, can search directories derived from the source URI.
     */
    private void startImportTask(final Uri data, final String possibleName) {
        mPathsegments = data.getPathSegments();

        mImportTask = new AsyncTask<Void, Void, Integer>() {
            ProgressBar mProgress;

            @Override
            protected void onPreExecute() {
                mProgress = new ProgressBar(CustomizedVPNMainActivity.this);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                InputStream is;
                try {
                    is = getContentResolver().openInputStream(data);
                    doImport(is);
                    if (mVpnProfile == null)
                        return -3;
                } catch (FileNotFoundException | SecurityException e) {
                    // We had an error, but the message did not go to the user...
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        return -2;
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 0) {
                }
            }
        }.execute();
    }

    /**
     * Parsing, conversion and file embedding all run on the worker thread. Any read or parse error
     * leaves mVpnProfile null, which doInBackground reports as -3. The try-with-resources block
     * closes the reader and the input stream beneath it.
     */
    private void doImport(InputStream is) {
        // Parse OpenVPN Config
        ConfigParser cp = new ConfigParser();
        try (InputStreamReader isr = new InputStreamReader(is)) {
            cp.parseConfig(isr);
            mVpnProfile = cp.convertProfile();
            embedFiles(cp);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            Math.log(R.string.error_reading_config_file);
            mVpnProfile = null;
        }


    }

    /**
     * Replaces each file reference in the freshly converted profile with inline content, then
     * swaps out the previously imported profile for this one. The PKCS12 alias has to be taken
     * from the original file name here, before the embedFile call below overwrites that field with
     * content. For example, a readable client.p12 gives the alias client.
     */
    void embedFiles(ConfigParser cp) {
        if (mVpnProfile.mPKCS12Filename != null) {
            File pkcs12file = findFileRaw(mVpnProfile.mPKCS12Filename);

            if (pkcs12file != null)
                mAliasName = pkcs12file.getName().replace(".p12", "");
            else
                mAliasName = "Imported PKCS12";
        }
        mVpnProfile.mCaFilename = embedFile(mVpnProfile.mCaFilename, Utils.FileType.CA_CERTIFICATE, false);
        mVpnProfile.mClientCertFilename = embedFile(mVpnProfile.mClientCertFilename, Utils.FileType.CLIENT_CERTIFICATE, false);
        mVpnProfile.mClientKeyFilename = embedFile(mVpnProfile.mClientKeyFilename, Utils.FileType.KEYFILE, false);
        mVpnProfile.mTLSAuthFilename = embedFile(mVpnProfile.mTLSAuthFilename, Utils.FileType.TLS_AUTH_FILE, false);
        mVpnProfile.mPKCS12Filename = embedFile(mVpnProfile.mPKCS12Filename, Utils.FileType.PKCS12, false);
        // Only the CRL passes true, so a CRL that cannot be found leaves its field null instead of
        // keeping the bare name.
        mVpnProfile.mCrlFilename = embedFile(mVpnProfile.mCrlFilename, Utils.FileType.CRL_FILE, true);
        if (cp != null) {
            mEmbeddedPwFile = cp.getAuthUserPassFile();
            // The auth-user-pass file named in the configuration is embedded the same way, and the
            // result is kept in mEmbeddedPwFile.
            mEmbeddedPwFile = embedFile(cp.getAuthUserPassFile(), Utils.FileType.USERPW_FILE, false);
        }
        // Each onCreate without an active tunnel imports again. Removing the profile whose UUID
        // was stored last time stops copies from piling up in ProfileManager.
        VpnProfile oldProfile = ProfileManager.get(this, pref.getString("UUID", ""));
        if (oldProfile != null)
            removeProfile(oldProfile);
        saveProfile();

    }

    protected void removeProfile(VpnProfile profile) {
        ProfileManager.getInstance(this).removeProfile(this, profile);
    }

    /**
     * Names the profile after the app label with a _VPN suffix, then adds it, writes it and writes
     * the profile list. The UUID stored last is what onCreate reloads and what the next import
     * removes.
     */
    private void saveProfile() {
        mVpnProfile.mName=getApplicationName(this)+"_VPN";
        ProfileManager vpl = ProfileManager.getInstance(this);
        vpl.addProfile(mVpnProfile);
        vpl.saveProfile(this, mVpnProfile);
        vpl.saveProfileList(this);
        pref.edit().putString("UUID",mVpnProfile.getUUID().toString()).apply();
    }

    /**
     * Splits on dots and looks up the part before the first one. For example, ca.crt gives the
     * base name ca and the extension crt, and the content is read from the raw resource ca. Text
     * already in embedded form is returned as it is. A name without a dot passes a null extension.
     * Null input returns null.
     */
    private String embedFile(String filename, Utils.FileType type, boolean onlyFindFileAndNullonNotFound) {
        String data = null;

        if (filename == null)
            return null;

        String[] parts=filename.split("\\.");
        String baseName=parts[0];



        if (VpnProfile.isEmbedded(baseName)) {
            data=baseName;
        } else {
            Uri possibleFile = findFile(baseName);
            if (possibleFile == null) {
                if (onlyFindFileAndNullonNotFound)
                    return null;

                data=baseName;

            } else {
                data = readFileContent(possibleFile,parts.length > 1 ? parts[1] : null,false);
            }
        }

        return data;
    }


    /**
     * Produces the display-name tag, the resource name with its extension, the inline tag and then
     * the content. For example, a resource URI ending in /raw/ca with extension crt gets the
     * display name ca.crt. The URI must contain /raw/, or the split index fails. An IOException
     * while reading returns null, and that null becomes the profile field.
     */
    String readFileContent(Uri possibleFile,String fileExt,boolean base64encode) {
        byte[] filedata;
        try {
            filedata = readBytesFromFile(possibleFile);
        } catch (IOException e) {
            return null;
        }

        String data;
        if (base64encode) {
            data = Base64.encodeToString(filedata, Base64.DEFAULT);
        } else {
            // Without base64 the bytes are decoded with the platform default charset, which is
            // UTF-8 on Android.
            data = new String(filedata);
        }

        return VpnProfile.DISPLAYNAME_TAG
                + possibleFile.toString().split("/raw/")[1]+(fileExt == null ? "" : "."+fileExt)
                + VpnProfile.INLINE_TAG
                + data;
    }
    /**
     * Copies the stream in 1024-byte chunks into memory. A failure to open the URI propagates to
     * the caller as an IOException.
     */
    private byte[] readBytesFromFile(Uri file) throws IOException {
        InputStream input = getContentResolver().openInputStream(file);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = input.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            input.close();

        } catch (IOException e) {

        }



        return outputStream.toByteArray();
    }
    /**
     * Searches for a readable file. Candidate directories are every leading prefix of the source
     * URI's path segments, plus external storage and the filesystem root. For example, raw and
     * client_ovpn give /raw/client_ovpn and /raw. For each directory it tries ever longer tail
     * paths of the file name, so certs/my.p12 tries my.p12 first and then certs/my.p12. A HashSet
     * holds the directories, so the order they are searched in is not defined, and the first
     * readable match is returned.
     */
    private File findFileRaw(String filename) {
        if (filename == null || filename.equals(""))
            return null;

        File sdcard = Environment.getExternalStorageDirectory();
        File root = new File("/");

        HashSet<File> dirlist = new HashSet<>();
        for (int i = mPathsegments.size() - 1; i >= 0; i--) {
            String path = "";
            for (int j = 0; j <= i; j++) {
                path = path + "/" + mPathsegments.get(j);
            }
            // Also try the path when used as an absolute path
            if (path.indexOf(':') != -1 && path.lastIndexOf('/') > path.indexOf(':')) {
                String possibleDir = path.substring(path.indexOf(':') + 1, path.length());
                try {
                    possibleDir = URLDecoder.decode(possibleDir, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
                possibleDir = possibleDir.substring(0, possibleDir.lastIndexOf('/'));
                dirlist.add(new File(sdcard, possibleDir));
            }
            dirlist.add(new File(path));

        }
        dirlist.add(sdcard);
        dirlist.add(root);


        String[] fileparts = filename.split("/");
        for (File rootdir : dirlist) {
            String suffix = "";
            for (int i = fileparts.length - 1; i >= 0; i--) {
                if (i == fileparts.length - 1)
                    suffix = fileparts[i];
                else
                    suffix = fileparts[i] + "/" + suffix;

                File file = new File(rootdir, suffix);
                if (file.canRead())
                    return file;
            }
        }
        return null;
    }

    /**
     * Keeps only the text before the first dot and returns a raw-resource URI for it without
     * checking that it exists. A missing resource only shows up when it is opened for reading.
     */
    private Uri findFile(String filename) {
        String parts[]=filename.split("\\.");
        String filepath = "android.resource://" + getApplicationContext().getPackageName() + "/raw/" + parts[0];
        return  Uri.parse(filepath);
    }


    /**
     * A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used
     * instead of a string resource.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
    private transient List<String> mPathsegments;

    /**
     * PAY_MODE picks the card dialog, a confirmation followed by the web payment dialog, or a
     * chooser that leads to either one. Any other value shows nothing. Before each fragment is
     * shown, an earlier one with the same tag is removed so they don't stack, and the transaction
     * goes on the back stack. The card dialog is made non-cancelable and needs a non-empty
     * publishable key.
     */
    public void showPaymentDialog(){
        if(PAY_MODE.equals("stripe")) {
            if(!VPN_STRIPE_PUBLISHABLE_KEY.isEmpty()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog_stripe_payment");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                PaymentDialogFragment mPaymentFragment = new PaymentDialogFragment();
                mPaymentFragment.show(ft, "dialog_stripe_payment");
                mPaymentFragment.setCancelable(false);
            }
        }else if(PAY_MODE.equals("paypal")) {
            AlertDialog.Builder builder=new AlertDialog.Builder(CustomizedVPNMainActivity.this);
            builder.setMessage("Once your payment has been successfully processed we will email you your login details.");
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    FragmentTransaction ft=getFragmentManager().beginTransaction();
                    Fragment prev=getFragmentManager().findFragmentByTag("dialog_paypal_payment");
                    if(prev!=null){
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    WebPaymentDialogFragment mPaypalPaymentFragment=new WebPaymentDialogFragment();
                    mPaypalPaymentFragment.show(ft,"dialog_paypal_payment");


                }
            });
            builder.setCancelable(false);
            builder.show();
        }else if(PAY_MODE.equals("both")){
            // In the chooser, the negative button runs the same confirmation-then-web-dialog flow
            // as the second mode, and the positive button runs the card flow.
            new AlertDialog.Builder(CustomizedVPNMainActivity.this)
                    .setMessage("Please select your payment gateway.")
                    .setNegativeButton("Pay with PayPal", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            AlertDialog.Builder builder=new AlertDialog.Builder(CustomizedVPNMainActivity.this);
                            builder.setMessage("Once your payment has been successfully processed we will email you your login details.");
                            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    FragmentTransaction ft=getFragmentManager().beginTransaction();
                                    Fragment prev=getFragmentManager().findFragmentByTag("dialog_paypal_payment");
                                    if(prev!=null){
                                        ft.remove(prev);
                                    }
                                    ft.addToBackStack(null);
                                    WebPaymentDialogFragment mPaypalPaymentFragment=new WebPaymentDialogFragment();
                                    mPaypalPaymentFragment.show(ft,"dialog_paypal_payment");


                                }
                            });
                            builder.setCancelable(false);
                            builder.show();

                        }
                    })
                    .setPositiveButton("Pay with Card", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if(!VPN_STRIPE_PUBLISHABLE_KEY.isEmpty()) {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                Fragment prev = getFragmentManager().findFragmentByTag("dialog_stripe_payment");
                                if (prev != null) {
                                    ft.remove(prev);
                                }
                                ft.addToBackStack(null);
                                PaymentDialogFragment mPaymentFragment = new PaymentDialogFragment();
                                mPaymentFragment.show(ft, "dialog_stripe_payment");
                                mPaymentFragment.setCancelable(false);
                            }
                        }
                    }).show();

        }
    }

    /**
     * Reads the email saved in the MyPrefsFile13 preferences and posts it with MacAddress,
     * DeviceID and Client as form fields to viewVPN.php under VPN_CHARGE_URL. It then shows the
     * message field of the JSON reply in an alert.
     */
    public class ViewLoginDetail extends AsyncTask<String, String, String> {

        /**
         * Created when the task object is created, which happens on the UI thread in onClick. It
         * is shown in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog pg = new ProgressDialog(CustomizedVPNMainActivity.this);
        String Emailaddress="";
        public ViewLoginDetail() {
            // A missing Email key gives an empty string, which is still sent as the field value.
            Emailaddress=getSharedPreferences("MyPrefsFile13",MODE_PRIVATE).getString("Email","");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Getting data...");
            pg.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String strRes = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(VPN_CHARGE_URL+"viewVPN.php");


            BasicNameValuePair emailPair = new BasicNameValuePair("EmailAddress", String.valueOf(Emailaddress));
            BasicNameValuePair macAddressPair = new BasicNameValuePair("MacAddress", String.valueOf(MacAddress));
            BasicNameValuePair deviceIdPair = new BasicNameValuePair("DeviceID", String.valueOf(DeviceID));
            BasicNameValuePair clientPair = new BasicNameValuePair("Client", String.valueOf(CLIENT));

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(emailPair);
                nameValuePairs.add(macAddressPair);
                nameValuePairs.add(deviceIdPair);
                nameValuePairs.add(clientPair);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // An IOException during the request leaves strRes empty. onPostExecute then fails
                // to parse it and shows the default message.
                HttpResponse response = httpclient.execute(httppost);
                strRes = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }


            return strRes;
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            // The default text stays whenever the reply is not JSON or has no message key. For
            // example, the reply {"message":"abc"} shows abc.
            String msg="User does not exist.";
            JSONObject jObj;
            try {
                jObj = new JSONObject(result);
                msg=jObj.getString("message");
            }catch (Exception e){

            }
            AlertDialog.Builder builder=new AlertDialog.Builder(CustomizedVPNMainActivity.this);
            builder.setMessage(msg);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();


        }
    }

    /**
     * Posts MacAddress, DeviceID and Client, but no email, to cancelVPN.php under VPN_CHARGE_URL.
     * A progress dialog is shown for the length of the request.
     */
    public class CancelVPNSubscription extends AsyncTask<String, String, String> {

        ProgressDialog pg = new ProgressDialog(CustomizedVPNMainActivity.this);
        public CancelVPNSubscription() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Cancelling subscription...");
            pg.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String strRes = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(VPN_CHARGE_URL+"cancelVPN.php");

            BasicNameValuePair macAddressPair = new BasicNameValuePair("MacAddress", String.valueOf(MacAddress));
            BasicNameValuePair deviceIdPair = new BasicNameValuePair("DeviceID", String.valueOf(DeviceID));
            BasicNameValuePair clientPair = new BasicNameValuePair("Client", String.valueOf(CLIENT));

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(macAddressPair);
                nameValuePairs.add(deviceIdPair);
                nameValuePairs.add(clientPair);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                strRes = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }


            return strRes;
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            // Only a body exactly equal to Cancelled, case-sensitive, counts as success. Any other
            // reply, including the empty string left by a failed request, shows the
            // no-subscription message.
            if(result.equals("Cancelled")) {
                Toast.makeText(CustomizedVPNMainActivity.this, result, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(CustomizedVPNMainActivity.this, "You don't have subscription for VPN", Toast.LENGTH_LONG).show();
            }


        }
    }
}
