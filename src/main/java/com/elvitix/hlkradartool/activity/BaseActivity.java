/*
 * Gives every screen the same set of objects, built in onCreate: a main-thread Handler, a loading
 * dialog that cannot be cancelled, a disconnect hint whose confirm closes the screen, and a blank
 * hint. A static instance follows the screen most recently created or resumed, and onDestroy
 * clears it only while it still points at the screen being destroyed. Destroying a screen also
 * drops its pending Handler posts and closes any of its dialogs still shown. Settings and the
 * cache folder come from DemoApplication, which log saving and file sharing build on.
 */
package com.elvitix.hlkradartool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.view.AreaAddWindowHint;
import com.elvitix.hlkradartool.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The base of every screen: the shared dialogs, the handler, toasts, settings and log files. */
public class BaseActivity extends AppCompatActivity {
    /**
     * The screen most recently created or resumed. Destroying a screen further back does not clear
     * it while another screen is current.
     */
    private static BaseActivity instance;
    /** Kotlin callers reach getInstance() as BaseActivity.getInstance(), Java ones through Companion. */
    public static final Companion Companion = new Companion();

    public Context mContext;
    /**
     * Bound to the main looper, so its posts run on the UI thread; onDestroy removes them all so
     * none runs after the screen is gone.
     */
    public Handler mHandler;
    public LoadingDialog loadingDialog;
    /** Says that the module disconnected; its confirm leaves the screen. */
    public AreaAddWindowHint disconnectStatusHint;
    public AreaAddWindowHint areaAddWindowHint;

    public static final class Companion {
        public BaseActivity getInstance() {
            return instance;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mContext = this;
        mHandler = new Handler(Looper.getMainLooper());
        loadingDialog = new LoadingDialog(this, R.style.dialog_style);
        // Back cannot close the loading dialog, so whoever shows it has to dismiss it, as
        // BLEListActivity does on every connect outcome.
        loadingDialog.setCancelable(false);
        // Its cancel does nothing and its confirm finishes this screen.
        disconnectStatusHint = new AreaAddWindowHint(this, R.style.dialog_style, getString(R.string.bluetooch_disconnect),
                new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void cancelListener() {
                    }

                    @Override
                    public void refreshListener() {
                        finish();
                    }
                }, "", true, "", "");
        // Built with empty texts and no listener.
        areaAddWindowHint = new AreaAddWindowHint(this, R.style.dialog_style, "", null, "", false, "", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes a screen current again when the user returns to it from one above.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // Only dialogs still on screen are dismissed, before the window they belong to goes away.
        for (android.app.Dialog d : new android.app.Dialog[]{loadingDialog, disconnectStatusHint, areaAddWindowHint}) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        if (instance == this) {
            instance = null;
        }
    }

    public Context getMContext() {
        return mContext;
    }

    public Handler getMHandler() {
        return mHandler;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public AreaAddWindowHint getDisconnectStatusHint() {
        return disconnectStatusHint;
    }

    public AreaAddWindowHint getAreaAddWindowHint() {
        return areaAddWindowHint;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** "" when nothing is saved under key. */
    public String getStringBySharedPreferences(String key) {
        return DemoApplication.getInstance().getValueBySharedPreferences(key);
    }

    public void saveValueBySharedPreferences(String key, String value) {
        DemoApplication.getInstance().saveValueBySharedPreferences(key, value);
    }

    public void hideSoftInputFromWindow() {
        hideKeyboard(this);
    }

    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public int dip2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Writes text to a new file named after the module and the time; null when it cannot be written. */
    public File saveLogData(String devName, String text) {
        // The name holds the time to the second, so two saves for the same module within one
        // second write to the same file, and FileOutputStream replaces the earlier contents.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        File file = new File(DemoApplication.getAppCacheDirPath(), devName + "_" + time + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public void shareTxtFile(File file) {
        // The authority has to match a FileProvider declared as the package name plus
        // ".fileprovider", and the file has to lie in a folder that provider shares.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, file.getName()));
    }

    /** Colours the status bar: lightBar true gives a white bar with dark icons, else the app's dark colour. */
    public void setStatusBar(boolean lightBar) {
        android.view.Window window = getWindow();
        window.setStatusBarColor(lightBar ? android.graphics.Color.WHITE : getColor(R.color.colorPrimaryDark));
        View decor = window.getDecorView();
        // Only the light-status-bar bit is changed; all other visibility flags the window already
        // has are kept.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
