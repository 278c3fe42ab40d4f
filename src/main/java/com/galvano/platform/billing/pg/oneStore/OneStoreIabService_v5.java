/*
 * Runs in-app billing against the One Store client app's bound service: it binds the service,
 * checks that billing is supported, and then runs each remote call on the BILLING worker thread.
 * Every public operation goes through executeServiceRequest. That method either binds and checks
 * support, or shows an install/update dialog when the service can't be resolved, and only then
 * queues the operation's Runnable. mService and mServiceConnection are shared by all of these
 * paths, and they are set to null before any forced rebind. Each remote response code goes through
 * getResponseResult into a JoypleResult, which reaches the caller through its
 * IJoypleResultCallback.
 */
package com.galvano.platform.billing.pg.oneStore;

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

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoOneStore;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseOneStroe;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;
import com.onestore.extern.iap.IInAppPurchaseService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreIabService_v5 implements IIabService {
    private static final String TAG = JoypleUtil.GetClassTagName(OneStoreIabService_v5.class);

    /**
     * Package of the One Store client app; used both as the explicit service component's package
     * and for the installed-package check in isServiceInstalled.
     */
    private static final String ONESTORE_APP_PACKAGE = "com.skt.skaf.OA00018282";

    // Class name of the service component of the One Store client application
    private static final String ONESTORE_APP_CLASS = "com.onestore.extern.iap.InAppPurchaseService";

    // Start request code for the activity.
    private static final int REQUEST_CODE_UPDATE_INSTALL = 16000;
    /**
     * Each flow that opens an external activity through ActivityResultHelper uses its own request
     * code: install/update page, login and purchase.
     */
    private static final int REQUEST_CODE_LOGIN = 16001;
    private static final int REQUEST_CODE_PURCHASE = 16002;

    /**
     * Product type sent with every product-detail, purchase-list and purchase-intent call, so only
     * in-app items are queried or bought.
     */
    private static final String PRODUCT_TYPE = "inapp";

    /**
     * Activity used to show dialogs and to launch the login and install/update activities; buyItem
     * launches its purchase screen on the activity it is given instead.
     */
    private final Activity mActivity;
    /**
     * Application context used for binding the service, reading the package name sent in each
     * remote call, and package-manager lookups.
     */
    private final Context mContext;

    /**
     * Remote service proxy; non-null only between onServiceConnected and a disconnect or a forced
     * rebind, and isIabServiceInitialized reports exactly this.
     */
    private IInAppPurchaseService mService = null;
    /**
     * Connection passed to bindService; kept so stopIabService can unbind it, and cleared when
     * binding fails, the service disconnects or a rebind is forced.
     */
    private ServiceConnection mServiceConnection = null;
    /**
     * API version passed as the first argument to every remote call; the constructor always
     * overwrites the -1 initial value with the client's version.
     */
    private int mApiVersion = -1;
    private boolean billingEnable;

    /**
     * Stores the activity, its application context and the client API version for later remote
     * calls; the "appid" entry of tAppInfo is only decrypted and logged here.
     */
    public OneStoreIabService_v5(Activity activity, JSONObject tAppInfo, int clientApiVersion) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        String xorTAppId = tAppInfo.optString("appid");
        JoypleLogger.d(TAG + "XORtAppId : " + xorTAppId);
        try {
            // If decryption throws, the exception is logged and swallowed, so construction never
            // fails on a bad or missing app id and the raw value is kept.
            xorTAppId = CryptoUtil.deCrypt(xorTAppId, JoypleGameInfoManager.GetInstance().getClientSecret());
        } catch (Exception e) {
            JoypleLogger.d(TAG + "exception: " + e);
        }
        JoypleLogger.d(TAG + "decryptTAppId : " + xorTAppId + ", clientApiVersion : " + clientApiVersion);
        this.mApiVersion = clientApiVersion;
    }

    @Override
    public boolean isIabServiceInitialized() {
        // True once onServiceConnected has stored the proxy; startServiceConnection uses this to
        // skip rebinding.
        if (mService != null)
            return true;
        else
            return false;
    }

    @Override
    public void startIabService(final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "OneStore Service Start ");
        // Passes a request that only reports success, so starting the service amounts to binding
        // plus the billing-support check (or the install/update dialog); failures from those steps
        // are forwarded unchanged.
        executeServiceRequest(new Runnable() {
                                  @Override
                                  public void run() {
                                      callback.onResult(JoypleResult.GetSuccessResult());
                                  }
                              },
                new IJoypleResultCallback<Void>() {
                                  @Override
                                  public void onResult(JoypleResult<Void> result) {
                                      callback.onResult(result);
                                  }
                              }
        );
    }

    @Override
    public void stopIabService() {
        // Unbinds the connection created by startServiceConnection; nothing happens if none was
        // created or if it was cleared by a disconnect or a failed bind.
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
        }
    }

    @Override
    public void requestItemDetails(boolean forGoodsResource, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        final IJoypleResultCallback<List<AItemInfo>> tmpCallback;
        tmpCallback = callback;

        // The Runnable runs on the BILLING thread once the service is bound and billing is usable;
        // the second callback receives only failures from that setup.
        executeServiceRequest(new Runnable() {
                                  @Override
                                  public void run() {
                                      // The remote call takes the ids as an ArrayList inside a
                                      // Bundle under "productDetailList", and the response returns
                                      // the details under the same key.
                                      final ArrayList<String> productList = new ArrayList<String>(productIds);

                                      Bundle responseBundle;
                                      Bundle querySkus = new Bundle();
                                      querySkus.putStringArrayList("productDetailList", productList);

                                      try {
                                          responseBundle = mService.getProductDetails(mApiVersion, mContext.getPackageName(), PRODUCT_TYPE, querySkus);
                                      } catch (RemoteException e) {
                                          tmpCallback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                                          return;
                                      }

                                      JoypleResult JoypleRet = getResponseResult(responseBundle);
                                      if(JoypleRet.isSuccess() == false ) {
                                          tmpCallback.onResult(JoypleResult.GetFailResult(JoypleRet));
                                          return;
                                      }
                                      try {
                                          // Every detail string is parsed into an
                                          // ItemInfoOneStore; one malformed entry raises
                                          // JSONException and the whole request fails with 2001,
                                          // with no partial list.
                                          tmpCallback.onResult(JoypleResult.GetSuccessResult(getProductInfoInventory(responseBundle.getStringArrayList("productDetailList"))));
                                      } catch (JSONException e) {
                                          tmpCallback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
                                      }

                                  }
                              },
                new IJoypleResultCallback<Void>() {
                                  @Override
                                  public void onResult(JoypleResult<Void> result) {
                                      // Success is ignored here because the request Runnable
                                      // reports its own outcome; only setup failures (binding,
                                      // support check, dialogs) are forwarded.
                                      if (!result.isSuccess()) {
                                          tmpCallback.onResult(JoypleResult.GetFailResult(result));
                                      }
                                  }
                              }
        );
    }

    @Override
    public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
            JoypleLogger.d(TAG + "OneStore Service consume 처리 안된 구매 내역 조회");
            // Collects purchases that are still in the service's purchase list, across as many
            // pages as the service returns, and reports them in one IabInventory.
            executeServiceRequest(new Runnable() {
                                      @Override
                                      public void run() {
                                          IabInventory iabInventory = new IabInventory();
                                          // An empty token asks for the first page; each
                                          // response's "continuationKey" becomes the token for the
                                          // next call.
                                          String continuationToken = "";
                                          do {
                                              Bundle responseBundle;
                                              try {
                                                  responseBundle = mService.getPurchases(mApiVersion, mContext.getPackageName(), PRODUCT_TYPE, continuationToken);
                                              } catch (RemoteException e) {
                                                  e.printStackTrace();
                                                  callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                                                  return;
                                              }

                                              JoypleResult JoypleRet = getResponseResult(responseBundle);
                                              if (!JoypleRet.isSuccess()) {
                                                  callback.onResult(JoypleResult.GetFailResult(JoypleRet));
                                                  return;
                                              }

                                              // The loop ends when this key is null or empty
                                              // (TextUtils.isEmpty covers both). For example, page
                                              // one returns key "k1" with two purchases, page two
                                              // returns no key with one purchase, and the
                                              // inventory ends with three.
                                              continuationToken = responseBundle.getString("continuationKey");
                                              ArrayList<String> purchaseItemDetails = responseBundle.getStringArrayList("purchaseDetailList");
                                              if (purchaseItemDetails != null) {
                                                  try {
                                                      for (String strItemDetail : purchaseItemDetails) {
                                                          JoypleLogger.d(TAG + "purcahse info : " + strItemDetail);
                                                          // These purchases are not tied to a current buy
                                                          // request, so the request item is null. Any remote,
                                                          // response-code or parse failure on any page returns
                                                          // early, and the purchases gathered so far are
                                                          // discarded.
                                                          iabInventory.addPurchase(new PurchaseOneStroe(null, strItemDetail));
                                                      }
                                                  } catch (JSONException e) {
                                                      callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
                                                      return;
                                                  }
                                              }
                                          } while (!TextUtils.isEmpty(continuationToken));

                                          // Reached only after the last page; an account with no
                                          // pending purchases gets an empty inventory, not a
                                          // failure.
                                          callback.onResult(JoypleResult.GetSuccessResult(iabInventory));
                                      }
                                  },
                    new IJoypleResultCallback<Void>() {
                                      @Override
                                      public void onResult(JoypleResult<Void> result) {
                                          if (!result.isSuccess()) {
                                              callback.onResult(JoypleResult.GetFailResult(result));
                                          }
                                      }
                                  }
            );
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        // Purchase history isn't queried from the service; callers always get success with a null
        // list.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(final Activity activity, final ARequestItem ItemReq, final JSONObject tAppInfo, final IJoypleResultCallback<APurchase> callback) {
        JoypleLogger.d(TAG + "OneStore Service 결제 시작");
        executeServiceRequest(new Runnable() {
                                  @Override
                                  public void run() {
                                      Bundle responseBundle;
                                      try {
                                          // Asks the service for a purchase Intent built from the
                                          // request's product id, name and payload; the UI flow
                                          // happens in the activity launched below.
                                          responseBundle = mService.getPurchaseIntent(mApiVersion, mContext.getPackageName(), ItemReq.getProductId(), ItemReq.getName(), PRODUCT_TYPE, ItemReq.getPGDeveloperPayload());
                                      } catch (RemoteException e) {
                                          callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                                          return;
                                      }

                                      JoypleLogger.d(TAG + "Test 1 : " +ItemReq.getProductId()+", test 2 : "+ ItemReq.getName() + "test 3 : " + ItemReq.getPGDeveloperPayload());

                                      JoypleResult JoypleRet = getResponseResult(responseBundle);
                                      if(JoypleRet.isSuccess() == false ) {
                                          callback.onResult(JoypleResult.GetFailResult(JoypleRet));
                                          return;
                                      }

                                      // The Intent comes back as a Parcelable under
                                      // "purchaseIntent" and is launched on the caller's activity;
                                      // the result arrives in the listener, not in
                                      // handleActivityResult.
                                      Intent purchaseIntent = responseBundle.getParcelable("purchaseIntent");
                                      ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_PURCHASE, purchaseIntent, new ActivityResultHelper.ActivityResultListener() {
                                          @Override
                                          public void onActivityResult(int requestCode, Intent data) {
                                              // A null result Intent means the purchase screen
                                              // returned nothing; this is reported as parse error
                                              // 2001, separate from a user cancel, which comes
                                              // back as response code 1 (mapped to 1001).
                                              if (data == null) {
                                                  callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류.(원스토어에서 데이터를 보내지 않음)"));
                                                  return;
                                              }

                                              // The result extras carry their own "responseCode",
                                              // mapped the same way as direct service responses;
                                              // null extras map to 2001.
                                              JoypleResult JoypleRet = getResponseResult(data.getExtras());
                                              if(JoypleRet.isSuccess() == false ) {
                                                  callback.onResult(JoypleResult.GetFailResult(JoypleRet));
                                                  return;
                                              }

                                              String purchaseData = data.getStringExtra("purchaseData");
                                              try {
                                                  // The purchase keeps the original request item next
                                                  // to the returned purchase JSON; a JSON parse
                                                  // failure yields 2001.
                                                  PurchaseOneStroe purchase = new PurchaseOneStroe(ItemReq, purchaseData);
                                                  callback.onResult(JoypleResult.GetSuccessResult(purchase));
                                              } catch (JSONException e) {
                                                  callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류"));
                                              }
                                          }
                                      });
                                  }
                              },
                new IJoypleResultCallback<Void>() {
                                  @Override
                                  public void onResult(JoypleResult<Void> result) {
                                      // Setup failures are forwarded; success is ignored because
                                      // the purchase flow reports through its own listener.
                                      if (!result.isSuccess()) {
                                          callback.onResult(JoypleResult.GetFailResult(result));
                                      }
                                  }
                              }
        );
    }

    @Override
    public void consume(final APurchase purchase, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG+"OneStore Service consume 시작");

        executeServiceRequest(new Runnable() {
                                  @Override
                                  public void run() {
                                      Bundle responseBundle;
                                      try {
                                          // The purchase is consumed by its token alone; the API
                                          // version and package name identify the caller as in
                                          // every other call.
                                          responseBundle = mService.consumePurchase(mApiVersion, mContext.getPackageName(), purchase.getToken());
                                      } catch (RemoteException e) {
                                          e.printStackTrace();
                                          callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                                          return;
                                      }

                                      JoypleResult JoypleRet = getResponseResult(responseBundle);
                                      if(JoypleRet.isSuccess() == false ) {
                                          return;
                                      }

                                      JoypleLogger.d(TAG + "OneStore Service consume 성공");
                                      // Success is reported only after the response code maps to
                                      // 1000.
                                      callback.onResult(JoypleResult.GetSuccessResult());
                                  }
                              },
                new IJoypleResultCallback<Void>() {
                                  @Override
                                  public void onResult(JoypleResult<Void> result) {
                                  }
                              }
        );
    }

    @Override
    public void buyItemWithExternalPayment(String thirdPartyName, String productId, String developerPayload, IJoypleResultCallback<APurchase> callabck) {
        // External payment providers are not supported here; the call fails immediately with -699.
        callabck.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false so the caller treats results as not handled here; this class gets activity
        // results through the ActivityResultHelper listeners passed with each launch.
        return false;
    }

    /**
     * onestore 인앱결제서비스 실행을 위한 default service setting
     * @param : request : 실행할 request runnable.
     */
    private void executeServiceRequest(final Runnable request, final IJoypleResultCallback<Void> callback) {
        // Binding is attempted first. A failure means the service could not be resolved (mapped to
        // 1011), so the install/update dialog is shown instead of the support check.
        startServiceConnection(new IJoypleResultCallback<Void>() {
                                   @Override
                                   public void onResult(JoypleResult<Void> result) {
                                       if (!result.isSuccess()) {
                                           //서비스 다이알로그 노출 후 초기화 다시 시도.
                                           updateOrInstallDialog(new IJoypleResultCallback<Void>() {
                                                                     @Override
                                                                     public void onResult(JoypleResult<Void> result) {
                                                                         // The dialog path reports success only after the
                                                                         // user installs or updates and a fresh bind
                                                                         // succeeds; cancel or failure goes to the error
                                                                         // callback and the request is never run.
                                                                         if (!result.isSuccess()) {
                                                                             callback.onResult(result);
                                                                             return;
                                                                         }

                                                                         // On this path the request runs straight after the
                                                                         // rebind, without checkBillingSupported.
                                                                         if (request != null) {
                                                                             // A request to OneStore is run in the background thread.
                                                                             JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, request);
                                                                         }

                                                                     }
                                                                 }
                                           );
                                       } else {
                                           // When the service is already bound or binds now,
                                           // isBillingSupported must pass before the request runs;
                                           // a login or update prompt may happen first inside that
                                           // check.
                                           checkBillingSupported(new IJoypleResultCallback<Void>() {
                                               @Override
                                               public void onResult(JoypleResult<Void> result) {
                                                   if (!result.isSuccess()) {
                                                       callback.onResult(result);
                                                       return;
                                                   }

                                                   // A null request means setup succeeds and nothing
                                                   // else is queued.
                                                   if (request != null) {
                                                       // A request to OneStore is run in the background thread.
                                                       JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, request);
                                                   }
                                               }
                                           });
                                       }
                                   }
                               }
        );
    }

    private void checkBillingSupported(final IJoypleResultCallback<Void> callback){
        JoypleLogger.d(TAG+"checkBillingSupported 시작");
        final Runnable checkBillingSupport = new Runnable() {
            @Override
            public void run() {
                int billingResponse;
                try {
                    // Requires mService to be bound, which holds because this is only called from
                    // the successful bind branch of executeServiceRequest.
                    billingResponse = mService.isBillingSupported(mApiVersion, mContext.getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                    return;
                }

                JoypleResult JoypleRet = getResponseResult(billingResponse);
                // Raw codes 11 and 10 map to 1011 and 1010. These trigger the update dialog or the
                // login dialog, and those dialogs resolve through the same callback, so a
                // successful login or update lets executeServiceRequest continue with the request.
                if(JoypleRet.isSuccess() == false ) {
                    // 1011: update required, 1010: login required
                    if (JoypleRet.getErrorCode() == 1011) {
                        updateOrInstallDialog(callback);
                    } else if (JoypleRet.getErrorCode() == 1010) {
                        oneStoreLoginDialog(callback);
                    } else {
                        callback.onResult(JoypleRet);
                    }
                    return ;
                }

                callback.onResult(JoypleRet);

            }
        };
        // The remote call is run on the BILLING thread, not the caller's thread.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, checkBillingSupport);

    }


    private void startServiceConnection(final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "Starting in-app billing setup.");

        // An existing proxy short-circuits binding, and the callback fires synchronously. Forced
        // rebinds therefore null mService first.
        if (isIabServiceInitialized()) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        // The success callback fires only from onServiceConnected, i.e. once the system delivers
        // the binder.
        mServiceConnection = new ServiceConnection() {
            // When the service connection is established successfully
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder in the generated AIDL proxy used by every remote call in this
                // class.
                mService = IInAppPurchaseService.Stub.asInterface(service);
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            // When the service connection is broken
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing both fields makes isIabServiceInitialized false, so the next request
                // rebinds.
                mService = null;
                mServiceConnection = null;
            }
        };

        try {
            // BIND_AUTO_CREATE starts the service if it is not already running. The explicit
            // component and action come from buildIapServiceIntent.
            mContext.bindService(buildIapServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (ClassNotFoundException e) {
            // Thrown by buildIapServiceIntent when the service can't be resolved. Code 1011 is
            // reported, which executeServiceRequest treats as "show the install/update dialog".
            mServiceConnection = null;
            callback.onResult(JoypleResult.GetFailResult(1011, "원스토어 서비스앱의 인스톨/업데이트가 필요합니다"));
        }
    }

    /**
     * @return Gets the intent of the One Store in-app purchase service.
     */
    private Intent buildIapServiceIntent() throws ClassNotFoundException {
        Intent serviceIntent = new Intent();
        // Explicit component plus action, so only the One Store client's service is bound.
        serviceIntent.setComponent(new ComponentName(ONESTORE_APP_PACKAGE, ONESTORE_APP_CLASS));
        serviceIntent.setAction("com.onestore.extern.iap.InAppBillingService.ACTION");

        // resolveService returns null when no installed package provides this component for the
        // action, e.g. the client app is missing. ClassNotFoundException is used as that signal.
        if (mContext.getPackageManager().resolveService(serviceIntent, 0) == null) {
            throw new ClassNotFoundException();
        }


        return serviceIntent;
    }

    /**
     * Asks the user to log in to One Store, then reconnects the service.
     */
    private void oneStoreLoginDialog(final IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG+"원스토어 로그인 시작");
        // The positive button starts the login flow, then rebinds; the negative button reports
        // failure code 1.
        final JoypleDialog.Builder builder = new JoypleDialog.Builder(mActivity).setTitle(0xFF222222, "원스토어")
                .setMainContent(0xFF666666, "원스토어 로그인 후 구매가 가능합니다\n 원스토어 로그인 하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* 원스토어로그인 */
                        oneStoreLogin(new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                if (!result.isSuccess()) {
                                    callback.onResult(result);
                                    return;
                                }
                                // Both fields are cleared so startServiceConnection does not
                                // short-circuit on the old proxy and binds afresh after login.
                                mService = null;
                                mServiceConnection = null;
                                startServiceConnection(new IJoypleResultCallback<Void>() {
                                                           @Override
                                                           public void onResult(JoypleResult<Void> result) {
                                                               callback.onResult(result);
                                                           }
                                                       }
                                );
                            }
                        });
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the chain with code 1; executeServiceRequest then passes
                        // this to the caller and the queued request never runs.
                        callback.onResult(JoypleResult.GetFailResult(1, "결제가 취소되었습니다."));
                    }
                });

        // This may be called from the BILLING thread inside checkBillingSupported, so the dialog
        // is shown via runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                builder.create().show();
            }
        });
    }


    /**
     * 원스토어로그인
     * @param : 로그인 인텐트를 실행하고 받은 응답을 callback을 통해 반환
     */
    private void oneStoreLogin(final IJoypleResultCallback<Void> callback) {

        final Runnable oneStoreLogin = new Runnable() {
            public void run() {
                Bundle responseBundle;
                try {
                    // Uses the bound proxy, which exists because the login dialog is only reached
                    // after a successful bind and support check.
                    responseBundle = mService.getLoginIntent(mApiVersion, mContext.getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                    return;
                }

                JoypleResult JoypleRet = getResponseResult(responseBundle);
                if(JoypleRet.isSuccess() == false ) {
                    callback.onResult(JoypleRet);
                    return;
                }

                // The login Intent is launched on mActivity; its outcome comes back through the
                // listener as a response code in the result extras.
                Intent loginIntent = responseBundle.getParcelable("loginIntent");
                ActivityResultHelper.startActivityForResult(mActivity, REQUEST_CODE_LOGIN, loginIntent, new ActivityResultHelper.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, Intent data) {
                        // No result Intent is reported as 2001, not as a cancel.
                        if (data == null) {
                            callback.onResult(JoypleResult.GetFailResult(2001,"응답 데이터 파싱 오류.(원스토어에서 데이터를 보내지 않음)"));
                            return;
                        }

                        // The mapped result goes to the caller unchanged, so a user cancel in the
                        // login screen arrives as 1001.
                        JoypleResult result = getResponseResult(data.getExtras());
                        callback.onResult(result);
                    }
                });
            }
        };

        // The remote call is made on the BILLING thread; the dialog's click handler runs on the UI
        // thread.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, oneStoreLogin);
    }


    /**
     * @summary: the service is not installed or an update is required.
     */
    private void updateOrInstallDialog( final IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG+"원스토어 업데이트/인스톨 시작");
        final JoypleDialog.Builder builder;

        // Only the dialog text differs: "update" when the package is present, "install" when it is
        // missing. Both branches run the same install/update flow and rebind.
        if (isServiceInstalled()) {
            builder = new JoypleDialog.Builder(mActivity).setTitle(0xFF222222, "원스토어").setMainContent(0xFF666666, "원스토어 서비스 업데이트 후 구매가 가능합니다.\n원스토어 서비스를 업데이트하시겠습니까?")
                    .setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            oneStoreUpdateOrInstall(new IJoypleResultCallback<Void>() {
                                                        @Override
                                                        public void onResult(JoypleResult<Void> result) {
                                                            if (!result.isSuccess()) {
                                                                callback.onResult(result);
                                                            } else
                                                            {
                                                                // Both fields are reset before rebinding so the old
                                                                // state can't satisfy isIabServiceInitialized; the
                                                                // caller gets the rebind result, which fires once
                                                                // onServiceConnected runs.
                                                                mService = null;
                                                                mServiceConnection = null;
                                                                startServiceConnection(new IJoypleResultCallback<Void>() {
                                                                                           @Override
                                                                                           public void onResult(JoypleResult<Void> result) {
                                                                                               callback.onResult(result);
                                                                                           }
                                                                                       }
                                                            );
                                                            }
                                                        }
                                                    }
                            );
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(JoypleResult.GetFailResult(1, "취소되었습니다."));
                        }
                    });

        } else {
            // Install branch, used when the package is not found, for example when binding failed
            // because the app is absent.
            builder = new JoypleDialog.Builder(mActivity).setTitle(0xFF222222, "원스토어").setMainContent(0xFF666666, "원스토어 서비스 설치 후 구매가 가능합니다.\n원스토어 서비스를 설치하시겠습니까?")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            oneStoreUpdateOrInstall(new IJoypleResultCallback<Void>() {
                                                        @Override
                                                        public void onResult(JoypleResult<Void> result) {
                                                            if (!result.isSuccess()) {
                                                                callback.onResult(result);
                                                            } else
                                                            {
                                                                mService = null;
                                                                mServiceConnection = null;
                                                                startServiceConnection(new IJoypleResultCallback<Void>() {
                                                                                           @Override
                                                                                           public void onResult(JoypleResult<Void> result) {
                                                                                               callback.onResult(result);
                                                                                           }
                                                                                       }
                                                                );
                                                            }

                                                        }
                                                    }
                            );
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(JoypleResult.GetFailResult(1,"취소되었습니다."));
                        }
                    });
        }

        // Callers include the bind path and the BILLING thread, so the dialog is built here and
        // shown on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                builder.create().show();
            }
        });
    }

    /**
     * @summary: opens the install/update page in the background thread
     */
    private void oneStoreUpdateOrInstall( final IJoypleResultCallback<Void> callback) {
        final Runnable oneStoreInstallProcess = new Runnable() {
            public void run() {
                try {
                    // Opens the install/update guide page with ACTION_VIEW; the user installs or
                    // updates outside this app and then returns.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp"));
                    ActivityResultHelper.startActivityForResult(mActivity, REQUEST_CODE_UPDATE_INSTALL, i, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, Intent data) {
                            // Success is judged only by whether the package is installed on
                            // return, not by its version. After an update prompt, returning
                            // without updating still counts as success, and the rebind and later
                            // checks decide the outcome.
                            if (!isServiceInstalled()) {

                                callback.onResult(JoypleResult.GetFailResult(1,  "취소되었습니다."));
                                return;
                            }

                            callback.onResult(JoypleResult.GetSuccessResult());
                        }
                    });
                } catch (Exception e) {
                    // Any exception while launching the page, such as no activity able to handle
                    // ACTION_VIEW, is reported as -3501.
                    callback.onResult(JoypleResult.GetFailResult(-3501,"원스토어 서비스 설치/업데이트 페이지 이동 중 알 수 없는 오류가 발생하였습니다."));
                }
            }
        };

        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, oneStoreInstallProcess);
    }

    /**
     * @return whether the One Store service app is installed
     */
    private boolean isServiceInstalled() {
        boolean result = false;

        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which is the
            // normal "not installed" result here.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(ONESTORE_APP_PACKAGE, 0);
            if (info != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    private List<AItemInfo> getProductInfoInventory(List<String> itemDetails) throws JSONException {
        List<AItemInfo> productInfoList = new ArrayList<AItemInfo>();

        // A null list from the service gives an empty result, so a response without
        // "productDetailList" is reported as success with no items.
        if (itemDetails != null) {
            for (String detailJson : itemDetails) {
                productInfoList.add(new ItemInfoOneStore(detailJson));
            }
        }
        return productInfoList;
    }


    private JoypleResult<Void> getResponseResult(int responseCode) {
        Bundle resultBundle = new Bundle();
        // Wraps the int in a Bundle under "responseCode", so isBillingSupported results go through
        // the same mapping as Bundle responses.
        resultBundle.putInt("responseCode", responseCode);

        return getResponseResult(resultBundle);
    }

    // Maps the One Store response code (offset by 1000) to a result; status 1 is success, 0 is failure.
    private JoypleResult<Void> getResponseResult(Bundle resultBundle) {
        JoypleResult.Builder<Void> resultBuilder = new JoypleResult.Builder<>();

        // A null Bundle (e.g. a result Intent without extras) is a 2001 parse error, not a mapped
        // service code.
        if (resultBundle == null) {
            return resultBuilder.status(0).error(2001, "응답 데이터 파싱 오류.").build();
        }

        // Bundle.getInt returns 0 for a missing key, so a Bundle without "responseCode" maps to
        // 1000 and counts as success.
        int responseCode = resultBundle.getInt("responseCode") + 1000;
        switch (responseCode) {
            // Raw code 0 becomes 1000, the only success case; every other value sets status 0 with
            // the shifted code as the error code.
            case 1000:
                resultBuilder.status(1);
                break;

            case 1001:
                resultBuilder.status(0).error(responseCode, "결제가 취소되었습니다.");
                break;

            case 1002:
                resultBuilder.status(0).error(responseCode, "단말 또는 서버 네트워크 오류가 발생하였습니다.");
                break;

            case 1003:
                resultBuilder.status(0).error(responseCode, "구매 처리 과정에서 오류가 발생하였습니다.");
                break;

            case 1004:
                resultBuilder.status(0).error(responseCode, "상품이 판매중이 아니거나 구매할 수 없는 상태입니다.");
                break;

            case 1005:
                resultBuilder.status(0).error(responseCode, "올바르지 않은 구매 요청입니다.");
                break;

            case 1006:
                resultBuilder.status(0).error(responseCode, "정의되지 않은 기타 오류가 발생했습니다.");
                break;

            case 1007:
                resultBuilder.status(0).error(responseCode, "이미 아이템을 소유하고 있습니다.");
                break;

            case 1008:
                resultBuilder.status(0).error(responseCode, "아이템을 소유하고 있지 않아 comsume 할 수 없습니다.");
                break;

            case 1009:
                resultBuilder.status(0).error(responseCode, "결제 가능 여부 및 결제 수단 확인 후 다시 결제해주세요.");
                break;

            case 1010:
                resultBuilder.status(0).error(responseCode, "구매를 위해 원스토어 로그인이 필요합니다.");
                break;

            case 1011:
                resultBuilder.status(0).error(responseCode, "원스토어 서비스앱의 업데이트가 필요합니다.");
                break;

            case 1012:
                resultBuilder.status(0).error(responseCode, "비정상 앱에서 결제가 요청되었습니다.");
                break;

            // Raw codes 1002 to 1004 shift to 2002 to 2004. For example, a raw 1002 becomes 2002,
            // the signature check error.
            case 2002:
                resultBuilder.status(0).error(responseCode, "구매정보의 서명 검증 에러.");
                break;

            case 2003:
                resultBuilder.status(0).error(responseCode, "정상적이지 않는 파라미터 입력.");
                break;

            case 2004:
                resultBuilder.status(0).error(responseCode, "정의되지 않는 에러.");
                break;

            // Any raw code not listed, for example 13 (1013), keeps its shifted value as the error
            // code with a generic message.
            default:
                resultBuilder.status(0).error(responseCode, "정의되지 않은 기타 오류가 발생했습니다.");
                break;
        }

        return resultBuilder.build();
    }
}
