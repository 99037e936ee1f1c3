/*
 * Shows the petition id passed in the "xfid" extra after a submission. Leaving by the back key or
 * the ActionBar home button opens XinFangComplainActivity with a slide-in-from-left animation and
 * finishes this screen, instead of returning to whatever launched it.
 */
package com.sytebex.www.yangguangxinfang.jiangsu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

public class SummitSuccessActivity extends ActionBarActivity {
    private Intent intent;
    private String content;
    private TextView mTextView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summit_success_activity);
        intent = getIntent();
        // If the extra is absent, getStringExtra returns null and the TextView shows empty text.
        content = intent.getStringExtra("xfid");
        mTextView = (TextView) findViewById(R.id.summit_success_textview);
        mTextView.setText(content);

        //对ActionBar做相关处理，使其具有返回到父activity按钮功能
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back explicitly opens the complaint screen and finishes this one.
        Intent intent = new Intent(SummitSuccessActivity.this, XinFangComplainActivity.class);
        SummitSuccessActivity.this.startActivity(intent);
        // Called right after startActivity so the custom animation applies to this transition.
        SummitSuccessActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        SummitSuccessActivity.this.finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            //对ActionBar中返回按钮的监听
            case android.R.id.home:
                // Same steps as the back-key path, so both exits end on the complaint screen.
                Intent intent = new Intent(SummitSuccessActivity.this, XinFangComplainActivity.class);
                SummitSuccessActivity.this.startActivity(intent);
                SummitSuccessActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                SummitSuccessActivity.this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
