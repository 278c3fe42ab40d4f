/*
 * Adapts the OneStore in-app purchase service to the IIabService interface used by the billing
 * layer: it binds to the OneStore app's service, then runs purchase, query and consume calls
 * against it on a worker thread. Every public call goes through executeServiceRequest, which first
 * binds (or reuses a binding), then checks billing support, and may insert an install/update or
 * login dialog before the actual request runs. The bound service and its connection are shared
 * instance state; the login and update flows clear both so the next bind starts fresh. Raw service
 * response codes are shifted by 1000 and mapped to IabResult values in getResponseResult, which
 * every step uses to judge success.
 */
package com.galvano.platform.billing.oneStore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.ActivityResultHelper;
import com.galvano.platform.AuthType;
import com.galvano.platform.Galvano;
import com.galvano.platform.JoypleDialog;
import com.galvano.platform.JoypleSharedPreferenceManager;
import com.galvano.platform.JoypleThreadManager;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.IIabCallback;
import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;
import com.galvano.platform.billing.JoypleInAppItem;
import com.onestore.extern.iap.IInAppPurchaseService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreIabService_v5 implements IIabService {

	/**
	 * Log prefix put in front of every message this class writes.
	 */
	private static final String TAG = "[OneStoreIabService_v5] ";
	private static final String PRODUCT_TYPE = "inapp";
	/**
	 * The three request codes are distinct so each startActivityForResult call below can be told
	 * apart by ActivityResultHelper.
	 */
	private static final int REQUEST_CODE_UPDATE_INSTALL = 16000;
	private static final int REQUEST_CODE_LOGIN = 16001;
	private static final int REQUEST_CODE_PURCHASE = 16002;

	/**
	 * Package and service class of the OneStore app, used both to build the bind intent and to
	 * check whether the app is installed.
	 */
	private static final String ONESTORE_APP_PACKAGE = "com.skt.skaf.OA00018282";
	private static final String ONESTORE_APP_CLASS = "com.onestore.extern.iap.InAppPurchaseService";

	private IInAppPurchaseService mService = null;
	private ServiceConnection mServiceConnection = null;
	private Context mContext = null;
	private Activity mActivity = null;

	/**
	 * Decrypted API version sent as the first argument of every service call; -1 only until the
	 * constructor parses it.
	 */
	private int mApiVersion = -1;
    /**
     * Gate checked by startIabService: true only when the server-side API version equals the
     * version the client was built for.
     */
    private boolean billingEnable;

    /**
     * Internal callback used to chain the asynchronous setup steps; each receiver decides success
     * through IabResult.isSuccess.
     */
    public interface OneStoreResultListener {
		public void onResult(IabResult result);
	}

	/**
	 * Reads the encrypted appid and api_version from tFac and decrypts them with the client
	 * secret; if decryption throws, the raw strings are kept and parsed as they are.
	 */
	public OneStoreIabService_v5(Activity activity, JSONObject tFac, int clientApiVersion) {
		this.mActivity = activity;
		mContext = activity.getApplicationContext();
		String encryptAppId = tFac.optString("appid");
		String encryptApiVersion = tFac.optString("api_version");
		
		JoypleLogger.d(TAG + "XORtAppId : " + encryptAppId + ", XORtApiVersion : " + encryptApiVersion);

		try {
			encryptAppId = CryptUtil.deCrypt(encryptAppId, Galvano.getClientSecret());
			encryptApiVersion = CryptUtil.deCrypt(encryptApiVersion, Galvano.getClientSecret());
			
		} catch (Exception e) {
			JoypleLogger.d(TAG + "exception: " + e);
		}
		
		JoypleLogger.d(TAG + "decryptTAppId : " + encryptAppId + ", decryptApiVersion :" + encryptApiVersion + ", clientApiVersion : " + clientApiVersion);
		mApiVersion = Integer.parseInt(encryptApiVersion);
		// For example, a decrypted version of "5" with clientApiVersion 5 enables billing, while 4
		// leaves billingEnable false and startIabService fails with code 3.
		billingEnable = Integer.parseInt(encryptApiVersion) == clientApiVersion;
	}

	/**
	 * Lifecycle hooks do nothing; the binding is made on the application context taken in the
	 * constructor and is only released in stopIabService.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean isIabServiceInitialized() {
		return mService != null;
	}

	@Override
	public void startIabService(final IIabCallback.OnInitListener initListener) {
        // Fails setup before any binding when the API versions did not match in the constructor.
        if(!billingEnable) {
            initListener.fail(new IabResult(3, "API Version data do not match."));
            return;
        }

		JoypleLogger.d(TAG + "OneStore Service Start ");
		// The runnable only reports success, so setup succeeds once binding and the
		// billing-support check both pass.
		executeServiceRequest(new Runnable() {

			@Override
			public void run() {
				initListener.success(new IabResult(0, "Setup successful"));
			};
			
		}, new OneStoreResultListener() {

			@Override
			public void onResult(IabResult result) {
				initListener.fail(result);
			}
		});

	}
	
	@Override
	public void stopIabService() {
		// Unbinds only when a connection object exists; it is null before the first bind, after a
		// failed resolve, and after a disconnect.
		if (mServiceConnection != null) {
			mContext.unbindService(mServiceConnection);
		}
	}

	@Override
	public void queryPurchases(final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		JoypleLogger.d(TAG + "OneStore Service consume 처리 안된 구매 내역 조회");
		getPurchaseInfo(queryInventoryListener);
	}

	@Override
	public void queryItemDetails(boolean queryAll, final List<String> queryItemIds, final IIabCallback.OnQueryInventoryListener Callback) {
		JoypleLogger.d(TAG + "OneStore Service 상품 정보 조회");
		// Copied into an ArrayList because Bundle.putStringArrayList in getProductInfo needs that
		// type.
		final ArrayList<String> productDetailList = new ArrayList<String>();
		productDetailList.addAll(queryItemIds);
		getProductInfo(productDetailList, Callback);
	}
	
	@Override
	public void launchPurchaseFlow(final Activity activity, final JoypleInAppItem iapItem, final String developPayload, final JSONObject transactionInfo, final IIabCallback.OnPurchaseListener purChasesListener) {
		JoypleLogger.d(TAG + "OneStore Service 결제 시작");

		executeServiceRequest(new Runnable() {

			@Override
			public void run() {
				Bundle resultBundle = new Bundle();
				try {
					// Builds the payload sent with the purchase as payload#userKey#productId; for
					// example payload "abc", user key "u1" and product "p1" give "abc#u1#p1".
					StringBuilder builder = new StringBuilder(developPayload);
					builder.append("#");
					builder.append(Profile.getLoginUserKey());
					builder.append("#");
					builder.append(iapItem.getProductId());

					String loginType = JoypleSharedPreferenceManager.getLoginType(Galvano.sContext);

					// Only a stored KAKAO login type adds two more fields, the login type and the
					// player id, giving five '#'-separated parts.
					if(!TextUtils.isEmpty(loginType)) {
						AuthType type = AuthType.valueOf(loginType);
						JoypleLogger.d(TAG + "user_purchase_data authType : " + type);

						if(type == AuthType.KAKAO) {
							builder.append("#");
							builder.append(type.getLoginType());
							builder.append("#");
							builder.append(Galvano.getInstance().getKakaoPlayerId());
						}
					}

					// The service answers with a bundle holding a response code and, on success,
					// the purchase screen intent under "purchaseIntent".
					resultBundle = mService.getPurchaseIntent(mApiVersion, mContext.getPackageName(), iapItem.getProductId(), iapItem.getName(), PRODUCT_TYPE, builder.toString());

				} catch (RemoteException e) {
					purChasesListener.fail(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
				} 

				IabResult result = getResponseResult(resultBundle);
				
				if(!result.isSuccess()) {
					purChasesListener.fail(result);
				} else {
					Intent intent = (Intent) resultBundle.getParcelable("purchaseIntent");
					
					// The OneStore purchase screen is started for a result; its reply intent
					// carries its own response code and the purchase JSON under "purchaseData".
					ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_PURCHASE, intent, new ActivityResultHelper.ActivityResultListener() {
						
						@Override
						public void onActivityResult(int requestCode, Intent intent) {
							// A null reply intent is reported as a parse error 2001 because there
							// is no response code to read.
							if(intent == null) {
								purChasesListener.fail(new IabResult(2001, "응답 데이터 파싱 오류.(원스토어에서 데이터를 보내지 않음)"));
							} else {
								IabResult result = getResponseResult(intent.getExtras());
								
								if(!result.isSuccess()) {
									purChasesListener.fail(result);
								} else {
									String purchaseData = intent.getStringExtra("purchaseData");

									try {
										// IabPurchase parses the JSON string; malformed data is
										// reported as 2001 instead of success.
										IabPurchase purchaseItem = new IabPurchase(purchaseData);
										purChasesListener.success(purchaseItem);
									} catch(JSONException e) {
										purChasesListener.fail(new IabResult(2001, "응답 데이터 파싱 오류."));
									}
								}
							}
						}
					});
				}
			}

		}, new OneStoreResultListener() {

			@Override
			public void onResult(IabResult result) {
				// Setup failures from executeServiceRequest reach the caller here; successes are
				// ignored because the runnable reports the outcome itself.
				if(!result.isSuccess()) {
					purChasesListener.fail(result);
				}
			}
		});
	}
	
	@Override
	public void consume(final List<IabPurchase> skus, final IIabCallback.OnConsumeListener consumeListener) {
		JoypleLogger.d(TAG + "OneStore Service consume 시작");
		executeServiceRequest(new Runnable() {

			@Override
			public void run() {
				Bundle resultBundle = new Bundle();
				try {
					// Only the token of the first purchase in the list is consumed, so the list
					// must hold at least one element.
					resultBundle = mService.consumePurchase(mApiVersion, mContext.getPackageName(), skus.get(0).getToken());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				IabResult result = getResponseResult(resultBundle);
				// On success the listener is called with nulls; it receives no purchase or result
				// objects.
				if (!result.isSuccess()) return;

				JoypleLogger.d(TAG + "OneStore Service consume 성공");
				consumeListener.OnConsumeFinishedListener(null, null);
			}
		}, new OneStoreResultListener(){

			@Override
			public void onResult(IabResult result) {
			}
			
		});
	}

	/**
	 * Bind first; a bind failure leads to the install/update dialog, while a successful bind goes
	 * on to the billing-support check, which may itself show the update or login dialog. Only when
	 * that chain reports success is the request runnable queued on JoypleThreadManager; any
	 * failure is passed to listerner and the runnable never runs.
	 */
	private void executeServiceRequest(final Runnable runnable, final OneStoreResultListener listerner) {
		startServiceConnection(new OneStoreResultListener() {

			@Override
			public void onResult(IabResult result) {
				// A failed bind carries code 1011 from startServiceConnection, so the user is
				// offered to install or update the OneStore app.
				if(!result.isSuccess()) {
					updateOrInstallDialog(new OneStoreResultListener() {

						@Override
						public void onResult(IabResult result) {
							if(!result.isSuccess()) {
								listerner.onResult(result);
							} else {
								if(runnable != null) {
									JoypleThreadManager.getInstance().execute(runnable);
								}
							}
						}
					});
				} else {
					checkBillingSupported(new OneStoreResultListener() {

						@Override
						public void onResult(IabResult result) {
							if(!result.isSuccess()) {
								listerner.onResult(result);
							} else {
								if(runnable != null) {
									JoypleThreadManager.getInstance().execute(runnable);
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 원스토어 결재 지원 하는지 확인. 
	 */
	private void checkBillingSupported(final OneStoreResultListener listener) {
		JoypleLogger.d(TAG + "checkBillingSupported 시작");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Stays -1 if the remote call throws; getResponseResult turns -1 into 999, which
				// falls to the default case 1006.
				int responseCode = -1;
				try {
					responseCode = mService.isBillingSupported(mApiVersion, mContext.getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
					listener.onResult(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
				}
				
				IabResult result = getResponseResult(responseCode);
				
				if(!result.isSuccess()) {
					// Code 1011 (raw 11) means the OneStore app must be updated and 1010 (raw 10)
					// means the user must log in; both open a dialog whose outcome goes to the
					// same listener.
					if(result.getResponse() == 1011) {
						updateOrInstallDialog(listener);
					} else if(result.getResponse() == 1010) {
						oneStoreLoginDialog(listener);
					} else {
						listener.onResult(result);
					}
				} else {
					listener.onResult(result);
				}
			}
		};

		// Runs on the worker pool because the binder call must not block the caller's thread.
		JoypleThreadManager.getInstance().execute(r);
	}

	private void startServiceConnection(final OneStoreResultListener listener) {
		JoypleLogger.d(TAG + "Starting in-app billing setup.");

		// Reuses an existing binding and reports success synchronously, without waiting for a
		// connection callback.
		if(isIabServiceInitialized()) {
			listener.onResult(new IabResult(0, "Setup successful."));
		} else {

			mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Clearing both fields makes isIabServiceInitialized false, so the next
					// request binds again.
					mService = null;
					mServiceConnection = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mService = IInAppPurchaseService.Stub.asInterface(service);
					// Success is reported only from onServiceConnected, after mService is set, so
					// queued runnables can use mService.
					listener.onResult(new IabResult(0, "Setup successful"));
				}
			};

			try {
				// BIND_AUTO_CREATE starts the OneStore service if it is not already running.
				mContext.bindService(buildIapServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
			} catch (ClassNotFoundException e) {
				// When the service cannot be resolved no bind happens, and 1011 sends
				// executeServiceRequest into the install/update dialog.
				mServiceConnection = null;
				listener.onResult(new IabResult(1011, "원스토어 서비스앱의 인스톨/업데이트가 필요합니다"));
			}
		}
	}

	/**
	 * @return intent for the OneStore IAP service
	 */
	private Intent buildIapServiceIntent() throws ClassNotFoundException {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(ONESTORE_APP_PACKAGE, ONESTORE_APP_CLASS));
		intent.setAction("com.onestore.extern.iap.InAppBillingService.ACTION");
		PackageManager packageManager = mContext.getPackageManager();
		// resolveService returns null when no installed app offers this component and action; that
		// case is signalled with ClassNotFoundException so startServiceConnection can map it to
		// 1011.
		ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);
		if (resolveInfo == null) {
			throw new ClassNotFoundException();
		}
		return intent;
	}
	
	/**
	 * Asks the user to log in to OneStore; confirming runs the login screen and, on success,
	 * rebinds so later calls use a fresh connection, while cancelling reports code 1.
	 */
	private void oneStoreLoginDialog(final OneStoreResultListener listener) {
		
		JoypleLogger.d(TAG + "원스토어 로그인 시작");
		final JoypleDialog.Builder builder = new JoypleDialog.Builder(mActivity)
		.setTitle(-14540254, "원스토어")
		.setMainContent(-10066330, "원스토어 로그인 후 구매가 가능합니다\n 원스토어 로그인 하시겠습니까?")
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				oneStoreLogin(new OneStoreResultListener() {
					
					@Override
					public void onResult(IabResult result) {
						if(!result.isSuccess()) {
							listener.onResult(result);
						} else {
							// Dropping the old binding forces startServiceConnection to bind again
							// rather than reuse it.
							mService = null;
							mServiceConnection = null;

							startServiceConnection(new OneStoreResultListener() {

								@Override
								public void onResult(IabResult result) {
									listener.onResult(result);
								}
							});
						}
					}
				});
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onResult(new IabResult(1, "결제가 취소되었습니다."));
			}
		});

		// Dialogs must be shown on the UI thread, and this method is reached from worker threads.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}
	
	/**
	 * Asks the service for a login intent, starts it for a result and passes the reply's response
	 * code to listener; a null reply becomes 2001.
	 */
	private void oneStoreLogin(final OneStoreResultListener listener) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Bundle resultBundle = new Bundle();
				try {
					resultBundle = mService.getLoginIntent(mApiVersion, mContext.getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
					listener.onResult(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
				}
				
				IabResult result = getResponseResult(resultBundle);
				if(!result.isSuccess()) {
					listener.onResult(result);
					return;
				} 

				// The login screen intent is returned by the service under "loginIntent" and is
				// read only after the response code was a success.
				final Intent intent = (Intent) resultBundle.getParcelable("loginIntent");

				ActivityResultHelper.startActivityForResult(mActivity, REQUEST_CODE_LOGIN, intent, new ActivityResultHelper.ActivityResultListener() {
					
					@Override
					public void onActivityResult(int requestCode, Intent intent) {
						if(intent == null) {
							listener.onResult(new IabResult(2001, "응답 데이터 파싱 오류.(원스토어에서 데이터를 보내지 않음)"));
						} else {
							IabResult result = getResponseResult(intent.getExtras());
							listener.onResult(result);
						}
					}
				});
			}
		};

		JoypleThreadManager.getInstance().execute(r);
	}
	
	private void updateOrInstallDialog(final OneStoreResultListener listener) {
		JoypleLogger.d(TAG + "원스토어 업데이트/인스톨 시작");
		String content = "";
		String buttonString = "";

		// The wording and button label depend on whether the OneStore package is present:
		// installed means an update is needed, absent means an install.
		if(isServiceInstalled()) {
			content = "원스토어 서비스 업데이트 후 구매가 가능합니다.\n원스토어 서비스를 업데이트하시겠습니까?";
			buttonString = "업데이트";
		} else {
			content = "원스토어 서비스 설치 후 구매가 가능합니다.\n원스토어 서비스를 설치하시겠습니까?";
			buttonString = "확인";
		}
		
		final JoypleDialog.Builder builder = new JoypleDialog.Builder(mActivity)
		.setTitle(-14540254, "원스토어")
		.setMainContent(-10066330, content)
		.setPositiveButton(buttonString, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				oneStoreUpdateOrInstall(new OneStoreResultListener() {
					
					@Override
					public void onResult(IabResult result) {
						if(!result.isSuccess()) {
							listener.onResult(result);
						} else {
							// After a successful install or update the old binding is dropped and
							// a new bind is attempted; the dialog's listener gets the bind
							// outcome.
							mService = null;
							mServiceConnection = null;

							startServiceConnection(new OneStoreResultListener() {

								@Override
								public void onResult(IabResult result) {
									listener.onResult(result);
								}
							});
						}
					}
				});
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onResult(new IabResult(1, "취소되었습니다."));
			}
		});

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}
	
	/**
	 * Opens the OneStore download guide page in a viewer and, when that screen returns, judges the
	 * result only by whether the package is now installed.
	 */
	private void oneStoreUpdateOrInstall(final OneStoreResultListener listener) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp"));

					ActivityResultHelper.startActivityForResult(mActivity, REQUEST_CODE_UPDATE_INSTALL, intent, new ActivityResultHelper.ActivityResultListener() {
						
						@Override
						public void onActivityResult(int requestCode, Intent intent) {
							// The returned intent is ignored; installed means success 0, otherwise
							// the flow counts as cancelled with code 1.
							if(isServiceInstalled()) {
								listener.onResult(new IabResult(0, "성공."));
							} else {
								listener.onResult(new IabResult(1, "취소되었습니다."));
							}
						}
					});
				} catch(Exception e) {
					listener.onResult(new IabResult(-3501, "원스토어 서비스 설치/업데이트 페이지 이동 중 알 수 없는 오류가 발생하였습니다."));
				}
			}
		};
		JoypleThreadManager.getInstance().execute(r);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a missing package, which is turned into
	 * false.
	 */
	private boolean isServiceInstalled() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(ONESTORE_APP_PACKAGE, 0);
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return false;
	}
	
	private void getPurchaseInfo(final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		
		executeServiceRequest(new Runnable() {
			
			@Override
			public void run() {
				// Starts with an empty continuation key to request the first page of unconsumed
				// purchases.
				String continuationKey = "";
				IabInventory inventory = new IabInventory();
				
				// Each page adds its purchases to the same inventory; the loop stops when the
				// service returns an empty or null continuation key, and success is reported only
				// after the last page.
				do {
					Bundle resultBundle = new Bundle();
					try {
						resultBundle = mService.getPurchases(mApiVersion, mContext.getPackageName(), PRODUCT_TYPE, continuationKey);
					} catch (RemoteException e) {
						e.printStackTrace();
						queryInventoryListener.fail(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
					}
					
					IabResult result = getResponseResult(resultBundle);
					
					if(!result.isSuccess()) {
						queryInventoryListener.fail(result);
						return;
					} else {
						continuationKey = resultBundle.getString("continuationKey");
						
						ArrayList<String> iapPurchaseDataDetailList = resultBundle.getStringArrayList("purchaseDetailList");
						// 소진되지 않은 구매 Item정보 목록
						if(iapPurchaseDataDetailList != null) {
							try {
								for (String oneStoreItem : iapPurchaseDataDetailList) {
									inventory.addPurchase(new IabPurchase(oneStoreItem));
								}
							} catch(JSONException e) {
								queryInventoryListener.fail(new IabResult(2001, "응답 데이터 파싱 오류."));
								return;
							}
						}
					}
				// 소진되지 않은 구매 Item정보 연속조회를 위한 키
				} while(!TextUtils.isEmpty(continuationKey));
				
				queryInventoryListener.success(inventory);
			}
		}, new OneStoreResultListener() {

			@Override
			public void onResult(IabResult result) {
				if(!result.isSuccess()) {
					queryInventoryListener.fail(result);
				}
			}
		});
	}
	
	private void getProductInfo(final ArrayList<String> productList, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		executeServiceRequest(new Runnable() {
			
			@Override
			public void run() {
				Bundle productDetailBundle = new Bundle();
				// The requested product ids go in and the details come back under the same
				// "productDetailList" key.
				productDetailBundle.putStringArrayList("productDetailList", productList);
				
				Bundle resultBundle = new Bundle();
				try {
					resultBundle = mService.getProductDetails(mApiVersion, mContext.getPackageName(), PRODUCT_TYPE, productDetailBundle);
				} catch (RemoteException e) {
					queryInventoryListener.fail(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
				}
				
				IabResult result = getResponseResult(resultBundle);
				if(!result.isSuccess()) {
					queryInventoryListener.fail(result);
					return;
				}
				
				try {
					IabInventory convInventory = getProductInfoInventory(resultBundle.getStringArrayList("productDetailList"));
					queryInventoryListener.success(convInventory);
					
				} catch(JSONException e) {
					queryInventoryListener.fail(new IabResult(2001, "응답 데이터 파싱 오류."));
				}
			}
		}, new OneStoreResultListener() {

			@Override
			public void onResult(IabResult result) {
				if(!result.isSuccess()) {
					queryInventoryListener.fail(result);
				}
			}
		});
	}
	
	/**
	 * Turns each product JSON string into an IabSkuDetails with type, id, title, an empty fourth
	 * field, the price as a string and -1; a null list yields an empty inventory.
	 */
	private IabInventory getProductInfoInventory(List<String> items) throws JSONException {
		IabInventory inv = new IabInventory();
		
		if (items != null) {
			for (String oneStoreItem : items) {
				JSONObject json = new JSONObject(oneStoreItem);

				// optString and optInt give "" and 0 for missing keys, so a product JSON holding
				// only {"productId":"gem","price":1100} becomes id "gem", price "1100" and empty
				// type and title.
				IabSkuDetails details = new IabSkuDetails(
						json.optString("type"),
						json.optString("productId"),
						json.optString("title"),		// 아이템 명
						"",
						json.optInt("price") + "",
						-1);

				IabSkuDetails dtmp = new IabSkuDetails("1", "2", "3", "4", "5", -1);

				inv.addSkuDetails(details);
			}
		}

		return inv;
	}

	/**
	 * Wraps a bare response code in a bundle so that codes from isBillingSupported go through the
	 * same mapping as bundle replies.
	 */
	private IabResult getResponseResult(int response) {
		Bundle resultBundle = new Bundle();
		resultBundle.putInt("responseCode", response);

		return getResponseResult(resultBundle);
	}
	
	/**
	 * A null bundle is reported as parse error 2001; otherwise the raw code is shifted by 1000 and
	 * mapped to an IabResult.
	 */
	private IabResult getResponseResult(Bundle iapExtras) {
		if(iapExtras == null) {
			return new IabResult(2001, "응답 데이터 파싱 오류.");
		}

		// 원스토어 응답 코드를 1000번대로 변환
		int responseCode = iapExtras.getInt("responseCode") + 1000;
		switch(responseCode) {
			case 1000: {
				return new IabResult(0, "성공.");
			}
			
			case 1001: {
				return new IabResult(1, "결제가 취소되었습니다.");
			}
			
			case 1002: {
				return new IabResult(1002, "단말 또는 서버 네트워크 오류가 발생하였습니다.");
			}
			
			case 1003: {
				return new IabResult(1003, "구매 처리 과정에서 오류가 발생하였습니다.");
			}
			
			case 1004: {
				return new IabResult(1004, "상품이 판매중이 아니거나 구매할 수 없는 상태입니다.");
			}
			
			case 1005: {
				return new IabResult(1005, "올바르지 않은 구매 요청입니다.");
			}
			
			case 1006: {
				return new IabResult(1006, "정의되지 않은 기타 오류가 발생했습니다.");
			}
			
			case 1007: {
				return new IabResult(1007, "이미 아이템을 소유하고 있습니다.");
			}
			
			case 1008: {
				return new IabResult(1008, "아이템을 소유하고 있지 않아 comsume 할 수 없습니다.");
			}
			
			case 1009: {
				return new IabResult(1009, "결제 가능 여부 및 결제 수단 확인 후 다시 결제해주세요.");
			}
			
			case 1010: {
				return new IabResult(1010, "구매를 위해 원스토어 로그인이 필요합니다.");
			}
			
			case 1011: {
				return new IabResult(1011, "원스토어 서비스앱의 업데이트가 필요합니다.");
			}
			
			case 1012: {
				return new IabResult(1012, "비정상 앱에서 결제가 요청되었습니다.");
			}
			
			case 2002: {
				return new IabResult(2002, "구매정보의 서명 검증 에러.");
			}
			
			case 2003: {
				return new IabResult(2003, "정상적이지 않는 파라미터 입력.");
			}
			
			case 2004: {
				return new IabResult(2004, "정의되지 않는 에러.");
			}
			// 그 밖의 응답 코드
			default:
				return new IabResult(1006, "정의되지 않은 기타 오류가 발생했습니다.");
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
