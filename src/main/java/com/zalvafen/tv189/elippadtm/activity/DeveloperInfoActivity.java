/*
 * Diagnostics screen built around a search box. Submitting one of two fixed keywords prints either
 * this app's version and configuration values or the device's build properties into a text view.
 * initViews looks up the app's own package info once. The query listener clears the shared
 * builder, fills it for the matching keyword, and sets it on the text view. Keywords are compared
 * ignoring case.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.config.AppConfig;
import com.zalvafen.tv189.pearson.R;

public class DeveloperInfoActivity extends com.zalvafen.tv189.elipcomlib.activity.BaseActivity {

    private SearchView searchView;
    private TextView infoText;
    /**
     * Filled once in initViews for this app's own package; read when the version keyword is
     * submitted.
     */
    PackageInfo packageInfo;
    /**
     * Reused across submissions and cleared at the start of each one, so output from an earlier
     * query is not repeated.
     */
    StringBuilder infoBuilder;
    String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.developer_info_activity_layout);
        initViews();

    }

    private void initViews() {
        infoText = (TextView) findViewById(R.id.tv_show_info);
        searchView = (SearchView) findViewById(R.id.sv_developer_info);
        searchView.setOnQueryTextListener(queryListener);
        // With the submit button disabled, onQueryTextSubmit runs only through the keyboard's
        // search or enter action.
        searchView.setSubmitButtonEnabled(false);
        infoBuilder = new StringBuilder();
        packageName = getPackageName();
        try {
            // GET_CONFIGURATIONS is requested, but only versionName and versionCode are read
            // below.
            packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (!infoBuilder.equals(null) || infoBuilder != null)
                infoBuilder.setLength(0);

            // An empty query does nothing beyond clearing the builder. A query matching neither
            // keyword also never calls setText, so the text view keeps what it showed.
            if (!TextUtils.isEmpty(query)) {
                if (query.equalsIgnoreCase("TYSXVInfo")) {
                    String versionName = packageInfo.versionName;
                    int versionCode = packageInfo.versionCode;
                    // The channel code comes from the shared AppConfig; the host, upload host and
                    // app id lines below are fixed text.
                    String promtion = AppConfig.channelCode;
                    infoBuilder.append("VersionInfo:\n");
                    infoBuilder.append("versionCode: ").append(versionCode).append("\n");
                    infoBuilder.append("versionName: ").append(versionName).append("\n");
                    infoBuilder.append("packageName: ").append(packageName).append("\n");
                    infoBuilder.append("host: ").append("http://config-host.example/testConfigPS.php").append("\n");
                    infoBuilder.append("uploadHost: ").append("http://203.0.113.10:9334/").append("\n");
                    infoBuilder.append("appId: ").append("YOUR_APP_ID").append("\n");
                    infoBuilder.append("promtion channel: ").append(promtion).append("\n");
                    infoText.setText(infoBuilder);
                }
                // A separate if rather than else-if; because the two keywords differ, at most one
                // branch runs per query.
                if (query.equalsIgnoreCase("TYSXDinfo")) {
                    infoBuilder.append("PRODUCT: ").append(android.os.Build.PRODUCT).append("\n");
                    infoBuilder.append("BOARD: ").append(android.os.Build.BOARD).append("\n");
                    infoBuilder.append("BOOTLOADER: ").append(android.os.Build.BOOTLOADER).append("\n");
                    infoBuilder.append("BRAND: ").append(android.os.Build.BRAND).append("\n");
                    infoBuilder.append("CPU_ABI: ").append(android.os.Build.CPU_ABI).append("\n");
                    infoBuilder.append("CPU_ABI2: ").append(android.os.Build.CPU_ABI2).append("\n");
                    infoBuilder.append("DEVICE: ").append(android.os.Build.DEVICE).append("\n");
                    infoBuilder.append("DISPLAY: ").append(android.os.Build.DISPLAY).append("\n");
                    infoBuilder.append("FINGERPRINT: ").append(android.os.Build.FINGERPRINT).append("\n");
                    infoBuilder.append("HARDWARE: ").append(android.os.Build.HARDWARE).append("\n");
                    infoBuilder.append("HOST: ").append(android.os.Build.HOST).append("\n");
                    infoBuilder.append("ID: ").append(android.os.Build.ID).append("\n");
                    infoBuilder.append("MANUFACTURER: ").append(android.os.Build.MANUFACTURER).append("\n");
                    infoBuilder.append("MODEL: ").append(android.os.Build.MODEL).append("\n");
                    infoBuilder.append("PRODUCT: ").append(android.os.Build.PRODUCT).append("\n");
                    infoBuilder.append("RADIO: ").append(android.os.Build.RADIO).append("\n");
                    infoBuilder.append("SERIAL: ").append(android.os.Build.SERIAL).append("\n");
                    infoBuilder.append("TAGS: ").append(android.os.Build.TAGS).append("\n");
                    infoBuilder.append("TIME: ").append(android.os.Build.TIME).append("\n");
                    infoBuilder.append("TYPE: ").append(android.os.Build.TYPE).append("\n");
                    infoBuilder.append("VERSION.CODENAME: ").append(android.os.Build.VERSION.CODENAME).append("\n");
                    infoBuilder.append("VERSION.RELEASE: ").append(android.os.Build.VERSION.RELEASE).append("\n");
                    infoBuilder.append("VERSION.INCREMENTAL: ").append(android.os.Build.VERSION.INCREMENTAL).append("\n");
                    infoBuilder.append("VERSION.SDK: ").append(android.os.Build.VERSION.SDK).append("\n");
                    infoBuilder.append("VERSION.SDK_INT: ").append(android.os.Build.VERSION.SDK_INT).append("\n");
                    infoBuilder.append("USER: ").append(android.os.Build.USER).append("\n");
                    infoText.setText(infoBuilder);
                }
            }

            // Returning false lets the SearchView carry out its default submit handling after the
            // text is shown.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone changes nothing; output appears only on submit.
            return false;
        }
    };

}
