/*
 * A singleton that signs users in, registers them, changes passwords and profiles, and links
 * external accounts, all against a remote server. Each public do method reads any stored ids and
 * tokens from SharedPreferencesManager, posts through RequestFactory, and in the asynchronous
 * MOkHttpListener callback passes the status code and raw body to one of two handlers.
 * handleLoginRequest turns the body into an Account, saves it as the last account and reports it
 * to a LoginListener. handleSimpleRequest runs the same checks, stores any returned token and user
 * id, and returns true so the caller can update local flags and report success to a
 * RequestListener. The social flows run an FBUtils or GGUtils sign-in first and contact the server
 * only after it succeeds, and the lifecycle methods at the end relay the host activity's callbacks
 * to those helpers.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoginResponse;
import com.garvitia.android.manager.util.FBUtils;
import com.garvitia.android.manager.util.GGUtils;
import com.garvitia.android.model.Account;

public class AccountManager {
	private final String TAG = "Indo.AM";
	private static AccountManager mSingletonInstance;

	/**
	 * Holds the account parsed from the latest login answer. handleLoginRequest resets it to null
	 * on entry and assigns it whenever the server status is non-zero, even when toAccount()
	 * returns null; the seven-argument overload reads it right after the five-argument one has
	 * run.
	 */
	Account accountMods = null;

	private AccountManager() { }

	/**
	 * Creates the instance lazily on first use. After onDestroy clears the static field, the next
	 * call builds a fresh manager, and the new manager starts with a null accountMods.
	 */
	public static AccountManager getInstance() {
		if (mSingletonInstance == null)
			mSingletonInstance = new AccountManager();

		return mSingletonInstance;
	}

	/**
	 * Guest sign-in with a typed username and password. The callback first looks for error text in
	 * the decoded body. Only when none is found are the credentials written to preferences and
	 * bannerLogin shown; handleLoginRequest then runs in either case and gets the password so it
	 * ends up on the saved Account.
	 */
	public void doLogin(final Activity aActivity, final String aUsername, final String aPassword, final LoginListener aListener) {
		RequestFactory.getInstance(aActivity).postGuestLoginRequest(aUsername, aPassword,
				new RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {

						CfgIsdk.LogCfgIsdk("x12w doLogin");

						// The body is decoded with the platform default charset. A null or empty
						// result counts as "no error" because TextUtils.isEmpty treats both the
						// same.
						String msgError = Garvitia.getStringErrorLogin(new String(aResponse));
						if (!TextUtils.isEmpty(msgError)) {
							if (CfgIsdk.f_test_login_error2) {
							}
						} else {
							// remembered for the login screen only once the server has not refused them
							CfgIsdk.setget_preference_str(aUsername, aActivity, CfgIsdk.set_id, CfgIsdk.strk_username);
							CfgIsdk.setget_preference_str(aPassword, aActivity, CfgIsdk.set_id, CfgIsdk.strk_password);

							CfgIsdk.bannerLogin(aActivity);
						}
						ILog.d(TAG, "OnComplete - doLogin");
						// Called on both branches, since handleLoginRequest does its own
						// validation and reports any failure to the listener.
						handleLoginRequest(aStatusCode, aResponse, aPassword, aActivity, aListener);
					}
				}
		);
	}

	/**
	 * Registration reuses the login handler, so a successful answer yields a signed-in Account
	 * with the chosen password attached. Unlike doLogin, this path writes no credentials through
	 * CfgIsdk and shows no banner.
	 */
	public void doRegisterGarvitia(final Activity aActivity, final String aUsername, final String aPassword, final String aEmail, final LoginListener aListener) {
		RequestFactory.getInstance(aActivity).postRegisterGarvitiaRequest(aUsername, aPassword, aEmail,
				new RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {

						ILog.d(TAG, "OnComplete - doRegisterGarvitia");
						CfgIsdk.LogCfgIsdk("x12w doRegisterGarvitia");

						handleLoginRequest(aStatusCode, aResponse, aPassword, aActivity, aListener);
					}
				}
		);
	}

	/**
	 * Passwordless play-now sign-in. If a play-now token or user id was stored earlier, the
	 * existing user's data is read back; otherwise a new play-now user is registered. Both
	 * branches show the banner before handing the answer to handleLoginRequest.
	 */
	public void doPlayNowLogin(final Activity aActivity, final LoginListener aListener){
		final String playNowToken = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
		final String playNowUserId = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();

		ILog.d(TAG,
				"playNowToken present: " + (playNowToken != null && !playNowToken.isEmpty()) +
						"\n playNowId: " + playNowUserId);

		// Either value alone is enough to take the read path. For example, an empty token with a
		// stored id of "42" still calls postReadUserDataRequest with "42" and "".
		if ((playNowToken != null && !playNowToken.isEmpty()) || (playNowUserId != null && !playNowUserId.isEmpty())) {
			RequestFactory.getInstance(aActivity).postReadUserDataRequest(playNowUserId, playNowToken,
					new RequestFactory.MOkHttpListener() {
						@Override
						public void OnOkComplete(int aStatusCode, byte[] aResponse) {

							CfgIsdk.LogCfgIsdk("x12w postReadUserDataRequest");

							CfgIsdk.bannerLogin(aActivity);
							CfgIsdk.LogCfgIsdk("bannerLogin PN2");

							ILog.d(TAG, "OnComplete - doPlayNowLogin - postReadUserDataRequest");
							// No password exists for these sessions, so null is passed and the
							// saved Account gets a null password.
							handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener);
						}
					}
			);
		} else {
			RequestFactory.getInstance(aActivity).postRegisterPlayNowRequest(
					new RequestFactory.MOkHttpListener() {

						@Override
						public void OnOkComplete(int aStatusCode, byte[] aResponse) {
							ILog.d(TAG, "OnComplete - doPlayNowLogin - postRegisterPlayNowRequest");

							CfgIsdk.LogCfgIsdk("x12w postRegisterPlayNowRequest");

							CfgIsdk.LogCfgIsdk("bannerLogin PN");
							CfgIsdk.bannerLogin(aActivity);
							handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener);
						}
					}

			);
		}
	}

	/**
	 * Refreshes the current session from the last stored regular token and user id, with no
	 * play-now fallback and no banner. Because the password argument is null, the Account handed
	 * to setLastAccount carries no password.
	 */
	public void doReadUserData(final Activity aActivity, final LoginListener aListener){
		final String token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
		final String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

		RequestFactory.getInstance(aActivity).postReadUserDataRequest(userId, token,
				new RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {


						CfgIsdk.LogCfgIsdk("x12w AccounrManager doReadUserData OnOkComplete");
						ILog.d(TAG, "OnComplete - doReadUserData");
						handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener);
					}
				}
		);
	}

	/**
	 * Failure cases are reported inside handleSimpleRequest, so the listener gets exactly one call
	 * per answer: either one error call, or this success call with code 1 after the new password
	 * has been stored.
	 */
	public void doChangePassword(final Activity aActivity, final String aOldPassword, final String aNewPassword, final RequestListener aListener) {
		final String token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
		final String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

		RequestFactory.getInstance(aActivity).postChangePasswordRequest(
				userId, token, aOldPassword, aNewPassword,
				new RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						ILog.d(TAG, "OnComplete - doChangePassword");
						if (handleSimpleRequest(aStatusCode, aResponse, aNewPassword, aActivity, aListener)) {

							SharedPreferencesManager.getInstance(aActivity).setLastPassword(aNewPassword);

							aListener.onRequestComplete(1, "Password successfully changed");
						}
					}
				}
		);
	}

	/**
	 * Sends the stored user id and username with the edited fields; no token is read for this
	 * request. A true result from handleSimpleRequest may also replace the stored token and id
	 * before success is reported.
	 */
	public void doUpdateProfile(
			final Activity aActivity, final String aFullname, final String aEmail, final String aPhoneNumber,
			final String aGender, final String aCity, final String aBirthdate, final String aQuestion, final String aQuestionAnswer,
			final RequestListener aListener) {

		final String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
		final String username = SharedPreferencesManager.getInstance(aActivity).getLastUsername();

		RequestFactory.getInstance(aActivity).postUpdateProfileRequest(
				userId, username, aFullname, aEmail, aPhoneNumber, aGender, aCity,
				aBirthdate, aQuestion, aQuestionAnswer,
				new RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						ILog.d(TAG, "OnComplete - doUpdateProfile");
						if (handleSimpleRequest(aStatusCode, aResponse, null, aActivity, aListener)) {


							aListener.onRequestComplete(1, "Profile successfully changed");
						}
					}
				}
		);
	}

	/**
	 * Two stages. FBUtils sign-in failure reports -1 with the provider's message and an empty raw
	 * response. On success, the provider's user id, access token, name and email go to the server;
	 * gender, birthdate and location are received but not sent. The banner is shown before the
	 * server answer is checked.
	 */
	public void doFacebookLogin(final Activity aActivity, final LoginListener aListener) {
		CfgIsdk.LogCfgIsdk("[w] doFacebookLogin");
		FBUtils.doLogin(aActivity, new FBUtils.FBUtilsListener() {
			@Override
			public void onFail(int errorCode, String message) {
				CfgIsdk.LogCfgIsdk("[w] onFail " + message);
				CfgIsdk.LogCfgIsdk("[w] errorCode " + errorCode);
				aListener.onLoginComplete(-1, message, null, "");
			}

			@Override
			public void onLoginComplete(final String accessToken, final String userId, final String email, final String name, String gender, String birthdate, String location) {
				RequestFactory.getInstance(aActivity).postFacebookLoginRequest(
						userId, accessToken, name, email,
						new RequestFactory.MOkHttpListener() {
							@Override
							public void OnOkComplete(int aStatusCode, byte[] aResponse) {

								CfgIsdk.LogCfgIsdk("x12w doFacebookLogin");

								CfgIsdk.LogCfgIsdk("[w] onLoginComplete");
								ILog.d(TAG, "OnComplete - doFacebookLogin");
								CfgIsdk.LogCfgIsdk("bannerLogin FB");

								CfgIsdk.bannerLogin(aActivity);

								handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener);
							}
						}
				);
			}
		});
	}

	/**
	 * Same two-stage flow as doFacebookLogin, using GGUtils. The server answer goes through
	 * handleLoginRequest with a null password.
	 */
	public void doGoogleLogin(final Activity aActivity, final LoginListener aListener) {
		GGUtils.getInstance(aActivity).doLogin(aActivity, new GGUtils.GGUtilsListener() {
			@Override
			public void onFail(int errorCode, String message) {
				aListener.onLoginComplete(-1, message, null, "");
			}

			@Override
			public void onLoginComplete(final String accessToken, final String userId, final String email, final String name) {
				RequestFactory.getInstance(aActivity).postGoogleLoginRequest(
						userId, accessToken, name, email,
						new RequestFactory.MOkHttpListener() {
							@Override
							public void OnOkComplete(int aStatusCode, byte[] aResponse) {
								CfgIsdk.LogCfgIsdk("x12w doGoogleLogin");

								ILog.d(TAG, "OnComplete - doGoogleLogin");
								CfgIsdk.LogCfgIsdk("bannerLogin GL");
								CfgIsdk.bannerLogin(aActivity);
								handleLoginRequest(aStatusCode, aResponse, null, aActivity, aListener);
							}
						}
				);
			}
		});
	}

	/**
	 * Links a username, password and email to the current session. The session is identified by
	 * the play-now pair or the regular pair, depending on the stored play-now flag.
	 */
	public void doBindWithGarvitia(final Activity aActivity, final String aUsername, final String aPassword, final String aEmail, final RequestListener aListener) {
		String token;
		String id;
		// The flag picks which stored id and token pair identifies the caller. For example, a
		// play-now user binds with getLastPlayNowUserId and getLastPlayNowToken.
		if (SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow()) {
			token = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
			id = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
		} else {
			token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
			id = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
		}

		RequestFactory.getInstance(aActivity).postBindGarvitiaRequest(
				id, token, aUsername, aPassword, aEmail,
				new RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						ILog.d(TAG, "OnComplete - doBindWithGarvitia");
						if (handleSimpleRequest(aStatusCode, aResponse, null, aActivity, aListener)) {

							// These writes happen only after handleSimpleRequest has succeeded, by
							// which point any token and id from the answer are already stored.
							SharedPreferencesManager.getInstance(aActivity).setLastUsername(aUsername);
							SharedPreferencesManager.getInstance(aActivity).setLastPassword(aPassword);

							// Clearing the play-now flag makes later binds and reads use the
							// regular token and id pair instead of the play-now one.
							SharedPreferencesManager.getInstance(aActivity).setLastUserIsPlayNow(false);
							SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithGarvitia(true);

							aListener.onRequestComplete(1, "Account successfully bound to Garvitia");
						}
					}
				}
		);
	}

	/**
	 * The stored pair is chosen inside the provider callback, so it reflects preferences at the
	 * moment FBUtils finishes rather than when the bind started.
	 */
	public void doBindWithFacebook(final Activity aActivity, final RequestListener aListener) {
		FBUtils.doLogin(aActivity, new FBUtils.FBUtilsListener() {
			@Override
			public void onFail(int errorCode, String message) {
				aListener.onRequestComplete(-1, message);
			}

			@Override
			public void onLoginComplete(final String accessToken, final String userId, final String email, final String name, String gender, String birthdate, String location) {
				String token;
				String id;
				if (SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow()) {
					token = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
					id = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
				} else {
					token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
					id = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
				}

				RequestFactory.getInstance(aActivity).postBindFacebookRequest(
						id, token, userId, accessToken, name, email,
						new RequestFactory.MOkHttpListener() {
							@Override
							public void OnOkComplete(int aStatusCode, byte[] aResponse) {
								ILog.d(TAG, "OnComplete - doBindWithFacebook");
								if (handleSimpleRequest(aStatusCode, aResponse, null, aActivity, aListener)) {

									// Only the bound flag changes here. Username, password and the
									// play-now flag keep their values.
									SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithFacebook(true);

									aListener.onRequestComplete(1, "Account successfully bound to Facebook");
								}
							}
						}
				);
			}
		});
	}

	/**
	 * Mirrors doBindWithFacebook with GGUtils, setting the Google bound flag on success.
	 */
	public void doBindWithGoogle(final Activity aActivity, final RequestListener aListener) {
		GGUtils.getInstance(aActivity).doLogin(aActivity, new GGUtils.GGUtilsListener() {
			@Override
			public void onFail(int errorCode, String message) {
				aListener.onRequestComplete(-1, message);
			}

			@Override
			public void onLoginComplete(final String accessToken, final String userId, final String email, final String name) {
				String token;
				String id;
				if (SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow()) {
					token = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
					id = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
				} else {
					token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
					id = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
				}

				RequestFactory.getInstance(aActivity).postBindGoogleRequest(
						id, token, userId, accessToken, name, email,
						new RequestFactory.MOkHttpListener() {
							@Override
							public void OnOkComplete(int aStatusCode, byte[] aResponse) {
								ILog.d(TAG, "OnComplete - doBindWithGoogle");
								if (handleSimpleRequest(aStatusCode, aResponse, null, aActivity, aListener)) {

									SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithGoogle(true);

									aListener.onRequestComplete(1, "Account successfully bound to Google");
								}
							}
						}
				);
			}
		});
	}

	/**
	 * On success the body is parsed a second time, and the text in its error-data block is sent to
	 * the listener as the success message with code 1.
	 */
	public void doForgotPassword(final Activity aActivity, final String aEmail, final RequestListener aListener) {
		RequestFactory.getInstance(aActivity).postForgotPasswordRequest(aEmail,
				new RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						ILog.d(TAG, "OnComplete - doRegisterGarvitia");
						if (handleSimpleRequest(aStatusCode, aResponse, null, aActivity, aListener)) {
							aListener.onRequestComplete(1, ResponseParser.ToResponse(aResponse, LoginResponse.class).getErrorDataResponse().getMessage());
						}
					}
				}
		);
	}

	/**
	 * Runs the full five-argument handling first, so accountMods already holds this answer's
	 * account (or null). Only when prefMode equals CfgIsdk.str_SetPref are CfgIsdk.AuthLogin and
	 * the authentication listener called with the raw status code. A null prefMode becomes "" so
	 * the equals call cannot throw; aAuthListener must be non-null whenever that branch is taken.
	 */
	public void handleLoginRequest(int aStatusCode, byte[] aResponse, String aPassword, Activity aActivity, final LoginListener aListener,String prefMode, final AuthenticationListener aAuthListener) {

		handleLoginRequest(aStatusCode, aResponse, aPassword, aActivity, aListener);

		if (prefMode == null) {
			prefMode = "";
		}

		CfgIsdk.LogCfgIsdk("x12w handleLoginRequest");


		if (prefMode.equals(CfgIsdk.str_SetPref)) {
			CfgIsdk.AuthLogin(aStatusCode,accountMods,aActivity);
			aAuthListener.onAuthenticated(aStatusCode,accountMods, "");
		}
	}

	/**
	 * Checks the answer in order: transport and HTTP validation, then parsing into LoginResponse,
	 * then the server status, where 0 means a server-side error, then conversion to Account. Each
	 * failure reports -1 with a message and the raw body as a string. On success the account is
	 * stored and reported with code 1. A null listener skips every report but still lets the
	 * success path save the account.
	 */
	public void handleLoginRequest(int aStatusCode, byte[] aResponse, String aPassword, Activity aActivity, final LoginListener aListener) {
		// only the account of this answer may reach the authentication listener
		accountMods = null;
		CfgIsdk.LogCfgIsdk("AccounrManager handleLoginRequest");
		CfgIsdk.LogCfgIsdk("x12w AccounrManager handleLoginRequest OnOkComplete");

		ILog.d(TAG, "OnComplete - handleLoginRequest");
		CfgIsdk.LogCfgIsdk("[w] handleLoginRequest");
		// the answer carries the session tokens, so only its size is logged
		CfgIsdk.LogCfgIsdk("NKV str "+ aResponse.length + " bytes");

		String errorMessage = Util.validateResponse(aActivity, aStatusCode, aResponse);
		CfgIsdk.LogCfgIsdk("NKV validateStatus "+ errorMessage);
		// A non-null message means Util.validateResponse rejected the status code or body, so
		// nothing is parsed.
		if (errorMessage != null) {
			if (aListener != null)
				aListener.onLoginComplete(-1, errorMessage, null, new String(aResponse));
		} else {
			LoginResponse authResponse = ResponseParser.ToResponse(aResponse, LoginResponse.class);
			CfgIsdk.LogCfgIsdk("NKV authResponse "+ authResponse);
			if (authResponse == null) {
				ILog.d(TAG, "authResponse is null");
				if (aListener != null)
					aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed), null, new String(aResponse));
			} else {
				ILog.d(TAG, "handleLoginRequest::OnComplete - status: " + authResponse.getStatus());
				boolean isStatusZero;
				// Status 0 is the server's refusal. Any other value, negative ones included, is
				// treated as success and converted to an Account.
				if (authResponse.getStatus() == 0)
					isStatusZero = true;
				else
					isStatusZero = false;
				CfgIsdk.LogCfgIsdk("NKV authResponse "+ authResponse.getStatus());
				if (isStatusZero) {
					ErrorDataResponse err = authResponse.getErrorDataResponse();
					// A refusal without an error block falls back to the generic connection-failed
					// string.
					if (err == null) {
						CfgIsdk.LogCfgIsdk("NKV   aActivity.getString(R.string.connection_failed "+ aActivity.getString(R.string.connection_failed));
						if (aListener != null)
							aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed), null, new String(aResponse));
					} else {
						CfgIsdk.LogCfgIsdk("NKV  err.getMessage() "+ err.getMessage());
						if (aListener != null)
							aListener.onLoginComplete(-1, err.getMessage(), null, new String(aResponse));
					}
				} else {
					Account account = authResponse.toAccount();
					CfgIsdk.LogCfgIsdk("NKV account "+ account);

					// Assigned before the null check, so a non-zero status whose body does not
					// convert still leaves accountMods null for the overload.
					accountMods = account;

					if (account == null) {
						if (aListener != null) {
							aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed), null, new String(aResponse));
						}
					} else {
						ILog.d("/b/", "handleLoginRequest::OnComplete - account.id: " + account.getId());
						ILog.d("/b/", "handleLoginRequest::OnComplete - account.username: " + account.getUsername());
						// Only the presence of the tokens is logged, not their values.
						ILog.d("/b/", "handleLoginRequest::OnComplete - account.token present: " + (account.getToken() != null));
						ILog.d("/b/", "handleLoginRequest::OnComplete - account.securityToken present: " + (account.getSecurityToken() != null));
						ILog.d("/b/", "handleLoginRequest::OnComplete - finishing");


						CfgIsdk.LogCfgIsdk("handleLoginRequest-WALL");

						// doLogin and doRegisterGarvitia pass the typed password here; every other
						// caller passes null.
						account.setPassword(aPassword);
						// save last
						SharedPreferencesManager.getInstance(aActivity).setLastAccount(account);
						// update device info
						LogManager.getInstance().doLogDeviceUpdate(aActivity);

						if (aListener != null) {
							// Success carries code 1 and a null message. Callers tell success from
							// failure by the code, not by the message.
							aListener.onLoginComplete(1, null, account, new String(aResponse));
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same validation ladder as handleLoginRequest, but calls the listener without a null
	 * check, so callers must pass one. On success it only stores the returned token and user id
	 * and returns true without notifying the listener; the caller sends the success report.
	 */
	private boolean handleSimpleRequest(int aStatusCode, byte[] aResponse, String aPassword, Activity aActivity, RequestListener aListener) {
		boolean result = false;
		ILog.d(TAG, "OnComplete - handleSimpleRequest");
		String errorMessage = Util.validateResponse(aActivity, aStatusCode, aResponse);
		if (errorMessage != null) {
			aListener.onRequestComplete(-1, errorMessage);
		} else {
			LoginResponse authResponse = ResponseParser.ToResponse(aResponse, LoginResponse.class);
			if (authResponse == null) {
				ILog.d(TAG, "authResponse is null");
				aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed));
			} else {
				ILog.d(TAG, "handleSimpleRequest::OnComplete - status: " + authResponse.getStatus());
				if (authResponse.getStatus() == 0) {
					ErrorDataResponse err = authResponse.getErrorDataResponse();
					if (err == null) {
						aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed));
					} else {
						aListener.onRequestComplete(-1, err.getMessage());
					}
				} else {
					Account account = authResponse.toAccount();
					if (account == null) {
						aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed));
					} else {
						ILog.d(TAG, "OnComplete - finishing");
						// Each value is stored only when non-null and non-empty, so an answer
						// without a token keeps the previously stored token.
						if (account.getToken() != null && !account.getToken().isEmpty())
							SharedPreferencesManager.getInstance(aActivity).setLastToken(account.getToken());
						if (account.getId() != null && !account.getId().isEmpty())
							SharedPreferencesManager.getInstance(aActivity).setLastUserId(account.getId());
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Passes the activity's start to GGUtils; onStop mirrors it.
	 */
	public void onStart(Activity aActivity) {
		ILog.d(TAG, "onStart");
		GGUtils.getInstance(aActivity).onStart();
	}

	public void onStop(Activity aActivity) {
		ILog.d(TAG, "onStop");
		GGUtils.getInstance(aActivity).onStop();
	}
	
	/**
	 * Drops the singleton so the next getInstance builds a new one; this instance's accountMods is
	 * not reused.
	 */
	public void onDestroy() {
		mSingletonInstance = null;
	}
	
	/**
	 * Hands every activity result, unchanged, to FBUtils and then to the GGUtils instance for this
	 * activity.
	 */
	public void onActivityResult(Activity aActivity, int requestCode, int resultCode, Intent data) {
		// FACEBOOK
		FBUtils.onActivityResult(requestCode, resultCode, data);
		// GOOGLE PLUS
		GGUtils.getInstance(aActivity).onActivityResult(requestCode, resultCode, data);
	}
}
