/*
 * Turns messages from the ad service into calls on its getAdvCallBack. Message code 0 reports
 * failure, code 1 parses the stored JSON response into a VideoAdvInfo and reports success, and any
 * other code triggers no callback.
 */
package com.youku.player.goplay;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.baseproject.utils.Logger;

class GetVideoAdvHandler extends Handler
{

    final GetVideoAdvService service;

    GetVideoAdvHandler( GetVideoAdvService getvideoadvservice )
    {
        super();
        service = getvideoadvservice;
    }

    private void parseAdvInfo()
    {
        try
        {
            VideoAdvInfo videoadvinfo = JSONObject.parseObject( AdvResponseStore.getResponseJson(), VideoAdvInfo.class );
            Logger.e( "PlayFlow", "获得广告信息:" + AdvResponseStore.getResponseJson() );
            // onSuccess is inside the try, so an exception thrown by the callback itself is also
            // caught and reported through onFailed.
            service.getAdvCallBack.onSuccess( videoadvinfo );
        } catch ( Exception exception )
        {
            GoplayException goplayexception = new GoplayException();
            service.getAdvCallBack.onFailed( goplayexception );
        }
    }

    @Override
    public void handleMessage( Message message )
    {
        switch ( message.what )
        {
            default:
                break;

            case 0:
                // The failure carries a new GoplayException with no detail attached.
                service.getAdvCallBack.onFailed( new GoplayException() );
                break;

            case 1:
                parseAdvInfo();
                break;
        }
    }
}
