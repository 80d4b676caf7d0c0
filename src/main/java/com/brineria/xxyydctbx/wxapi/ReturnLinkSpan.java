/*
 * Clickable span that ends the hosting screen with RESULT_OK and result_key 0 when tapped, and is
 * drawn as a blue underlined link. The mode decides how the stored BaseActivity is cast: 0 means
 * WXEntryActivity and any other value means AlifindActivity.
 */
package com.brineria.xxyydctbx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brineria.xxyydctbx.aliapi.AlifindActivity;
import com.brineria.xxyydctbx.bases.BaseActivity;

public final class ReturnLinkSpan extends ClickableSpan {

    public final BaseActivity activity;
    public final int mode;

    public ReturnLinkSpan(BaseActivity act,int showMode){
        mode = showMode;
        activity=act;
    }

    @Override
    public void onClick(View widget) {//编写点击事件

        switch (mode) {
            case 0: {
                Intent intent = new Intent();
                intent.putExtra("result_key", 0);
                // A mode-0 span must only be attached inside WXEntryActivity, or this cast throws
                // ClassCastException; the default branch has the same rule for AlifindActivity.
                WXEntryActivity entryActivity = (WXEntryActivity) activity;
                entryActivity.setResult(Activity.RESULT_OK, intent);
                entryActivity.finish();
                break;
            }
            default:
                Intent intent = new Intent();
                intent.putExtra("result_key", 0);
                AlifindActivity findActivity = (AlifindActivity) activity;
                findActivity.setResult(Activity.RESULT_OK, intent);
                findActivity.finish();
                break;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Both branches draw the link the same way. Calling super first keeps the base link
        // styling, and the colour and underline are then forced on top of it.
        switch (mode) {
            case 0: {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);//超链接默认是蓝色的,这里设置成蓝色
                ds.setUnderlineText(true);//设置超链接有下划线
                break;
            }
            default:
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);//超链接默认是蓝色的,这里设置成蓝色
                ds.setUnderlineText(true);//设置超链接有下划线
            break;
        }
    }
}
