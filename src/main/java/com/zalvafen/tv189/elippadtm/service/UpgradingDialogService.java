/*
 * A dialog-style service that shows upgrade progress: it hides the header, inflates the upgrading
 * layout, and binds a version label, a percent label and a progress bar. Callers push the version
 * text and progress values. showErrorAndFinish shows a toast and then closes.
 */
package com.zalvafen.tv189.elippadtm.service;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.pearson.R;

//升级时候的提示dialog
public class UpgradingDialogService extends BaseDialogService {
    
    private TextView versionInfoView, upgradingTextView;
    private ProgressBar progressBar;

    @Override
    public void initDialog(DialogService.ThemedDialog dialog, Bundle savedInstanceState) {
        super.initDialog(dialog, savedInstanceState);
        setHeaderEnabled(false);
        inflateContent(R.layout.activity_setting_sysupgrading);
        // Views are looked up only after inflateContent, because findViewById searches the
        // inflated layout.
        bindViews();
    }
    
    private void bindViews() {
        //初始化控件
        versionInfoView = (TextView) getDialog().findViewById(R.id.upgrading_version_info_tv);
        upgradingTextView = (TextView) getDialog().findViewById(R.id.upgrading_tv);
        progressBar = (ProgressBar) getDialog().findViewById(R.id.upgrading_pb);
        // A max of 100 makes progress a percentage; e.g. 42 puts the bar at 42/100 and the label
        // shows "42%".
        progressBar.setMax(100);
    }
    
    public void setVersionInfo(String versionInfo) {
        // The null checks make calls before initDialog harmless.
        if (versionInfoView != null) {
            versionInfoView.setText(versionInfo);
        }
    }
    
    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (upgradingTextView != null) {
            upgradingTextView.setText(progress + "%");
        }
    }
    
    protected void showErrorAndFinish(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        finish();
    }

}
