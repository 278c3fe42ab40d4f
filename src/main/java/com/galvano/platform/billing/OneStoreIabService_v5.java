/*
 * Connects to the OneStore in-app purchase service by binding to the store app, then runs billing
 * checks, purchases, consumption and inventory queries through its binder interface. Most public
 * operations go through executeServiceRequest. It binds the service if needed, then checks billing
 * support, and only then runs the request on a background executor. When the store app is missing
 * or too old, or the user is not logged in, a dialog sends the user to install, update or log in.
 * The flow then rebinds and goes on. Store response codes are turned into IabResult values in one
 * shared mapping.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galvano.android.utils.CryptUtil;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.ActivityResultHelper;
import com.galvano.platform.Galvano;
import com.galvano.platform.JoypleDialog;
import com.onestore.extern.iap.IInAppPurchaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IIabService backed by the OneStore service; the binder handle in mService is shared by every
 * request and reset whenever a rebind is needed.
 */
public class OneStoreIabService_v5 implements IIabService {

	/**
	 * 원스토어 서비스 단계별 결과 콜백
	 */
	public interface OneStoreResultListener {
		public void onResult(IabResult result);
	}

	private static final String TAG = "[OneStoreIabService_v5] ";
	private static final String PRODUCT_TYPE = "inapp";

	// 원스토어 서비스 연결 관련
	private static final String ONESTORE_APP_PACKAGE = "com.skt.skaf.OA00018282";
	private static final String ONESTORE_APP_CLASS = "com.onestore.extern.iap.InAppPurchaseService";

	/**
	 * Request codes passed to ActivityResultHelper so the update/install, login and purchase
	 * screens each get their own result listener.
	 */
	private static final int REQUEST_CODE_UPDATE_INSTALL = 16000;
	private static final int REQUEST_CODE_LOGIN = 16001;
	private static final int REQUEST_CODE_PURCHASE = 16002;

	private Context mContext;
	private Activity mActivity;

	/**
	 * Non-null only between onServiceConnected and a disconnect or a forced rebind after login or
	 * update; isIabServiceInitialized reports exactly this.
	 */
	private IInAppPurchaseService mService = null;
	private ServiceConnection mServiceConnection = null;

	/**
	 * Decrypted API version sent as the first argument of every service call; stays -1 only if the
	 * constructor does not finish.
	 */
	private int mApiVersion = -1;

	/**
	 * Set once in the constructor; when false, startIabService fails at once and never binds.
	 */
	private boolean billingEnable;

	/**
	 * Reads the encrypted appid and api_version from marketInfo and decrypts them with the client
	 * secret. Only the API version is kept, as mApiVersion and as the billingEnable comparison
	 * against oneStoreClientApiVersion.
	 */
	public OneStoreIabService_v5(Activity activity, JSONObject marketInfo, int oneStoreClientApiVersion) {
		mActivity = activity;
		mContext = activity.getApplicationContext();

		String XORtAppId = marketInfo.optString("appid");
		String XORtApiVersion = marketInfo.optString("api_version");

		JoypleLogger.d(TAG + "XORtAppId : " + XORtAppId + ", XORtApiVersion : " + XORtApiVersion);

		String decryptTAppId = XORtAppId;
		String decryptApiVersion = XORtApiVersion;

		// If decryption throws, the raw encrypted strings are kept and used below.
		try {

			decryptTAppId = CryptUtil.deCrypt(XORtAppId, Galvano.getClientSecret());
			decryptApiVersion = CryptUtil.deCrypt(XORtApiVersion, Galvano.getClientSecret());

		} catch (Exception e) {
            JoypleLogger.d(TAG + "exception: " + e);
		}

		JoypleLogger.d(TAG + "decryptTAppId : " + decryptTAppId
				+ ", decryptApiVersion :" + decryptApiVersion + ", clientApiVersion : " + oneStoreClientApiVersion);

		// Integer.parseInt throws NumberFormatException when the decrypted text is not an integer,
		// so construction fails in that case.
		mApiVersion = Integer.parseInt(decryptApiVersion);

		// Example: a decrypted "5" with oneStoreClientApiVersion 5 enables billing, while 4
		// disables it.
		billingEnable = Integer.parseInt(decryptApiVersion) == oneStoreClientApiVersion ? true : false;
	}

	/**
	 * True once a binder has been received and not yet cleared by a disconnect or a forced rebind.
	 */
	@Override
	public boolean isIabServiceInitialized() {
		return mService != null;
	}

	/**
	 * Result code 3 is reported on a version mismatch; otherwise the full connect-and-check chain
	 * runs and success is reported from the background runnable.
	 */
	@Override
	public void startIabService(final IIabCallback.OnInitListener initListner) {

		if(!billingEnable) {

			initListner.fail(new IabResult(3, "API Version data do not match."));

		} else {

			JoypleLogger.d(TAG + "OneStore Service Start ");

			// The runnable only reports success; reaching it means binding and the billing-support
			// check (or the install dialog path) both succeeded.
			executeServiceRequest(new Runnable() { public void run() { initListner.success(new IabResult(0, "Setup successful")); } } ,

					new OneStoreResultListener() {
						@Override
						public void onResult(IabResult result) {
							initListner.fail(result);
						}
					});

		}
	}

	/**
	 * Unbinds if a connection exists; mService is left as it is here.
	 */
	@Override
	public void stopIabService() {
		if (mServiceConnection != null) {
			mContext.unbindService(mServiceConnection);
		}
	}

	/**
	 * A null product list means "list owned, unconsumed purchases"; otherwise product details are
	 * fetched for the given ids.
	 */
	@Override
	public void queryInventoryAsync(boolean querySkuDetails, final List<String> products, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		if(products == null) {
			JoypleLogger.d(TAG + "OneStore Service consume 처리 안된 구매 내역 조회");
			getPurchaseInfo(queryInventoryListener);
		} else {
			JoypleLogger.d(TAG + "OneStore Service 상품 정보 조회");
			// Copies into an ArrayList because Bundle.putStringArrayList needs that type.
			ArrayList<String> productList = new ArrayList<String>();
			productList.addAll(products);
			getProductInfo(productList, queryInventoryListener);
		}
	}

	/**
	 * Gets a purchase intent from the service, starts it for a result and turns the returned
	 * purchaseData JSON into an IabPurchase. Failures at any step go to purChasesListener.fail.
	 */
	@Override
	public void launchPurchaseFlow(final Activity activity, final JoypleInAppItem item, final String extraData, final IIabCallback.OnPurchaseListener purChasesListener) {
		JoypleLogger.d(TAG + "OneStore Service 결제 시작");

		Runnable purchaseRequest = new Runnable() {
			@Override
			public void run() {

				Bundle purchaseIntentBundle = new Bundle();
				try {
					purchaseIntentBundle = mService.getPurchaseIntent(mApiVersion, mContext.getPackageName(),
							item.getProductId(), item.getName(), PRODUCT_TYPE, extraData);

				} catch (RemoteException e) {
                    purChasesListener.fail(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
				}

				// A null or error bundle becomes a failure result here, before the purchaseIntent
				// parcelable is read.
				IabResult responseResult = getResponseResult(purchaseIntentBundle);
				if(!responseResult.isSuccess()) {
					purChasesListener.fail(responseResult);
					return;
				}

				Intent paymentIntent = (Intent) purchaseIntentBundle.getParcelable("purchaseIntent");
				ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_PURCHASE, paymentIntent, new ActivityResultHelper.ActivityResultListener() {
					@Override
					public void onActivityResult(int resultCode, Intent data) {
						if(data == null) {
							purChasesListener.fail(new IabResult(2001, "응답 데이터 파싱 오류.(원스토어에서 데이터를 보내지 않음)"));
							return;
						}

						// The purchase screen reports its own responseCode in the result extras,
						// mapped the same way as direct service responses.
						IabResult responseResult = getResponseResult(data.getExtras());
						if(!responseResult.isSuccess()) {
							purChasesListener.fail(responseResult);
							return;
						} else {
							String purchaseData = data.getStringExtra("purchaseData");
							try {
								// IabPurchase parses the JSON string; malformed data surfaces as
								// code 2001.
								IabPurchase paymentPurchase = new IabPurchase(purchaseData);
								purChasesListener.success(paymentPurchase);

							} catch (JSONException e) {
								purChasesListener.fail(new IabResult(2001, "응답 데이터 파싱 오류."));
							}

						}
					}
				});
			}
		};

		// Only failures from connecting or from the billing check are forwarded; success is
		// reported from inside the purchase runnable.
		executeServiceRequest(purchaseRequest, new OneStoreResultListener() {
			@Override
			public void onResult(IabResult result) {
				if(!result.isSuccess()) {
					purChasesListener.fail(result);
				}
			}
		});
	}

	/**
	 * Consumes the purchase at index 0 only, so skus must hold at least one item or get(0) throws.
	 * consumeListener is called only on success, with two null arguments.
	 */
	@Override
	public void consume(final List<IabPurchase> skus, final IIabCallback.OnConsumeListener consumeListener) {
		JoypleLogger.d(TAG + "OneStore Service consume 시작");

		Runnable consumeRequest = new Runnable() {
			@Override
			public void run() {

				Bundle consumeResponse = new Bundle();
				try {
					// The purchase token identifies which purchase the service consumes.
					consumeResponse = mService.consumePurchase(
							mApiVersion, mContext.getPackageName(), skus.get(0).getToken());

				} catch (RemoteException e) {
					e.printStackTrace();
				}

				IabResult responseResult = getResponseResult(consumeResponse);
				if(responseResult.isSuccess()) {
					JoypleLogger.d(TAG + "OneStore Service consume 성공");
					consumeListener.OnConsumeFinishedListener(null, null);
				}
			}
		};

		executeServiceRequest(consumeRequest, new OneStoreResultListener() {
            @Override
            public void onResult(IabResult result) {

            }
        });

	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Chains startServiceConnection, then either the install/update dialog (bind failed) or
	 * checkBillingSupported (bind succeeded), then runs the request on a fresh executor. Only
	 * failures reach the listener; a null runnable just ends the chain on success.
	 */
	private void executeServiceRequest(final Runnable runnable, final OneStoreResultListener listerner) {

		startServiceConnection(new OneStoreResultListener() {
			@Override
			public void onResult(IabResult result) {

				// Binding fails only when the service cannot be resolved, reported as 1011, so the
				// install/update dialog is the recovery.
				if(!result.isSuccess()) {

					updateOrInstallDialog(new OneStoreResultListener() {

						@Override
						public void onResult(IabResult result) {
							if(!result.isSuccess()) {

								listerner.onResult(result);

							} else if(runnable != null) {

								// After a successful install/update the dialog path has already
								// rebound, so the request runs without a separate billing check.
								getExecutorService().execute(runnable);
							}
						}
					});

				} else {

					checkBillingSupported(new OneStoreResultListener() {
						@Override
						public void onResult(IabResult result) {
							if(!result.isSuccess()) {
								listerner.onResult(result);
							} else if(runnable != null) {
								getExecutorService().execute(runnable);
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Asks the service whether billing is supported, off the caller's thread. Code 1011 leads to
	 * the update dialog and 1010 to the login dialog. Any other result, success or failure, goes
	 * straight to the listener.
	 */
	private void checkBillingSupported(final OneStoreResultListener listener) {
		JoypleLogger.d(TAG + "checkBillingSupported 시작");

		Runnable billingSupportedRequest = new Runnable() {
			@Override
			public void run() {
				int checkBillingSupported = -1;
				try {
					checkBillingSupported = mService.isBillingSupported(mApiVersion, mContext.getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
					listener.onResult(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
				}

				// The int result is wrapped in a Bundle so it shares the same code mapping as the
				// bundle-based calls.
				IabResult responseResult = getResponseResult(checkBillingSupported);
				if(!responseResult.isSuccess()) {
					// Example: the service returns 10, which maps to 1010, so the login dialog is
					// shown instead of failing.
					if (responseResult.getResponse() == 1011) {
						updateOrInstallDialog(listener);
					} else if(responseResult.getResponse() == 1010) {
						oneStoreLoginDialog(listener);
					} else {
						listener.onResult(responseResult);
					}

				} else {
					listener.onResult(responseResult);
				}

			}
		};

		// Runs on a background thread because it calls the binder synchronously.
		getExecutorService().execute(billingSupportedRequest);
	}

	/**
	 * onestore iap service 연결
	 * @param listener
	 */
	private void startServiceConnection(final OneStoreResultListener listener) {
		// Reports success at once when a binder is already held; otherwise binds and reports from
		// onServiceConnected.
		JoypleLogger.d(TAG + "Starting in-app billing setup.");

		if(isIabServiceInitialized()) {
			listener.onResult(new IabResult(0, "Setup successful."));
			return;
		}

		// The callback runs asynchronously after bindService, so the listener is reached only once
		// the binder arrives.
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppPurchaseService.Stub.asInterface(service);
				listener.onResult(new IabResult(0, "Setup successful"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing both fields makes the next request bind again instead of using a dead
				// binder.
				mService = null;
				mServiceConnection = null;
			}
		};

		try {
			mContext.bindService(buildIapServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch ( ClassNotFoundException e) {
			mServiceConnection = null;
			// ClassNotFoundException here means the intent could not be resolved, reported with
			// the same 1011 code the dialogs treat as "install or update".
			listener.onResult(new IabResult(1011, "원스토어 서비스앱의 인스톨/업데이트가 필요합니다"));
		}

	}

	/**
	 * Each call builds a new single-thread executor, so every request gets its own background
	 * thread.
	 */
	private ExecutorService getExecutorService() {
		return Executors.newSingleThreadExecutor();
	}

	/**
	 * onestore service intent 생성
	 */
	private Intent buildIapServiceIntent() throws ClassNotFoundException {
		// Builds an explicit intent naming the store app's package and service class.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(ONESTORE_APP_PACKAGE, ONESTORE_APP_CLASS));
		intent.setAction("com.onestore.extern.iap.InAppBillingService.ACTION");
		// 원스토어 서비스가 설치되어 있는지 확인한다.
		if(mContext.getPackageManager().resolveService(intent, 0) == null) {
			// resolveService returns null when no installed component matches the intent.
			throw new ClassNotFoundException();
		}
		return intent;
	}

	/**
	 * Asks the user to log in. On confirm it runs the login flow and, if that succeeds, drops the
	 * current binder and rebinds before reporting the result. Cancel reports code 1.
	 */
	private void oneStoreLoginDialog(final OneStoreResultListener listener) {

		JoypleLogger.d(TAG + "원스토어 로그인 시작");

		final JoypleDialog.Builder builder = new JoypleDialog.Builder(mActivity)
				.setTitle(0xff222222, "원스토어")
				.setMainContent(0xff666666, "원스토어 로그인 후 구매가 가능합니다" + "\n 원스토어 로그인 하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						oneStoreLogin(new OneStoreResultListener() {
							@Override
							public void onResult(IabResult result) {
								if(!result.isSuccess()) {
									listener.onResult(result);
								} else {
									// 로그인이 완료되었을 경우 연결 끊었다 새로 연결 해준다.
									mService = null;
									mServiceConnection = null;
									// The rebind result, not the login result, is what the
									// listener finally receives.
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


		// Callers are usually on executor threads, so the dialog is shown on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

	/**
	 * Gets a login intent from the service, starts it for a result and reports the mapped
	 * responseCode from the result extras.
	 */
	private void oneStoreLogin(final OneStoreResultListener listener) {
		Runnable oneStoreLoginRequest = new Runnable() {
			@Override
			public void run() {

				Bundle loginIntentBundle = new Bundle();
				try {
					loginIntentBundle = mService.getLoginIntent(mApiVersion, mContext.getPackageName());

				} catch (RemoteException e) {
					e.printStackTrace();
					listener.onResult(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
				}

				IabResult responseResult = getResponseResult(loginIntentBundle);
				if(!responseResult.isSuccess()) {
					listener.onResult(responseResult);
					return;
				}

				// Read only after the response code check, since an error bundle need not carry
				// this parcelable.
				Intent loginIntent = (Intent) loginIntentBundle.getParcelable("loginIntent");
				ActivityResultHelper.startActivityForResult(mActivity, REQUEST_CODE_LOGIN, loginIntent, new ActivityResultHelper.ActivityResultListener() {
					@Override
					public void onActivityResult(int resultCode, Intent data) {
						if(data == null) {
							listener.onResult(new IabResult(2001, "응답 데이터 파싱 오류.(원스토어에서 데이터를 보내지 않음)"));
							return;
						}

						IabResult responseResult = getResponseResult(data.getExtras());
						listener.onResult(responseResult);
					}
				});
			}
		};

		getExecutorService().execute(oneStoreLoginRequest);
	}

	/**
	 * Dialog wording depends on whether the store package is present: update if installed, install
	 * if not. The confirm and cancel handling otherwise follows oneStoreLoginDialog.
	 */
	private void updateOrInstallDialog(final OneStoreResultListener listener) {
		JoypleLogger.d(TAG + "원스토어 업데이트/인스톨 시작");

		String mainContent = "";
		String OkBtn = "";
		if(isServiceInstalled()) {
			mainContent = "원스토어 서비스 업데이트 후 구매가 가능합니다." + "\n원스토어 서비스를 업데이트하시겠습니까?";
			OkBtn = "업데이트";
		} else {
			mainContent = "원스토어 서비스 설치 후 구매가 가능합니다." + "\n원스토어 서비스를 설치하시겠습니까?";
			OkBtn = "확인";
		}

		final JoypleDialog.Builder builder = new JoypleDialog.Builder(mActivity)
				.setTitle(0xff222222, "원스토어")
				.setMainContent(0xff666666, mainContent)
				.setPositiveButton(OkBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						oneStoreUpdateOrInstall(new OneStoreResultListener() {
							@Override
							public void onResult(IabResult result) {
								if(!result.isSuccess()) {
									listener.onResult(result);
								} else {
									// Clearing these forces startServiceConnection to bind again
									// to the newly installed or updated service.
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
	 * Opens the store's download guide page for a result and, on return, reports success or cancel
	 * from the package check alone.
	 */
	private void oneStoreUpdateOrInstall(final OneStoreResultListener listener) {
		Runnable oneStoreUpdateOrInstallRequest = new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp"));

					ActivityResultHelper.startActivityForResult(mActivity, REQUEST_CODE_UPDATE_INSTALL, intent, new ActivityResultHelper.ActivityResultListener() {
						@Override
						public void onActivityResult(int resultCode, Intent intent) {
							// Update, Install 취소 여부는 서비스 설치 여부로만 판단한다.
							if(isServiceInstalled()) {
								listener.onResult(new IabResult(0, "성공."));
							} else {
								listener.onResult(new IabResult(1, "취소되었습니다."));
							}
						}
					});

				} catch (Exception e) {
					// Any exception while starting the page, for example no activity to view it,
					// is reported as -3501.
					listener.onResult(new IabResult(-3501, "원스토어 서비스 설치/업데이트 페이지 이동 중 알 수 없는 오류가 발생하였습니다."));
				}
			}
		};

		getExecutorService().execute(oneStoreUpdateOrInstallRequest);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a missing package, which leaves the result
	 * false.
	 */
	private boolean isServiceInstalled() {
		boolean isInstalle = false;

		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(ONESTORE_APP_PACKAGE, 0);
			if(packageInfo != null)
				isInstalle = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return isInstalle;
	}

	/**
	 * Lists owned purchases page by page, sending back the continuation key each page returns, and
	 * collects them into one inventory. It reports success once, after the last page.
	 */
	private void getPurchaseInfo(final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		Runnable purchaseInfoRequest = new Runnable() {
			@Override
			public void run() {
				// An empty key asks for the first page.
				String continuationKey = "";
				IabInventory purchaseInventory = new IabInventory();
				do {
					Bundle purchases = new Bundle();
					try {
						purchases = mService.getPurchases(mApiVersion, mContext.getPackageName(), PRODUCT_TYPE, continuationKey);
					} catch (RemoteException e) {
						e.printStackTrace();
						queryInventoryListener.fail(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
					}

					IabResult responseResult = getResponseResult(purchases);
					if (!responseResult.isSuccess()) {
						queryInventoryListener.fail(responseResult);
						return;
					}

					// TextUtils.isEmpty treats null and empty the same, so the loop ends when a
					// page comes back with no key. Example: pages with 2 and then 1 purchases give
					// an inventory of 3.
					continuationKey = purchases.getString("continuationKey");

					ArrayList<String> purchaseDataList = purchases.getStringArrayList("purchaseDetailList");
					if(purchaseDataList != null) {
						try {
							for(String purchaseData : purchaseDataList) {
								IabPurchase paymentPurchase = new IabPurchase(purchaseData);
								purchaseInventory.addPurchase(paymentPurchase);
							}
						} catch (JSONException e) {
							queryInventoryListener.fail(new IabResult(2001, "응답 데이터 파싱 오류."));
							return;
						}
					}

				}while(!TextUtils.isEmpty(continuationKey));

				queryInventoryListener.success(purchaseInventory);
			}
		};

		executeServiceRequest(purchaseInfoRequest, new OneStoreResultListener() {
			@Override
			public void onResult(IabResult result) {
				if(!result.isSuccess()) {
					queryInventoryListener.fail(result);
				}
			}
		});
	}

	/**
	 * Requests details for the given product ids in one call and builds an inventory of
	 * IabSkuDetails from the returned JSON strings.
	 */
	private void getProductInfo(final ArrayList<String> productList, final IIabCallback.OnQueryInventoryListener queryInventoryListener) {
		Runnable productInfoRequest = new Runnable() {
			@Override
			public void run() {
				Bundle skuBundle = new Bundle();
				// The service takes the ids under productDetailList and answers with JSON strings
				// under the same key.
				skuBundle.putStringArrayList("productDetailList", productList);
				Bundle skuDetails = new Bundle();
				try {
					skuDetails = mService.getProductDetails(mApiVersion, mContext.getPackageName(), PRODUCT_TYPE, skuBundle);
				} catch (RemoteException e) {
					queryInventoryListener.fail(new IabResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
				}

				IabResult responseResult = getResponseResult(skuDetails);
				if (!responseResult.isSuccess()) {

					queryInventoryListener.fail(responseResult);

				}else {
					try {
						IabInventory result = getProductInfoInventory(skuDetails.getStringArrayList("productDetailList"));
						queryInventoryListener.success(result);
					} catch (JSONException e) {
						queryInventoryListener.fail(new IabResult(2001, "응답 데이터 파싱 오류."));
					}
				}
			}
		};

		executeServiceRequest(productInfoRequest, new OneStoreResultListener() {
			@Override
			public void onResult(IabResult result) {
				if(!result.isSuccess()) {
					queryInventoryListener.fail(result);
				}
			}
		});
	}

	/**
	 * A null list gives an empty inventory. Each entry must be a JSON object, and one malformed
	 * entry throws and fails the whole result.
	 */
	private IabInventory getProductInfoInventory(List<String> productDetailJsons) throws JSONException {
		IabInventory result = new IabInventory();
		if(productDetailJsons == null) {
			return result;	
		}

		for (String productDetailJson : productDetailJsons) {

            JSONObject skuDetailsJson = new JSONObject(productDetailJson);

			// Reads only type, productId, title and price; missing fields become empty strings
			// through optString.
			IabSkuDetails SkuDetails = new IabSkuDetails(
					skuDetailsJson.optString("type"),
					skuDetailsJson.optString("productId"),
					skuDetailsJson.optString("title"),
					"",
					skuDetailsJson.optString("price"),
					-1 );
			result.addSkuDetails(SkuDetails);
		}
		return result;
	}

	/**
	 * Lets int-returning calls such as isBillingSupported use the bundle mapping below.
	 */
	private IabResult getResponseResult(int responseCode) {
		Bundle responseBundle = new Bundle();
		responseBundle.putInt("responseCode", responseCode);
		return getResponseResult(responseBundle);
	}

	/**
	 * A null bundle maps to parse error 2001.
	 */
	private IabResult getResponseResult(Bundle responseResult) {

		IabResult result;
		if(responseResult == null) {
			result = new IabResult(2001, "응답 데이터 파싱 오류.");
			return result;
		}

		// Bundle.getInt returns 0 when responseCode is absent, so a bundle without that key maps
		// to the success result. Codes 0 and 1 become 0 and 1, codes 2 to 12 become 1002 to 1012,
		// and codes 1002 to 1004 become 2002 to 2004.
		int resultCode = responseResult.getInt("responseCode");
		// 원스토어 응답 코드에 1000을 더해 결과 코드로 매핑한다.
		switch (resultCode + 1000) {
			case 1000:
				result = new IabResult(0, "성공.");
				break;

			case 1001:
				result = new IabResult(1, "결제가 취소되었습니다.");
				break;

			case 1002:
				result = new IabResult(1002, "단말 또는 서버 네트워크 오류가 발생하였습니다.");
				break;

			case 1003:
				result = new IabResult(1003, "구매 처리 과정에서 오류가 발생하였습니다.");
				break;

			case 1004:
				result = new IabResult(1004, "상품이 판매중이 아니거나 구매할 수 없는 상태입니다.");
				break;

			case 1005:
				result = new IabResult(1005, "올바르지 않은 구매 요청입니다.");
				break;

			case 1006:
				result = new IabResult(1006, "정의되지 않은 기타 오류가 발생했습니다.");
				break;

			case 1007:
				result = new IabResult(1007, "이미 아이템을 소유하고 있습니다.");
				break;

			case 1008:
				result = new IabResult(1008, "아이템을 소유하고 있지 않아 comsume 할 수 없습니다.");
				break;

			case 1009:
				result = new IabResult(1009, "결제 가능 여부 및 결제 수단 확인 후 다시 결제해주세요.");
				break;

			case 1010:
				result = new IabResult(1010, "구매를 위해 원스토어 로그인이 필요합니다.");
				break;

			case 1011:
				result = new IabResult(1011, "원스토어 서비스앱의 업데이트가 필요합니다.");
				break;

			case 1012:
				result = new IabResult(1012, "비정상 앱에서 결제가 요청되었습니다.");
				break;

			case 2003:
				result = new IabResult(2003, "정상적이지 않은 파라미터 입력.");
				break;

			case 2002:
				result = new IabResult(2002, "구매정보의 서명 검증 에러.");
				break;

			case 2004:
				result = new IabResult(2004, "정의되지 않는 에러.");
				break;

			// Any other code, for example 20 (1020), is reported as the generic 1006 error.
			default:
				result = new IabResult(1006, "정의되지 않은 기타 오류가 발생했습니다.");
				break;
		}

		return result;
	}
}
