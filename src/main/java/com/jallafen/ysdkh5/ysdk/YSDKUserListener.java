/*
 * Handles the YSDK user callbacks for a WebView-hosted game and turns a QQ or WeChat sign-in into
 * a session on the game's own server. showLoginView offers the two platforms, and YSDK then
 * reports the outcome to OnLoginNotify. On success, OnLoginNotify passes the open id and access
 * token to checkLogin, which verifies them with one server request. Only if that request returns
 * code 1 does checkLogin call jdLogin, which signs in and stores the issued token. Each failure
 * path ends in loginFail, and a success ends in jdLogin sending a result map; both reach the page
 * through JDCore.invokeJavaScript with action 2.
 */
package com.jallafen.ysdkh5.ysdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.gamesdk.common.utils_base.utils.T;
import com.jallafen.ysdkh5.JDCore;
import com.jallafen.ysdkh5.YsdkCore;
import com.jallafen.ysdkh5.cps.CpsReport;
import com.jallafen.ysdkh5.utils.Utils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDKUserListener implements UserListener {

	/**
	 * WebView that receives every login result map; the same instance is also handed to the retry
	 * in the WeChat failure case.
	 */
	private WebView wv;
	/**
	 * Activity used for toasts, manifest metadata, the device id and the WeChat-failure retry of
	 * the YSDK login.
	 */
	private Activity mActivity;

	public YSDKUserListener(Activity activity,WebView wv) {
		this.wv = wv;
		this.mActivity = activity;
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		// Flag 0 is the only success branch. Every other flag, listed or not, logs out of YSDK and
		// then reports failure to the page.
		switch (ret.flag) {
			case 0:
				String open_id = ret.open_id;
				String pf = ret.pf;
				String pf_key = ret.pf_key;


				// Only the access token is sent to the server in checkLogin; the pay and refresh
				// tokens are logged just as present or absent.
				String openkey = ret.getAccessToken();
				String qq_openkey = ret.getPayToken();
				String wxopenkey = ret.getRefreshToken();
				String msg = ret.msg;

				LogUtils.d("JDSDK", "登录 openId：" + open_id);
				LogUtils.d("JDSDK", "登录 pf：" + pf);
				LogUtils.d("JDSDK", "登录 pfKey：" + pf_key);
				// 票据只记录是否存在，不写入日志
				LogUtils.d("JDSDK", "登录 openkey：" + (openkey != null ? "***" : null));
				LogUtils.d("JDSDK", "登录 qqOpenKey：" + (qq_openkey != null ? "***" : null));
				LogUtils.d("JDSDK", "登录 wxOpenKey：" + (wxopenkey != null ? "***" : null));
				LogUtils.d("JDSDK", "登录 msg：" + msg);
				LogUtils.d("JDSDK", "登录成功");

				//这样可以区分是QQ还是微信
				String whoLogin = "";
				// whoLogin stays empty for a platform that is neither QQ nor WeChat. The server
				// then receives an empty logintype, and the later username is the bare open id.
				if (ePlatform.getEnum(ret.platform)== ePlatform.QQ){
					whoLogin="qq";
				}else if (ePlatform.getEnum(ret.platform)== ePlatform.WX){
					whoLogin="wx";
				}
				//向自己服务器验证
				checkLogin(mActivity, open_id, openkey, whoLogin);
				break;
			case 1001:
				LogUtils.d("JDSDK", "用户取消授权，请重试");
				YSDKApi.logout();
				loginFail("用户取消授权，请重试");
				break;

			case 1002:
				LogUtils.d("JDSDK", "QQ登录失败，请重试");
				YSDKApi.logout();
				loginFail("QQ登录失败，请重试");
				break;

			case 1003:
				LogUtils.d("JDSDK", "QQ登录异常，请重试");
				YSDKApi.logout();
				loginFail("QQ登录异常，请重试");
				break;

			case 1004:
				LogUtils.d("JDSDK", "手机未安装手Q，请安装后重试");
				YSDKApi.logout();
				loginFail("手机未安装手Q，请安装后重试");
				break;

			case 1005:
				LogUtils.d("JDSDK", "手机手Q版本太低，请升级后重试");
				YSDKApi.logout();
				loginFail("手机手Q版本太低，请升级后重试");
				break;

			case 2000:
				LogUtils.d("JDSDK", "手机未安装微信，请安装后重试");
				YSDKApi.logout();
				loginFail("手机未安装微信，请安装后重试");
				break;

			case 2001:
				LogUtils.d("JDSDK", "手机微信版本太低，请升级后重试");
				YSDKApi.logout();
				loginFail("手机微信版本太低，请升级后重试");
				break;

			case 2002:
				LogUtils.d("JDSDK", "用户取消授权请重试");
				YSDKApi.logout();
				loginFail("用户取消授权请重试");
				break;

			case 2003:
				LogUtils.d("JDSDK", "用户拒绝了授权，请重试");
				YSDKApi.logout();
				loginFail("用户拒绝了授权，请重试");
				break;

			case 2004:
				LogUtils.d("JDSDK", "微信登录失败，请重试");
				YSDKApi.logout();
				loginFail("微信登录失败，请重试");
				// Unlike the other failures, a WeChat login failure also starts the YSDK login
				// flow again right after the failure has been sent to the page.
				YsdkCore.getInstance().ysdkLogin(mActivity, wv);
				break;

			case 3100:
				LogUtils.d("JDSDK", "您尚未登录或者之前的登录已过期，请重试");
				YSDKApi.logout();
				loginFail("您尚未登录或者之前的登录已过期，请重试");
				break;

			case 3101:
				LogUtils.d("JDSDK", "您的账号没有进行实名认证，请实名认证后重试");
				YSDKApi.logout();
				loginFail("您的账号没有进行实名认证，请实名认证后重试");
				break;

			case 3103:
				LogUtils.d("JDSDK", "您的账号没有进行实名认证，请完成实名认证后重试");
				YSDKApi.logout();
				loginFail("您的账号没有进行实名认证，请完成实名认证后重试");
				break;

			case 3104:
				LogUtils.d("JDSDK", "免登录校验失败，请重启重试");
				YSDKApi.logout();
				loginFail("免登录校验失败，请重启重试");
				break;

			case 3105:
				LogUtils.d("JDSDK", "您已退出登录，请重新登录");
				YSDKApi.logout();
				loginFail("您已退出登录，请重新登录");
				break;

			// Any flag not listed above takes this path and is treated as a failure.
			default:
				LogUtils.d("JDSDK", "显示登录界面");
				YSDKApi.logout();
				loginFail("显示登录界面");
				break;

		}
	}

	/**
	 * Shows a generic failure toast and sends code 0 with action 2 to the page through the shared
	 * WebView.
	 */
	private void loginFail(String msg){
		Toast.makeText(mActivity, "登录失败", Toast.LENGTH_LONG).show();
		Map map = new HashMap<>();
		map.put("code",0);
		map.put("msg","onFailure: 登录失败");
		map.put("action",2);
		JDCore.getInstance().invokeJavaScript(wv, map);
	}
	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		// 唤起回调
		LogUtils.d("JDSDK", "called");
		LogUtils.d("JDSDK", "flag:" + ret.flag);
		LogUtils.d("JDSDK", "msg:" + ret.msg);
		LogUtils.d("JDSDK", "platform:" + ret.platform);

		// Each branch only logs; none changes login state or notifies the page.
		if (3302 == ret.flag) {
			LogUtils.d("JDSDK", "用拉起的账号登录，登录结果在OnLoginNotify()中回调");
		} else if (ret.flag == 3303) {
			LogUtils.d("JDSDK", "异账号时，游戏需要弹出提示框让用户选择需要登录的账号");
		} else if (ret.flag == 3301) {
			LogUtils.d("JDSDK", "没有有效的票据，登出游戏让用户重新登录");
		} else {
			LogUtils.d("JDSDK", "logout");
		}
	}

	@Override
	public void OnRelationNotify(UserRelationRet ret) {
		StringBuilder sb = new StringBuilder();
		sb.append("flag:").append(ret.flag).append("\n").append("msg:")
				.append(ret.msg).append("\n").append("platform:")
				.append(ret.platform).append("\n");
		// Only the first person of the relation result is formatted, and a null or empty list logs
		// a marker instead. The text goes only to the debug log.
		if (null != ret.persons && ret.persons.size() > 0) {
			PersonInfo personalInfo = ret.persons.firstElement();
			sb.append("UserInfoResponse json:").append("\n")
					.append("nick_name: ").append(personalInfo.nickName)
					.append("\n").append("open_id: ")
					.append(personalInfo.openId).append("\n")
					.append("userId: ").append(personalInfo.userId)
					.append("\n").append("gender: ")
					.append(personalInfo.gender).append("\n")
					.append("picture_small: ")
					.append(personalInfo.pictureSmall).append("\n")
					.append("picture_middle: ")
					.append(personalInfo.pictureMiddle).append("\n")
					.append("picture_large: ")
					.append(personalInfo.pictureLarge).append("\n")
					.append("provice: ").append(personalInfo.province)
					.append("\n").append("city: ")
					.append(personalInfo.city).append("\n")
					.append("country: ").append(personalInfo.country)
					.append("\n");
		} else {
			sb.append("relationRet.persons is bad");
		}

		LogUtils.d("JDSDK", "OnRelationNotify" + sb.toString());
		LogUtils.d("JDSDK", "发送结果到结果展示界面");
	}


	/**
	 * 弹出应用宝登录方式选择框  和ysdk的登录回调OnLoginNotify()区分
	 */
	public void showLoginView(final Activity act) {

		// Each button starts YSDK login for its platform and cancels the dialog. The result comes
		// back later through OnLoginNotify, not through this method, and setCancelable(false)
		// keeps the back key from dismissing the chooser.
		YybLoginDialog yybLoginDialog = new YybLoginDialog.Builder(act).setQqLoginListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//登录QQ
				YSDKApi.login(ePlatform.QQ);
				dialog.cancel();
			}
		}).setWxLoginListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//登录微信
				YSDKApi.login(ePlatform.WX);
				dialog.cancel();
			}
		}).setCancelable(false).create();
		// Clears the default window background so that only the inflated layout is drawn.
		yybLoginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		yybLoginDialog.show();
	}

	public void checkLogin(final Activity activity, String open_id, String openkey, String whoLogin) {
		// game_id and JDChannelId come from manifest metadata and are reused by jdLogin as game_id
		// and package_id.
		String game_id = ParameterUtils.getMetaData(activity, "JDAppId");
		String JDChannelId = ParameterUtils.getMetaData(activity, "JDChannelId");
		//type 为 yingyongbao
		String url = "https://api.gamehub.example/index.php?r=user/getuserforandroid&type=yingyongbao&logintype=" + whoLogin + "&gameid=" + game_id + "&openkey=" + openkey + "&openid=" + open_id
				+ "&debugtype=" + ParameterUtils.getMetaData(activity, "DEBUG_TYPE") + "&imei=" + Utils.getInstance().getDeviceId(activity);
		// Masks the token in the log. The replace matches because openkey is always followed by
		// &openid in this URL.
		LogUtils.d("JDSDK", "校验登录：" + url.replace("&openkey=" + openkey + "&", "&openkey=***&"));
		// The open id doubles as the password for jdLogin, which also stores it and passes it to
		// the CPS reports.
		final String JDPassWord = open_id;
		HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// A null result is treated like a failed check, with a toast plus the page
				// notification.
				if (result == null) {
					T.show(activity, "登录校验失败！", Toast.LENGTH_LONG);
					loginFail("登录校验失败！");
					return;
				}
				LogUtils.d("JDSDK", "校验登录返回：" + result);
				//校验失败就不再进行经典登录
				try {
					JSONObject json = new JSONObject(result);
					// A missing or non-integer code throws JSONException and lands in the catch
					// below, so every outcome other than code 1 fails the login.
					if (json.getInt("code") != 1) {
						T.show(activity, "登录校验失败！", Toast.LENGTH_LONG);
						loginFail("登录校验失败！");
						return;
					}
					// Prefixing the platform yields distinct usernames for QQ and WeChat; for
					// example, whoLogin qq and open_id ABC give username qqABC.
					String JDUserName = whoLogin + open_id;
					jdLogin(activity, JDUserName, JDPassWord, game_id, JDChannelId);
				} catch (JSONException e) {
					e.printStackTrace();
					loginFail("登录校验失败！");
				}
			}
		});
	}

	/**
	 * 登陆自己的服务器
	 */
	public void jdLogin(final Activity activity, final String username, final String password, final String gameId, final String package_id) {
		// The response's is_new field later decides whether a register or a login CPS report is
		// sent.
		String url = "https://api.gamehub.example/index.php?r=auth/Authorize&username=" + username + "&password=" + password +
				"&game_id=" + gameId + "&package_id=" + package_id + "&auto_register=true" + "&imei=" + Utils.getInstance().getDeviceId(activity);
		// Masks the password in the log; the match works because &game_id always follows the
		// password.
		LogUtils.d("JDSDK", "经典登录：" + url.replace("&password=" + password + "&", "&password=***&"));
		HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (result == null) {
					T.show(activity, "登录失败!", Toast.LENGTH_LONG);
					loginFail("登录失败！");
					return;
				}
				LogUtils.d("JDSDK", "经典登录返回：" + result);
				try {
					JSONObject json = new JSONObject(result);
					// Code 1 is the only success. A missing result object or key throws
					// JSONException, which the catch handles as a failure.
					if (json.getInt("code") == 1) {
						Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
						String access_token = json.getJSONObject("result").getString("access_token");
						String gameuserkey = json.getJSONObject("result").getString("gameuserkey");
						// The access token and the open id are persisted in SPUtils under the keys
						// access_token and open_id.
						SPUtils.getInstance(activity).put("access_token", access_token);
						SPUtils.getInstance(activity).put("open_id", password);
						if (json.getJSONObject("result").getInt("is_new") == 1) {
							//注册上报
							CpsReport.getInstance().registerReport(password,package_id);
						} else {
							//登录上报
							CpsReport.getInstance().loginReport(password,package_id);
						}
						// The success map mirrors loginFail's map but uses code 1 and adds the two
						// tokens for the page.
						Map map = new HashMap<>();
						map.put("code",1);
						map.put("msg","登录成功！");
						map.put("action",2);
						map.put("access_token",access_token);
						map.put("gameuserkey",gameuserkey);
						JDCore.getInstance().invokeJavaScript(wv, map);
					} else {
						loginFail("登录失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginFail("登录失败！");
				}
			}
		});
	}
}
