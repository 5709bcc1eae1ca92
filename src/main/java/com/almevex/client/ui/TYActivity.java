/*
 * Base for the app's screens: in onCreate it stores the support action bar and a TAG taken from
 * the concrete class name, it reports each resume and pause to Umeng analytics, and it offers
 * toast and activity-launch helpers. Subclasses must implement onClick, so they can register
 * themselves as click listeners.
 */
package com.almevex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.almevex.client.TYSharedPreference;
import com.umeng.analytics.MobclickAgent;

public abstract class TYActivity extends ActionBarActivity implements View.OnClickListener {
    protected String TAG;
    protected ActionBar actionBar;
    protected TYSharedPreference mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate, so subclasses must call super first and only then
        // use actionBar.
        actionBar = getSupportActionBar();
        TAG = this.getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void toastMsg(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void toastMsg(int msgId){
        Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
    }

    protected void openActivity(Class c, Bundle extras){
        Intent mIntent = new Intent(this, c);
        // With null extras the target is launched with no extras.
        if(extras != null){
            mIntent.putExtras(extras);
        }
        this.startActivity(mIntent);
    }

    protected void openActivity(Class c){
        openActivity(c, null);
    }
}
