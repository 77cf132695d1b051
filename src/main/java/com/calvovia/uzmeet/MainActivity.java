/*
 * Hosts the Flutter UI and serves one method channel, dispatching each call to native work: device
 * info, upload signing, config download, WeChat login and sharing, Alipay and WeChat payment,
 * analytics, and the video meeting screen. Several calls do not reply at once; their Result is
 * parked in a static field and answered later from the broadcast receiver, the payment poll,
 * postPayHandler or onResume. Meeting screens are started for result, and their return is reported
 * to Dart as meeting_dismiss. onResume restarts the app when the system language differs from the
 * one saved in onCreate.
 */
package com.calvovia.uzmeet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import belletec.coco.CocoConfig;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.download.CocoUnZipFolder;
import belletec.coco.download.MySharedPreferences;
import belletec.coco.http.CocoHttpsUtil;
import belletec.coco.model.CocoLocalData;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Time;
import belletec.coco.util.TencentUtil;
import belletec.coco.zhugeio.CocoZhugeio;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calvovia.uzmeet.oss.IdentityVerifier;
import com.calvovia.uzmeet.oss.OssUploader;
import com.calvovia.uzmeet.pay.PayActivity;
import com.calvovia.uzmeet.storage.StorageHelper;
import com.calvovia.uzmeet.wxapi.PaymentClient;
import com.calvovia.uzmeet.wxapi.WXPayEntryActivity;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Flutter call lands in the single handler set up in configureFlutterEngine() and is
 * dispatched on the call.method string. Values set by win2_setup, sdk_setup and the meeting calls
 * are kept in fields and reused by later calls.
 */
public class MainActivity extends io.flutter.embedding.android.FlutterActivity {
	/**
	 * start_create_meeting and start_private_meeting also overwrite token and deviceId; filePath
	 * keeps the last upload path for the upload_fail error.
	 */
	private String deviceId, token, userId, filePath;
	private MethodChannel methodChannel;
	private WeChatApi wechatHelper;
	private DeepLinkHandler deepLinkHandler;
	public static Context appContext;
	public static String downloadLogPrefix="下载请求返回给Flutter信息为: ",ossLogPrefix="阿里os: ";
	/**
	 * Overwritten by every incoming call, so it always points at the newest call rather than one
	 * whose reply is still pending.
	 */
	public static MethodChannel.Result currentResult;
	/**
	 * Parked by get_server_startups_config and upload_single_file and answered by
	 * downloadReceiver; each holds only the latest such call, so a second request made before the
	 * broadcast replaces the first.
	 */
	public static MethodChannel.Result downloadConfigResult, uploadResult;
	/**
	 * Set by start_ali_pay and start_wechat_pay to answer that call; PayActivity and the WeChat
	 * pay checks report the payment result through it.
	 */
	public static MapResultCallback flutterResult;

	/**
	 * Used only to ask hasPayResult in onResume; the outcome itself is read from
	 * WXPayEntryActivity's static fields.
	 */
	private WXPayEntryActivity wxPayEntry;
	private String payName = null, payId = null, payResponse = null;
	/**
	 * Replaced on each pay call; payPollTask and finishAlipayPayment read aliPayResponse from
	 * whichever client is current.
	 */
	PaymentClient payRequester;
	private Handler handler = new Handler();


	@SuppressLint("LongLogTag")
	@Override
	public void configureFlutterEngine(io.flutter.embedding.engine.FlutterEngine flutterEngine) {
		GeneratedPluginRegistrant.registerWith(flutterEngine);
		methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
		wechatHelper = new WeChatApi(MainActivity.this);
		// Built with the launch intent so that a link which started the app is handled; later
		// links come through onNewIntent.
		deepLinkHandler = new DeepLinkHandler(getIntent(), methodChannel); // 初始化 DeepLinkHandler
		methodChannel.setMethodCallHandler((call, result) -> {
			currentResult = result;
			if (call.method.equals("get_native_info")) {
				Log.d("configureFlutterEngine:>> ", "get_native_info获取到的result为:>>> " + result.toString());
				HashMap<String, Object> resul = new HashMap<>();    //创建HashMap对象
				resul.put("wechat", wechatHelper.isInstalled());     //添加键值对
				String language = getResources().getConfiguration().locale.getLanguage();
				resul.put("deviceType", CocoUtil.isPad(this) ? "pad" : "phone");     //添加键值对
				resul.put("systemLanguage", language);     //添加键值对
				Log.d("configureFlutterEngine:>> ", "回传给flutter的信息get_native_info使用的resul对象为:>>>     " + currentResult.toString());
				try {
					result.success(resul);
				}catch (Exception e){
					Log.e("configureFlutterEngine:>> ", "get_native_info使用的resul报错：>>" + e.toString());
				}

			} else if (call.method.equals("upload_single_file")) {    //oss签名
				// The reply comes later through uploadResult, when the upload_back or upload_fail
				// broadcast arrives. deviceId, token and userId are whatever win2_setup or a create
				// call last set, and are null before either.
				uploadResult = result;
				filePath = call.argument("path");
				IdentityVerifier identityVerifier = new IdentityVerifier();
				try {
					// If starting the request throws, the exception is logged and uploadResult
					// gets no reply from this call.
					identityVerifier.requestIdentification(deviceId, token, CocoHttpsUtil.url_alibaba_os_sign, userId, getApplicationContext(), filePath, CocoUtil_Time.random_chat_A_Z_0_9(3, 7));
				} catch (Exception e) {
					Log.e("报错", "configureFlutterEngine: " + e.toString());
				}
			} else if (call.method.equals("get_server_startups_config")) {    //直接下载url
				// A local PaymentClient is used, so the payRequester field read by the payment
				// code is left untouched; language is the value captured in onCreate.
				try {
					downloadConfigResult = result;
					PaymentClient payRequester = new PaymentClient();
					payRequester.requestDownloadUrl(CocoHttpsUtil.url_download, deviceId, token, language);
				} catch (Exception e) {
					Log.e("报错", "configureFlutterEngine: " + e.toString());
				}
			} else if (call.method.equals("get_downloaded_dynamic_config")) {
				Log.d("configureFlutterEngine:>> ", "get_downloaded_dynamic_config获取到的result为:>>> " + result.toString());
				Map<String, Object> resull = new HashMap<>();
				CocoUnZipFolder zip = new CocoUnZipFolder();
				String rid = call.argument("rid");
				String rootPath = MySharedPreferences.getRid_pat(getApplicationContext(), rid);
				resull.put("rootPath", rootPath);
				result.success(resull);
			} else if (call.method.equals("start_wechat_login")) {
				// The Result is wrapped so the WeChat helper can answer it later; authorisation
				// replies reach the helper through onMessageEvent.
				wechatHelper.login(new LoginResultCallback(MainActivity.this, result));
			} else if (call.method.equals("share_wechat_webpageurl")) {    //分享链接到微信
				HashMap<String, String> info = new HashMap<>();
				info.put("url", call.argument("url"));
				info.put("title", call.argument("title"));
				info.put("description", call.argument("description"));
				info.put("thumbimageurl", call.argument("thumbimageurl"));
				wechatHelper.shareWebpage(info);
			} else if (call.method.equals("start_ali_pay")) {//阿里支付
				Log.d("configureFlutterEngine:>> ", "阿里支付 start_ali_pay:>>> ");
				// Set before the order is requested, so any report raised while the order runs
				// reaches this call.
				flutterResult = result::success;
				payId = call.argument("pid");     //获取参数的值
				try {
					// The arguments are round-tripped through JSON because info is read as a
					// string and parsed again to get name; on a parse failure, payName keeps its
					// value from an earlier payment.
					String aliPayArguments = CocoUtil.objectToJson(call.arguments());
					JSONObject aliPayArgument = new JSONObject(aliPayArguments);
					System.out.println(aliPayArguments);
					JSONObject jsonObject = new JSONObject(aliPayArgument.getString("info"));
					payName = jsonObject.getString("name");     //获取参数的值
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String requestUrl = CocoConfig.server_url + "/api/account/precreate";
				payRequester = new PaymentClient();
				// The order response is not read here; finishAlipayPayment takes it later from
				// payRequester.aliPayResponse.
				payRequester.requestAlipayOrder(payId, payName, deviceId, token, requestUrl, "aliAppPay");

				// finishAlipayPayment runs when postPayHandler receives a message whose arg1 is 1.
				new Thread(new AliPayTask(this)).start(); // 阿里支付
			} else if (call.method.equals("start_wechat_pay")) {//微信支付
				Log.d("configureFlutterEngine:>> ", "微信支付 start_wechat_pay:>>> ");
				payId = call.argument("pid");     //获取参数的值
				try {
					String aliPayArguments = CocoUtil.objectToJson(call.arguments());
					JSONObject aliPayArgument = new JSONObject(aliPayArguments);
					System.out.println(aliPayArguments);
					JSONObject jsonObject = new JSONObject(aliPayArgument.getString("info"));
					payName = jsonObject.getString("name");     //获取参数的值
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String requestUrl = CocoConfig.server_url + "/api/account/precreate";
				payRequester = new PaymentClient();
				// Same order request as start_ali_pay, but with the type wxAppPay.
				payRequester.requestAlipayOrder(payId, payName, deviceId, token, requestUrl, "wxAppPay");
				// Null if the response has not arrived yet; in that case payPollTask keeps polling
				// for it.
				payResponse = payRequester.aliPayResponse;
				flutterResult = result::success;

				// The first run of payPollTask happens on this new thread; its one-second repeats
				// are posted to handler and run on the main thread.
				new Thread(payPollTask).start(); // 微信支付
			} else if (call.method.equals("sdk_setup")) {//初始化 ：声网id、服务器地址、微信id
				// Later calls read these CocoConfig statics; for example, both pay calls build
				// their request URL from server_url, so sdk_setup must come first. The WeChat id
				// is a fixed value and is not taken from the call.
				CocoConfig.private_app_id = call.argument("agora_app_id");
				CocoConfig.server_url = call.argument("api_origin");
				CocoConfig.wechat_Id = "YOUR_WECHAT_APP_ID";
				CocoZhugeio.zhugeio_config(this, call.argument("zhugeio_appid"), call.argument("zhugeio_api_origin"));
			} else if (call.method.equals("log_out_other_client")) {

			} else if (call.method.equals("win2_setup")) {//初始化 ：用户id、token、deviceId
				// The same user_id goes to analytics and to crash reporting; token, device_id and
				// user_id are kept for the upload, config download and payment calls.
				CocoZhugeio.zhugeio_userid(this, call.argument("user_id"));
				CrashReport.setUserId(call.argument("user_id"));
				token = call.argument("token");
				deviceId = call.argument("device_id");
				userId = call.argument("user_id");
			} else if (call.method.equals("zhugeio_track")) {
				try {
					HashMap<String, Object> property = call.argument("data");
					CocoZhugeio.track(this, call.argument("name"), property);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (call.method.equals("start_create_meeting") || call.method.equals("start_private_meeting")) {
				// Only a leading "8160" is removed, e.g. "8160000081601" becomes 81601. The rest must
				// parse as an int or NumberFormatException is thrown.
				int uid = Integer.parseInt(((String) call.argument("userId")).replaceFirst("^8160", ""));
				String nickname = call.argument("nickname");
				String headimgurl = "http://pic4.zhimg.com/50/v2-2ef01343920e66f878b05ff380d902d7_hd.jpg";
				if (call.argument("headimgurl") != null) {
					headimgurl = call.argument("headimgurl");
				}
				// Kept in the fields, so these values replace the win2_setup credentials for later
				// upload, download and payment calls.
				token = call.argument("token");
				deviceId = call.argument("deviceId");
				String userType = call.argument("userType");
				String userChannelId = call.argument("userChannelId");
				// Unboxed straight to boolean, so a missing openCamera or openMicrophone throws
				// NullPointerException.
				boolean openCamera = call.argument("openCamera");
				boolean openMicrophone = call.argument("openMicrophone");
				Intent intent = new Intent(MainActivity.this, CocoVideoActivity.class);
				intent.putExtra("type", "create");
				intent.putExtra("uid", uid);
				intent.putExtra("userType", userType);
				intent.putExtra("name", nickname);
				intent.putExtra("head", headimgurl);
				intent.putExtra("token", token);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("userChannelId", userChannelId);
				intent.putExtra("role", 1);
				intent.putExtra("isLaba", false);
				intent.putExtra("isMkf", openMicrophone);
				intent.putExtra("isSxt", openCamera);
				intent.putExtra("isMy", true);
				startActivityForResult(intent, 1);
			} else if (call.method.equals("start_join_meeting")) {
				int uid = Integer.parseInt(((String) call.argument("userId")).replaceFirst("^8160", ""));
				String nickname = call.argument("nickname");
				String headimgurl = "http://pic4.zhimg.com/50/v2-2ef01343920e66f878b05ff380d902d7_hd.jpg";
				if (call.argument("headimgurl") != null) {
					headimgurl = call.argument("headimgurl");
				}
				// These locals shadow the token and deviceId fields, so joining a meeting leaves
				// the stored credentials unchanged.
				String token = call.argument("token");
				String deviceId = call.argument("deviceId");
				String type = call.argument("channelId");
				String userType = call.argument("userType");
				String password = call.argument("password");
				String from = call.argument("from");
				// Normalises any input form, e.g. "8160-123-456-789" or "123 456 789" both become
				// "8160-123-456-789"; an "8160" inside the number stays. At least 9 characters must
				// remain, or substring throws.
				type = type.replaceFirst("^8160", "").replace("-", "").replace(" ", "");
				type = "8160-" + type.substring(0, 3) + "-" + type.substring(3, 6) + "-" + type.substring(6, 9);  //加入-
				boolean openCamera = call.argument("openCamera");
				boolean openMicrophone = call.argument("openMicrophone");
				Intent intent = new Intent(MainActivity.this, CocoVideoActivity.class);
				intent.putExtra("userType", userType);
				intent.putExtra("type", "join");
				intent.putExtra("password", password);
				intent.putExtra("roomid", type);
				intent.putExtra("uid", uid);
				intent.putExtra("name", nickname);
				intent.putExtra("head", headimgurl);
				intent.putExtra("token", token);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("from", from);
				intent.putExtra("role", 1);
				intent.putExtra("isLaba", false);
				intent.putExtra("isMkf", openMicrophone);
				intent.putExtra("isSxt", openCamera);
				intent.putExtra("isMy", true);
				startActivityForResult(intent, 1);
			}
		});
	}
	/**
	 * Set in onCreate from Locale.getDefault; it is null until then and is passed with the config
	 * download request.
	 */
	private String language = null;
	/**
	 * Starts true because onCreate always registers the receiver; onDestroy clears it so
	 * unregisterReceiver runs only once.
	 */
	private boolean receiverRegistered = true;
	/**
	 * One receiver, registered for the download_msg action, serves both the config download and
	 * the upload outcome, and tells them apart by their extras. A true download_msg extra wins
	 * over any upload extra. A missing or empty upload extra becomes NOTHING, so the equals checks
	 * below never see null.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean downloadMsg = intent.getBooleanExtra("download_msg", false);
			String uploadRes = intent.getStringExtra("upload");
			if (uploadRes == null || uploadRes.equals("")) {
				uploadRes = "NOTHING";
			}
			if (downloadMsg) {
				sendDownloadedConfig();
			} else if (uploadRes.equals("upload_back")) {
				Map<String, String> message = new HashMap<>();
				String keyPath = null;
				int startIndex = OssUploader.lastUploadUrl.substring(7).indexOf(".com"); // 跳过"http://"
				if (startIndex > 0) {
					keyPath = OssUploader.lastUploadUrl.substring(7).substring(startIndex + 5); // 跳过".com/"
				}
				message.put("key", keyPath);
				message.put("path", OssUploader.lastUploadUrl);
				uploadResult.success(message);
			} else if (uploadRes.equals("upload_fail")) {
				uploadResult.error("upload_fail", filePath, null);
			}
		}
	};
	//微信支付
	Runnable payPollTask = new Thread(new Runnable() {
		public void run() {
			if (payResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(payResponse);
					int errcode = jsonObject.getInt("errcode");
					String errmsg = jsonObject.getString("data");
					if (errcode == -1) {
						HashMap<String, Object> resul = new HashMap<>();
						resul.put("errcode", errcode);
						resul.put("errmsg", errmsg);
						flutterResult.onResult(resul);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendWechatPayRequest(payResponse);
				handler.removeCallbacks(payPollTask); // 停止轮询
			} else {
				payResponse = payRequester.aliPayResponse;
				handler.postDelayed(payPollTask, 1000); // 每秒轮询一次
			}
		}
	});

	/**
	 * Runs on the UI thread. It expects data to hold a data field that is itself a JSON string
	 * with appid, partnerid, prepayid, timestamp, noncestr and sign. These fill a PayReq sent
	 * through an API registered with the fixed appid, and the outcome returns later via onResume.
	 */
	private void sendWechatPayRequest(final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject response = new JSONObject(data);
					String order = response.getString("data");
					JSONObject json = new JSONObject(order);

					final String appid = "YOUR_WECHAT_APP_ID";
					final String orderAppid = json.getString("appid");
					final String partnerid = json.getString("partnerid");
					final String prepayid = json.getString("prepayid");
					final String timestamp = json.getString("timestamp");
					final String noncestr = json.getString("noncestr");
					final String sign = json.getString("sign");
					final IWXAPI msgApi = WXAPIFactory.createWXAPI(MainActivity.this.getApplicationContext(), orderAppid, true);
					msgApi.registerApp(String.valueOf(msgApi));

					final IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, appid);
					api.registerApp(appid);

					PayReq req = new PayReq();
					req.appId = appid;
					req.partnerId = partnerid;
					req.prepayId = prepayid;
					req.packageValue = "Sign=WXPay";
					req.nonceStr = noncestr;
					req.timeStamp = timestamp;
					req.sign = sign;
					api.sendReq(req);
				} catch (Exception e) {
				}
			}
		});
	}


	/**
	 * Created on the main thread along with the activity, so finishAlipayPayment runs there; only
	 * messages with arg1 equal to 1 trigger it.
	 */
	Handler postPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				finishAlipayPayment();
			}
		}
	};

	/**
	 * Pulls data.appOrderInfo from the latest order response and starts a PayActivity.PayThread
	 * with it. A missing response becomes the string nothing, which fails to parse. Any parse
	 * failure or empty value becomes fail, so the thread always gets a non-empty string; for
	 * example, {"data":{"appOrderInfo":"abc"}} gives abc.
	 */
	private void finishAlipayPayment() {
		String payResponse;
		if (payRequester.aliPayResponse == null) {
			payResponse = "nothing";
		} else {
			payResponse = payRequester.aliPayResponse;
		}
		String code = null;
		try {
			JSONObject jsonObject = new JSONObject(payResponse);
			JSONObject data = jsonObject.getJSONObject("data");
			code = data.getString("appOrderInfo");     //获取参数的值
		} catch (JSONException e) {
			Log.e("阿里支付", "alipay: ali_postResult>>>  为空  " + e.toString());
			e.printStackTrace();
		}
		if (code == null || code.equals("")) {
			code = "fail";
		}
		PayActivity payActivity = new PayActivity(this);
		new PayActivity.PayThread(code, payActivity.activity).start();
	}


	/**
	 * Called from downloadReceiver; Gson parses PaymentClient.downloadResult into a raw HashMap.
	 * Because the target type is raw, nested objects come back as Gson's own map type and every
	 * number comes back as a Double.
	 */
	@SuppressLint("LongLogTag")
	private void sendDownloadedConfig() {
		com.google.gson.Gson gson = new com.google.gson.Gson();
		HashMap<String, Object> result = new HashMap<>();
		Map<String, Object> resull = gson.fromJson(PaymentClient.downloadResult, result.getClass());
		Log.d("configureFlutterEngine:>> ", "回传给flutter的信息get_downloaded_dynamic_config的Map信息为:>>>     " + resull.toString());
		Log.d("configureFlutterEngine:>> ", "回传给flutter的信息get_downloaded_dynamic_config使用的resul对象为:>>>     " + downloadConfigResult.toString());
		try {
			downloadConfigResult.success(resull);
		}catch (Exception e){
			Log.e("configureFlutterEngine:>> ", "get_downloaded_dynamic_config使用的resul报错：>>" + e.toString());
		}

	}

	/**
	 * Every returning activity, whatever its request or result code, is reported to Dart as
	 * meeting_dismiss. The map holds next only when the returned intent carries it, and is empty
	 * otherwise.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HashMap<String, Object> resull = new HashMap<>();
		if (data != null && data.hasExtra("next")) {
			resull.put("next", data.getStringExtra("next"));
		}
		this.methodChannel.invokeMethod("meeting_dismiss", resull);
	}

	// android 生命周期方法组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("生命周期", "onCreate: ");
// 检查应用的启动模式
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			// Catches a launcher start on top of a task that already exists; finishing returns the
			// user to that task. finish() does not leave onCreate, so the setup below still runs
			// for this instance.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
				// 应用以非正常状态启动，关闭当前Activity
				finish();
			}
		}

		Context context = getApplicationContext();
		language = Locale.getDefault().getLanguage();//仅系统默认语言
		CocoLocalData.setAppLang(language);//app语言设置为系统语言
		TencentUtil.bugly_config(getApplicationContext());

		//阿里微信支付
		wxPayEntry = new WXPayEntryActivity();

		// 在Activity生命周期方法中注册广播接收器
		IntentFilter intentFilter = new IntentFilter("download_msg");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, intentFilter);
		}

		CocoVideoActivity videoActivity = new CocoVideoActivity();

		appContext = context;
		Log.d("生命周期", "this.context: " + appContext.toString());

		StorageHelper.saveDefaultJson(getApplicationContext());// 保存默认数据到文件中
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) { // 检查接收器是否已注册
			unregisterReceiver(downloadReceiver); // 注销接收器
			receiverRegistered = false;
		}
	}

	@Override
	protected void onStop() {
		Log.d("生命周期", "onStop: ");
		super.onStop();
	}

	@Override
	protected void onResume() {
		Log.d("生命周期", "onResume: ");
		super.onResume();
		// A changed system language finishes this activity and relaunches the app's launch intent
		// in a cleared task, so onCreate runs again and saves the new language. The payment check
		// below still runs for this instance.
		if (!Locale.getDefault().getLanguage().equals(CocoLocalData.getappLang())) { // 仅系统默认语言
			finish();
			Intent intent = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
				intent = this.getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(this.getBaseContext().getPackageName());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}

		// 处理微信支付回调
		if (wxPayEntry.hasPayResult()) {
			HashMap<String, Object> resul = new HashMap<>();
			resul.put("errcode", WXPayEntryActivity.payErrCode);
			resul.put("errmsg", WXPayEntryActivity.payMessage);
			flutterResult.onResult(resul);
			WXPayEntryActivity.payErrCode = 99;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		wechatHelper.onAuthResponse(event);
	}

	private static final String CHANNEL = "com.calvovia.uzmeet/main_channel";
	// ----------------------------------------------------
	//    处理深度链接
	// ----------------------------------------------------
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A link sent while the activity is running arrives here rather than through onCreate, and
		// it replaces any link still waiting.
		deepLinkHandler.handleIntent(intent, methodChannel); // 延迟处理深度链接
	}
}
