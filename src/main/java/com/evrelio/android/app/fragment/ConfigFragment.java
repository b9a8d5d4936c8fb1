/*
 * Lets the user view and override the app's endpoint and identity settings at runtime by writing
 * them as JSON to a file on external storage, then restarting the process. initViews fills six
 * text fields from AppConfig's current values and enables the delete button only when the config
 * file already exists. onClick either writes the fields into that file or deletes it, and both
 * paths end in restartApp, which schedules a relaunch and kills the process. Back navigation pops
 * this fragment, or finishes the host when there is no previous fragment.
 */
package com.evrelio.android.app.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.util.StorageUtils;
import com.renrelix.android.fw2.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class ConfigFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTitleTxv;
    private EditText baseUrlText;
    private EditText chidText;
    private EditText signIdText;
    private EditText promoteText;
    private EditText appVerNoText;
    private EditText appVerText;

    private Button saveButton;
    private Button deleteButton;



    public static ConfigFragment newInstance() {
        Bundle arg = new Bundle();
        ConfigFragment fragment = new ConfigFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    public ConfigFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }


    private void initViews() {

        mTitleTxv = findView(R.id.title_tex);
        mTitleTxv.setText("配置设置");

        saveButton = findView(R.id.btn_save);
        deleteButton = findView(R.id.btn_del);

        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        baseUrlText = findView(R.id.txt_baseurl);
        chidText = findView(R.id.txt_chid);
        signIdText = findView(R.id.txt_signid);
        promoteText = findView(R.id.txt_promote);
        appVerNoText = findView(R.id.txt_appverno);
        appVerText = findView(R.id.txt_appver);

        // Each field starts with the value now in use, so pressing save without edits writes the
        // current settings back out.
        baseUrlText.setText(AppConfig.ApiEndpoints.baseUrl);
        chidText.setText(AppConfig.getChannelId());
        signIdText.setText(AppConfig.getSignId());
        promoteText.setText(AppConfig.getPromoteId());
        appVerNoText.setText(AppConfig.getAppVerNo());
        appVerText.setText(AppConfig.getAppVer());


        // This is the same file that save writes and delete removes. On Android File.separator is
        // "/", so this spelling and the one in onClick name the same path. The delete button's
        // state is computed only here, once per view creation.
        String configPath = StorageUtils.getExternalStoragePath() + "EVRELIO/AppConfig";
        File file = new File(configPath);
        if(file.exists()) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }


    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {

            case R.id.btn_save:
            {
                try {
                    String configPath = StorageUtils.getExternalStoragePath() + "EVRELIO" + File.separator + "AppConfig";
                    File file = new File(configPath);

                    // The whole JSON object is built before the file is opened. A parse failure
                    // therefore leaves any existing file untouched.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("BASE_URL", baseUrlText.getText().toString());
                    // Long.parseLong throws NumberFormatException on text such as "" or "12a",
                    // which lands in the catch below. CHID, SignID, PromoteID and AppVer are
                    // stored as numbers, while AppVerNo stays a string.
                    jsonObject.put("CHID", Long.parseLong(chidText.getText().toString()));
                    jsonObject.put("SignID", Long.parseLong(signIdText.getText().toString()));
                    jsonObject.put("PromoteID", Long.parseLong(promoteText.getText().toString()));
                    jsonObject.put("AppVer", Long.parseLong(appVerText.getText().toString()));

                    jsonObject.put("AppVerNo", appVerNoText.getText().toString());


                    //写数据
                    String content = jsonObject.toString();

                    // FileOutputStream creates or truncates the file. It throws if the EVRELIO
                    // directory does not exist, which also ends in the catch.
                    OutputStream output = new BufferedOutputStream(new FileOutputStream(file));

                    output.write(content.getBytes());
                    output.flush();
                    output.close();

                }catch (Exception e) {
                    e.printStackTrace();
                    showShortToast("保存失败");
                    // Leaving the switch here shows the failure toast and skips restartApp, so the
                    // app keeps running with its current settings.
                    break;
                }

                restartApp();
            }
            break;

            case R.id.btn_del:
            {
                String configPath = StorageUtils.getExternalStoragePath() + "EVRELIO/AppConfig";
                File file = new File(configPath);
                // The result of delete is not checked, so the restart happens whether or not
                // removal succeeded.
                if(file.exists()) {
                    file.delete();
                }

                restartApp();
            }
            break;




            default:
                break;
        }
    }


    /**
     * Restarts the app by asking the package manager for this package's launch intent and wrapping
     * it in a one-shot PendingIntent. AlarmManager fires it 50 ms later in wall-clock (RTC) time,
     * and then the current process is killed.
     */
    private void restartApp() {


        Intent launchIntent = getActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), 0, launchIntent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 50, pendingIntent);
        // Nothing after this line runs. The relaunch depends entirely on the alarm set just above.
        android.os.Process.killProcess(android.os.Process.myPid());
    }



    @Override
    public void setPagerBack() {

        RelativeLayout backButton = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backButton)) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    /**
     * With no previous fragment on this stack, the host is finished instead of popped.
     */
    private void goBack() {
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }
}
