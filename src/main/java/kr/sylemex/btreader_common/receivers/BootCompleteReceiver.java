/*
 * Starts MainService after the device finishes booting, but only when the preference helper's
 * toggleAppStop value is true.
 */
package kr.sylemex.btreader_common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.sylemex.btreader_common.services.MainService;
import kr.sylemex.btreader_common.utils.PreferenceHelper;

/**
 * 부팅 완료 시 동작하는 리시버
 */
public class BootCompleteReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A false value leaves this boot broadcast with no effect.
        boolean isUsingService = PreferenceHelper.instance(context).toggleAppStop();

        // 서비스가 동작하도록 처리
        if(isUsingService) {
            Intent service = new Intent(context, MainService.class);
            // The intent names MainService explicitly, so only that service in this app is
            // started.
            context.startService(service);
        }
    }
}
