/*
 * Shows a splash screen with sliding off, then routes by login state. loadDefaultData(2) starts
 * the load cycle, onProcess waits 2000 ms and returns a Response with status 1, and onGet then
 * acts. With a logged-in account service, onGet notifies login listeners with the current user;
 * otherwise it returns result true with "next_scene" set to 1 through callSceneResult.
 */
package cn.cyvorio.reader.modules.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.channel.ChannelProvider;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.network.Response;

public class SplashFragment extends BaseSceneFragment {

    @AttachViewId(R.id.icon_xiaomi)
    private ImageView mIconXiaomi;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_splash, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ChannelProvider channelProvider = (ChannelProvider) getSystemService("com.cyvorio.security");
        // The icon is hidden on every start.
        mIconXiaomi.setVisibility(View.GONE);
        loadDefaultData(2);
    }

    @Override
    public void onPreAction(int action, int actionType) {
    }

    @Override
    public Response onProcess(int action, int actionType, Object... values) {
        try {
            // This sleep is the splash delay itself. An interrupt cuts it short and prints the
            // stack trace, but a status-1 response is still returned.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Response response = new Response();
        response.setStatus(1);
        return response;
    }

    @Override
    public void onGet(int action, int resultType, Response response, Object... values) {
          super.onGet(action, resultType, response, values);
          AccountService loginService = (AccountService) getUIFragmentHelper().findService("login_srv");
          Bundle args = new Bundle();
          // A null account service is handled as logged out, so that path also ends in
          // callSceneResult with next_scene 1.
          if ( loginService!= null && loginService.isLoggedIn()) {
              loginService.getUserNotifier().notifyLogin(loginService.getUser());
          } else {
              args.putInt("next_scene", 1);
              callSceneResult(true, args);
          }
    }
}
