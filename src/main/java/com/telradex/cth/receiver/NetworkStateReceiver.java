/*
 * Whenever this receiver gets a broadcast, it reads the saved user id and checks whether a mobile
 * or wifi network is connected. If one is, it registers that id as the JPush alias. The shared
 * PublicParam.ISJPUSHALIAS flag stops further attempts once one has succeeded, so the alias is
 * retried on every broadcast until the server accepts it.
 */
package com.telradex.cth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;

import java.util.Set;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Holds the last user id read, kept static so other code can see it; it is overwritten on
     * every broadcast.
     */
    public static String id;
    private SharedPreferences sharedPreferences;
    @Override
    public void onReceive(final Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences(PublicParam.FILE_NAME,
                Context.MODE_PRIVATE);
        id = sharedPreferences.getString(PublicParam.USERID,"23456");
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // devices without a mobile or wifi radio return null here
        if ((mobNetInfo != null && mobNetInfo.isConnected())
                || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            if(!PublicParam.ISJPUSHALIAS){
                //如果用户为空，默认id为23456
                if(StringUtils.isNotEmpty(id)){
                    JPushInterface.setAlias(context,id,new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                            // Only code 0 counts as success; any other code leaves the flag false,
                            // so the next connected broadcast tries again.
                            if(responseCode==0){
                                JPushInterface.resumePush(context);
                                PublicParam.ISJPUSHALIAS=true;
                            }
                        }
                    });
                }
            }
        }
    }
}
