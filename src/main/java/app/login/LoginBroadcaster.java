/*
 * Posts login success or failure on fixed LiveEventBus channel keys, and substitutes an empty
 * LocalLoginParams for null so observers always receive a non-null payload.
 */
package app.login;

import com.obrerel.model.net.LocalLoginParams;
import com.jeremyliao.liveeventbus.LiveEventBus;

public class LoginBroadcaster {
    /**
     * 发布登录成功的广播事件
     * @param params 登录时携带的参数，如果为 null 则创建新的参数对象
     */
    public static void postLoginSuccess(LocalLoginParams params) {
        if (params == null) {
            params = new LocalLoginParams();
        }
        // Observers must subscribe with this exact key string to receive the event.
        LiveEventBus.get("login.broadcast.action.success").post(params);
    }
    
    /**
     * 发布登录失败的广播事件
     * @param params 登录时携带的参数，如果为 null 则创建新的参数对象
     */
    public static void postLoginFailed(LocalLoginParams params) {
        if (params == null) {
            params = new LocalLoginParams();
        }
        LiveEventBus.get("login.broadcast.action.fail").post(params);
    }
}
