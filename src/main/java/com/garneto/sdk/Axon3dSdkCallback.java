/*
 * Connects the Garvitia SDK to the game's native side through AxonSdkHelper. Each do* method
 * starts an SDK action such as init, login, pay, exit or a role report, and each on* method hands
 * a result to native code on the GL thread. SDK results arrive as JSON through the hook installed
 * by initThirdSdkCallback, the login listener and onResume's read of get_result. Each is parsed
 * into User and routed by typeListener to onGarvitiaLogin or onGarvitiaPay, which post messages
 * with arg1 1 or -1 back through AxonSdkHelper. initThirdSdkCallback must run first, because most
 * methods dereference mActivity.
 */
package com.garneto.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.CfgIsdk;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvitia.android.Garvitia;
import com.garvitia.android.common.InterfaceCallbackSdk;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.xindong.tyrantdb.TyrantdbGameTracker;

/*
* 接收SDK登录、支付、退出三个回调
*/
public class Axon3dSdkCallback implements AxonSdkHelper.SDKCallback {
	public static final String CHANNEL_ID = "201";
	public static final String CHANNEL = "garvitia";
	public static final String GAME_ID = "16";

	public static final String TAG = "SDK_CALLBACK";
	public AxonBaseActivity mActivity;
	/**
	 * Holds IsPlayNow from the latest login. doSubmitExtendData sends 1 - tempUserFlag to the
	 * tracker, so the default 1 gives 0, and a login with IsPlayNow 0 gives 1.
	 */
	public static int tempUserFlag = 1;

	/**
	 * Stores the activity that later callbacks use, and installs the static Garvitia hook that
	 * parses incoming result JSON; a later call replaces both.
	 */
	public void initThirdSdkCallback(AxonBaseActivity activity) {
		mActivity = activity;

		mTopupListener = new TopupListener() {
			@Override
			public void onTopupComplete(int result_code, Payment payment) {
				LogUtils.e("支付完成");
				Message payMsg = new Message();
				// Only result code 1 is success; any other code posts arg1 -1 under the same
				// message code 10.
				if (result_code == 1) {
					LogUtils.e("支付成功");
					payMsg.arg1 = 1;
					AxonSdkHelper.getInstance().sendSdkMessage(10, payMsg);
				} else {
					LogUtils.e("支付失败");
					payMsg.arg1 = -1;
					AxonSdkHelper.getInstance().sendSdkMessage(10, payMsg);
				}
			}
		};

		Garvitia.InterfaceCallbackSdkClass = new InterfaceCallbackSdk() {
			@Override
			public void onCallbackSdk(String jsonParams) {
				Log.e(TAG, "onCallbackSdk=======" + jsonParams);

				// A null or empty payload is dropped without posting any message, so the game sees
				// no login or pay outcome for it.
				if ((jsonParams == null) || (jsonParams.equals(""))) {
					return;
				}

				Gson gson = new Gson();
				User account = gson.fromJson(jsonParams, User.class);
				if (account == null) {
					return;
				}

				// The two checks are independent; a typeListener that matches neither constant is
				// ignored.
				if (account.typeListener.equals(CfgIsdk.str_onAuthenticated)) {
					onGarvitiaLogin(account);
				}
				if (account.typeListener.equals(CfgIsdk.str_onTopupComplete)) {
					onGarvitiaPay(account);
				}
			}
		};
	}

	@Override
	public String getSdkInfo() {
		return null;
	}

	@Override
	public void onInit(Activity mainActivity, Message initMsg, String sdkInfo) {

		// As with every native call in this class, the result is handed over on the GL thread
		// rather than the caller's thread.
		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Log.e(TAG, "初始化成功");
				// The native side receives "16;201;garvitia", which is GAME_ID, CHANNEL_ID and
				// CHANNEL joined by semicolons.
				AxonSdkHelper.sdkCallback_nativeInitSuccess(GAME_ID + ";" + CHANNEL_ID + ";" + CHANNEL);
			}
		});
	}

	@Override
	public void doInit(Activity mainActivity, Message initMsg) {
		LogUtils.e("call---------->  初始化");
		// Starts the SDK, then at once posts empty message 2 without waiting for any SDK result.
		Garvitia.getInstance(mActivity).onCreate(mActivity, null);
		AxonSdkHelper.getInstance().sendSdkEmptyMessage(2);

	}

	@Override
	public void onLogin(Activity loginActivity, Message loginMsg, String sdkUserInfo) {
		// On success obj is the two-element array built by onGarvitiaLogin; on failure obj stays
		// null, but result is tested first, so the array is never read when arg1 is -1.
		final String[] accountInfo = (String[]) loginMsg.obj;
		final int result = loginMsg.arg1;

		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Log.e(TAG, "登录成功");
				// Success needs arg1 1 and exactly two strings; any other shape goes to
				// sdkCallback_nativeInitFail.
				if (result == 1 && accountInfo.length == 2) {
					AxonSdkHelper.sdkCallback_nativeLoginSuccess(accountInfo[0], accountInfo[1]);
				} else {
					AxonSdkHelper.sdkCallback_nativeInitFail();
				}
			}
		});
	}

	@Override
	public void doLogin(Activity loginActivity, Message loginMsg) {
		LogUtils.e("call---------->  登录");
		Garvitia.getInstance(loginActivity).login(loginActivity, new AuthenticationListener() {

			@Override
			public void onAuthenticated(int errorCode, Account authAccount, String message) {
				// The listener's own arguments are only logged; the outcome is read again as JSON
				// from get_result and routed by typeListener, as in the hook set up by
				// initThirdSdkCallback.
				String jsonParams = Garvitia.get_result(mActivity);

				LogUtils.e("登录结果----------  " + errorCode);
				LogUtils.e("登录结果----------  " + jsonParams);

				if (jsonParams == null) {
					return;
				}

				Gson gson = new Gson();
				User account = gson.fromJson(jsonParams, User.class);
				if (account == null) {
					return;
				}

				if (account.typeListener.equals(CfgIsdk.str_onAuthenticated)) {
					// The floating button is shown only for an authentication result, before the
					// login message is posted.
					Garvitia.showFloatingActionFullScreen(mActivity);
					onGarvitiaLogin(account);
				} else if (account.typeListener.equals(CfgIsdk.str_onTopupComplete)) {
					onGarvitiaPay(account);

				}

			}
		}, false, false);
	}

	@Override
	public void onLogout(Activity logoutActivity, Message logoutMsg) {

	}

	@Override
	public void doLogout(Activity logoutActivity, Message logoutMsg) {

	}

	@Override
	public void onExit(Activity exitActivity, Message exitMsg) {
		// Yes calls onBackPressed again and kills the process; no just closes the dialog.
		new AlertDialog.Builder(exitActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Want to exit?").setPositiveButton("yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Garvitia.getInstance(mActivity).onBackPressed();
				Process.killProcess(Process.myPid());
			}
		}).setNegativeButton("no", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();

		// Runs as soon as the dialog is shown, whatever the user later chooses.
		Garvitia.getInstance(exitActivity).onBackPressed();
	}

	@Override
	public void doExit(Activity exitActivity, Message exitMsg) {
		// Posts empty message 8 and does nothing else.
		AxonSdkHelper.getInstance().sendSdkEmptyMessage(8);
	}

	@Override
	public void onPay(Activity payActivity, Message payMsg) {
		final int result = payMsg.arg1;

		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// Any positive arg1 is success; 0 and negative values both report failure.
				if (result > 0) {
					Log.e(TAG, "支付成功");
					AxonSdkHelper.sdkCallback_nativePaySuccess();
				} else {
					Log.e(TAG, "支付失败");
					AxonSdkHelper.sdkCallback_nativePayFail();
				}
			}
		});
	}

	@Override
	public void doPay(Activity payActivity, Message payMsg) {
		Log.e(TAG, "开始支付");
		// payinfo.txt holds tab-separated fields in fixed order, from roleId at index 0 to
		// signInfo at index 12. Fewer than 13 fields fails the payment at once with message 10 and
		// arg1 -1.
		String[] params = AxonSdkHelper.getParamsFromFile("payinfo.txt", "\t");
		if (params.length < 13) {// 参数个数负责，则支付失败
			Message msg = new Message();
			msg.arg1 = -1;
			AxonSdkHelper.getInstance().sendSdkMessage(10, msg);
		} else {

			for (String p : params) {
				System.out.println("dopay ---------------  " + p);
			}
			String roleId = params[0];
			String roleName = params[1];
			String roleLevel = params[2];
			String vipLevel = params[3];
			String professionId = params[4];
			String professionName = params[5];
			String guildName = params[6];
			String serverId = params[7];
			String serverName = params[8];
			String goodsName = params[9];
			String goodsPrice = params[10];
			String orderId = params[11];
			String signInfo = params[12];

			// 额外信息格式：...#key=itemId...
			if (!checkPayParam(signInfo))
				return;
			// For example, signInfo "a#item=42" splits into ["a", "item=42"], and the "=" split
			// then yields itemId "42". A part missing from either split counts as null.
			String[] extraInfos = signInfo.split("#");
			if (!checkPayParam(extraInfos))
				return;

			String itemInfo = extraInfos.length > 1 ? extraInfos[1] : null;
			// Each failed check has already scheduled sdkCallback_nativePayFail, so these returns
			// post nothing further.
			if (!checkPayParam(itemInfo))
				return;

			String[] itemInfos = itemInfo.split("=");
			if (!checkPayParam(itemInfos))
				return;

			String itemId = itemInfos.length > 1 ? itemInfos[1] : null;
			if (!checkPayParam(itemId))
				return;

			LogUtils.e("itemId===" + itemId);
			LogUtils.e("itemName===" + goodsName);
			LogUtils.e("money===" + goodsPrice);
			LogUtils.e("roleLevel===" + roleLevel);
			LogUtils.e("extra===" + signInfo);
			// The full signInfo is passed as the last argument, and itemId goes in its own slot.
			// The top-up outcome comes back later through the JSON paths and onGarvitiaPay.
			Garvitia.getInstance(payActivity).topup_form(payActivity, orderId, serverId, serverName, roleLevel, roleId, roleName, itemId, goodsName,
					signInfo);
		}
	}

	/**
	 * Returns false when obj is null and schedules the native pay-fail call on the GL thread. The
	 * log text names extraInfos whichever value failed. Any non-null object passes, so an empty
	 * string or array is accepted.
	 */
	private boolean checkPayParam(Object obj) {
		if (obj == null) {
			LogUtils.e("extraInfos 为空");
			mActivity.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Log.e(TAG, "支付失败");
					AxonSdkHelper.sdkCallback_nativePayFail();
				}
			});
			return false;
		}
		return true;
	}

	@Override
	public void onCharge(Activity payActivity, Message payMsg) {

	}

	@Override
	public void doCharge(Activity payActivity, Message payMsg) {

	}

	@Override
	public void onUserCenter(Activity userCenterActivity, Message userCenterMsg) {

	}

	@Override
	public void doUserCenter(Activity userCenterActivity, Message userCenterMsg) {

	}

	@Override
	public void onSubmitExtendData(Activity submitExtendDataActivity, Message submitExtendDataMsg) {

	}

	@Override
	public void doSubmitExtendData(Activity submitExtendDataActivity, Message submitExtendDataMsg) {
		// 玩家等级信息
		String[] playerInfo = AxonSdkHelper.getParamsFromFile("extendData.txt", "\t");
		// extendData.txt holds tab-separated role fields. Fewer than 12 posts message 16 with arg1
		// -1; indexes 6 and 9 are not read.
		if (playerInfo.length < 12) {// 参数个数不负责，则同步角色信息失败
			Message msg = new Message();
			msg.arg1 = -1;
			AxonSdkHelper.getInstance().sendSdkMessage(16, msg);
		} else {
			for (String p : playerInfo) {
				System.out.println("doSubmitExtendData ---------------  " + p);
			}
			String roleId = playerInfo[0];
			String roleName = playerInfo[1];
			String roleLevel = playerInfo[2];
			String professionId = playerInfo[3];
			String professionName = playerInfo[4];
			String guildName = playerInfo[5];
			String vipLevel = playerInfo[7];
			String serverId = playerInfo[8];
			// extType must be a decimal integer or Integer.parseInt throws NumberFormatException.
			// Values other than 1, 2, 3, 4 and 6 match no case and do nothing.
			String extType = playerInfo[10];
			String extra = playerInfo[11];

			if (guildName != null && guildName.equals("")) {

			}

			// 上报数据的类型：1，创建角色
			// 2，进入游戏
			// 3，等级提升
			// 4，角色改名
			// 6，VIP等级提升
			switch (Integer.parseInt(extType)) {
			case 1:
				Log.e(TAG, "创建角色");
				break;
			case 2:
				// roleLevel must parse as an integer on this path too, since it is passed to
				// setLevel right after the server is set.
				TyrantdbGameTracker.setUserDeprecated(roleId, 1 - tempUserFlag, 2, 0, roleName);
				TyrantdbGameTracker.setServer(serverId);
				TyrantdbGameTracker.setLevel(Integer.parseInt(roleLevel));
				Log.e(TAG, "进入游戏！");
				break;
			case 3:
				Log.e(TAG, "角色升级  " + roleLevel);
				TyrantdbGameTracker.setLevel(Integer.parseInt(roleLevel));
				break;
			case 4:
				Log.e(TAG, "角色改名！");
				break;
			case 6:
				Log.e(TAG, "vip升级" + vipLevel);
				if (vipLevel != null)
					TyrantdbGameTracker.setLevel(Integer.parseInt(roleLevel));
				break;
			}
		}

	}

	@Override
	public void onSetRoleData(Activity setRoleDataActivity, Message setRoleDataMsg) {

	}

	@Override
	public void doSetRoleData(Activity setRoleDataActivity, Message setRoleDataMsg) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {
		// Each resume also reads get_result, so any result the SDK holds at that moment is routed
		// the same way as the hook's JSON.
		TyrantdbGameTracker.onResume(mActivity);
		Garvitia.getInstance(mActivity).onResume(mActivity);
		LogUtils.e("in sdkcallback onResume=============");

		String jsonParams = Garvitia.get_result(mActivity);

		{
			Log.d("wtf", String.valueOf(jsonParams));
			if (jsonParams == null) {
				return;
			}
			Gson gson = new Gson();
			User account = gson.fromJson(jsonParams, User.class);
			if (account == null) {
				return;
			}
			if (account.typeListener.equals(CfgIsdk.str_onAuthenticated)) {
				onGarvitiaLogin(account);
			}
			if (account.typeListener.equals(CfgIsdk.str_onTopupComplete)) {
				onGarvitiaPay(account);
			}
		}
	}

	/**
	 * Turns an authentication result into message 4; ErrorCode 1 or 200 is success.
	 */
	void onGarvitiaLogin(User account) {

		// Set before serialization, so GameId appears in the user JSON sent onward.
		account.GameId = GAME_ID;

		LogUtils.e("garvitia 登录  --------");
		int e = account.ErrorCode;
		// Stored before the error check, so a failed login also updates tempUserFlag.
		tempUserFlag = account.IsPlayNow;
		Message loginMsg = new Message();

		if (e == 1 || e == 200) {
			LogUtils.e("登录 验证成功  onlogin--------");
			account.ErrorCode = 1;
			Gson gson = new Gson();
			gson.toJson(account, User.class);
			JsonParser parser = new JsonParser();
			// User is round-tripped through Gson into a JsonObject so that fields can be removed
			// by name: Token, IsPlayNow, ErrorCode and the key named by CfgIsdk.str_typeListener.
			// Gson omits null fields by default, so a missing Id or Username is absent from the
			// result.
			JsonObject obj = parser.parse(gson.toJson(account, User.class)).getAsJsonObject();
			obj.remove("Token");
			obj.remove("IsPlayNow");
			obj.remove(CfgIsdk.str_typeListener);
			obj.remove("ErrorCode");
			obj.remove("ErrorCode");
			String myjson = obj.toString();

			// 令牌 + 其余用户信息的json
			String userinfo[] = { account.getToken(), obj.toString() };
			loginMsg.arg1 = 1;
			loginMsg.obj = userinfo;
			// The two-element array, token first, matches the shape onLogin expects in
			// loginMsg.obj.
			AxonSdkHelper.getInstance().sendSdkMessage(4, loginMsg);

		} else {
			LogUtils.e("登录 验证失败");
			loginMsg.arg1 = -1;
			AxonSdkHelper.getInstance().sendSdkMessage(4, loginMsg);
		}
	}

	void onGarvitiaPay(User account) {
		LogUtils.e("garvitia 充值");
		// 进行相关回调
		Message payMsg = new Message();
		int e = account.ErrorCode;
		// Unlike login, only ErrorCode 1 is success here; 200 counts as a failed top-up.
		if (e == 1) {
			LogUtils.e("garvitia 充值 成功==================");
			payMsg.arg1 = 1;
			AxonSdkHelper.getInstance().sendSdkMessage(10, payMsg);
		} else {
			LogUtils.e("garvitia 充值 失败===================");
			payMsg.arg1 = -1;
			AxonSdkHelper.getInstance().sendSdkMessage(10, payMsg);
		}
	}

	/**
	 * Gson target for the SDK's result JSON. Field names are the JSON keys, so renaming a field
	 * changes which key it reads and which keys onGarvitiaLogin removes.
	 */
	static class User {
		public String Token;
		public String Id;

		public void setId(String id) {
			this.Id = id;
		}

		/**
		 * Gson leaves an int field at 0 when its key is absent, which login and pay both treat as
		 * failure.
		 */
		public int ErrorCode;

		public void SetErrorCode(int code) {
			this.ErrorCode = code;
		}

		public String Username;

		public void setToken(String token) {
			this.Token = token;
		}

		public void setUsername(String username) {
			this.Username = username;
		}

		public String getToken() {
			return Token;
		}

		public String getId() {
			return Id;
		}

		public String getUsername() {
			return Username;
		}

		public String GameId;

		public void setGameId(String GameId) {
			this.GameId = GameId;
		}

		public String getGameId() {
			return GameId;
		}

		/**
		 * If this key is absent it stays 0, and onGarvitiaLogin still copies it into tempUserFlag.
		 */
		public int IsPlayNow;

		public void setIsPlayNow(int IsPlayNow) {
			this.IsPlayNow = IsPlayNow;
		}

		/**
		 * Compared with CfgIsdk.str_onAuthenticated and str_onTopupComplete to choose the login or
		 * top-up handler.
		 */
		public String typeListener;

		public void SetTypeListener(String typeListener) {
			this.typeListener = typeListener;
		}

	}

	private TopupListener mTopupListener;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Forwards the change to the SDK together with the stored activity.
		Garvitia.getInstance(mActivity).onConfigurationChanged(newConfig, mActivity);

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onNewIntent(Intent newIntent) {

	}

	@Override
	public String getSdkUserInfo() {

		return null;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onPause() {
		Garvitia.getInstance(mActivity).onPause(mActivity);
	}

	@Override
	public void onSwitchUser(Activity switchUserActivity, Message switchUserMsg) {

	}

	@Override
	public void doSwitchUser(Activity switchUserActivity, Message switchUserMsg) {

	}

}
