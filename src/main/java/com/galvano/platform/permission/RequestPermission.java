/*
 * Tracks one runtime-permission request made from an Activity. The constructor sorts each
 * requested RuntimePermissions entry into one of four outcomes: no activity, not declared in the
 * app's manifest, already granted, or still to be requested. It fills the used and need maps and
 * several summary flags as it goes. The caller then reads the names and request code to send, and
 * once the system answers it passes the result to setRequestResult. That method updates each
 * entry's status, the overall grant result and the "don't ask again" list. The query methods only
 * read these fields, so they depend on that order of calls.
 */
package com.galvano.platform.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvano.android.utils.JoypleLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestPermission {
    private static String TAG = "[JoyplePermissionHelper] ";
    private Activity _activity;
    private IPermissionCallback _permissionCallback;

    // AndroidManifest.xml 안에 선언되어진 권한
    private Map<String, RuntimePermissions> _usedPermissions = new HashMap<String, RuntimePermissions>();

    // AndroidManifest.xml 안에 선언되어진 권한 중 허용되지 않은 권한
    private Map<String, RuntimePermissions> _needPermissions = new HashMap<String, RuntimePermissions>();

    // 다시 묻지 않음을 체크한 권한
    private List<String> _dontShowCheckPermissions = new ArrayList<String>();

    // 요청된 권한이 모두 AndroidManifest에 있는가
    private boolean _someExit = true;

    // 요청된 권한중 허락된 권한이 하나라도있는가
    private boolean _someAllowed = false;

    // 권한 응답값
    private int _grantResult = 0;   // 0: 거부된 권한 없음, -1: 한개이상이 거부당함

    //Description
    private boolean _existDesc = false; //rationale(설명)문구 노출 여부

    // 요청권한
    private RuntimePermissions[] _requestPermissions;

    /**
     * Flags such as _existDesc and _someExit become true or false for the whole request when any
     * single entry triggers them.
     */
    public RequestPermission(Activity activity, RuntimePermissions[] permissions, IPermissionCallback callback) {
        _activity = activity;
        _requestPermissions = permissions;
        _permissionCallback = callback;

        for (RuntimePermissions perm : permissions) {
            //권한설명 확인
            if(PermissionUtils.existDescription(perm.getPermission())) {
                _existDesc = true;
            }
            else {
                JoypleLogger.d(TAG + perm.getPermissionName() + " Not description");
            }

            //1. 액티비티 체크
            if (activity == null) {
                JoypleLogger.d(TAG + perm.getPermissionName() + "activity is null");
                // Without an activity nothing can be checked, so the entry is marked not opened
                // and the remaining steps are skipped.
                perm.setPermissionStatus(PermissionStatus.NOT_OPEND);
                _someExit = false;
                continue;
            }

            //2. AndroidManifest 체크
            if (!isExistPermission(activity, perm.getPermissionName())) {
                JoypleLogger.d(TAG + perm.getPermissionName() + " is not android dangerous permission or not exist AndroidManifest.xml");
                // An undeclared permission is never added to either map, so it is never requested.
                perm.setPermissionStatus(PermissionStatus.PERMISSION_NOT_EXIST);
                _someExit = false;
                continue;
            }
            // Only manifest-declared names reach _usedPermissions, and the first entry seen for a
            // name is the one kept.
            if (!_usedPermissions.containsKey(perm.getPermissionName())) {
                _usedPermissions.put(perm.getPermissionName(), perm);
            }

            //3. 권한체크
            if (JoyplePermissionHelper.IsPermissionGranted(activity, perm.getPermissionName())) {
                JoypleLogger.d(TAG + perm.getPermissionName() + " already permission.");
                perm.setPermissionStatus(PermissionStatus.USER_ALLOWED);
                _someAllowed = true;
            } else {
                // 요청해야 할 권한임. 이미 요청된 권한였다면 똑같은 권한이 중복되니까, 체크후 추가
                if (!_needPermissions.containsKey(perm.getPermissionName())) {
                    _needPermissions.put(perm.getPermissionName(), perm);
                }
            }
        }
    }

    /**
     * permissions[k] pairs with grantResults[k], as in the system's permission result callback.
     */
    public void setRequestResult(String[] permissions, int[] grantResults) {
        //다 물어보지 않음 설정 된것들 제거한다.
        _dontShowCheckPermissions.clear();

        //권한 응답값 설정
        for (int index = 0; index < permissions.length; index++) {
            // Every requested entry with a matching name is updated, so duplicate entries in the
            // array all receive the same status.
            for (int i = 0; i < _requestPermissions.length; i++) {
                if (permissions[index].equals(_requestPermissions[i].getPermissionName())) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        _requestPermissions[i].setPermissionStatus(PermissionStatus.USER_ALLOWED);
                    } else {
                        _requestPermissions[i].setPermissionStatus(PermissionStatus.USER_DENIED);
                        // Once any denial is seen, _grantResult stays -1; nothing here sets it
                        // back to 0.
                        _grantResult = -1;

                        //다 물어보지 않음 설정된것 알아내기
                        if (!JoyplePermissionHelper.ShouldShowRequestPermissionRationale(_activity, permissions[index])) {
                            _dontShowCheckPermissions.add(permissions[index]);
                        }
                    }
                }
            }
        }
    }

    private boolean isExistPermission(Activity activity, String perm) {
        try {
            // requestedPermissions lists this app's own uses-permission entries and is null when
            // none are declared.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissionStrings = info.requestedPermissions;
            if (permissionStrings == null) {
                return false;
            }

            for (String s : permissionStrings) {
                if (s.compareTo(perm) == 0) {
                    return true;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // 패키지 이름이 메니패스트에 정의되지 않음.
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public Activity getActivity() {
        return _activity;
    }

    public IPermissionCallback getCallback() {
        return _permissionCallback;
    }

    public RuntimePermissions[] getRequestPermissions() { return _requestPermissions; }
    public String[] getRequestPermissionWithStr() {
        // Names are unique because they are map keys, but their order follows HashMap iteration
        // rather than the requested array.
        String []strPerm = new String[_usedPermissions.size()];
        int count = 0;
        for (String key : _usedPermissions.keySet()) {
            RuntimePermissions perm = _usedPermissions.get(key);
            strPerm[count ++] = perm.getPermissionName();
        }

        return strPerm;
    }

    public String[] getNeedPermissionsWithStr() {
        String[] result = new String[_needPermissions.size()];
        Iterator<String> itor = _needPermissions.keySet().iterator();

        int count = 0;
        while (itor.hasNext()) {
            result[count ++] = _needPermissions.get(itor.next()).getPermissionName();
        }

        return result;
    }

    public int getRequestCode() {
        // With nothing left to request, the result is the OTHERS code, 99 + 50 = 149.
        int requestCode = RuntimePermissions.Permission.OTHERS.getRequestCode();

        // 마지막으로 순회한 요청 권한의 리퀘스트 코드 사용
        for (String key : _needPermissions.keySet()) {
            // For a single needed permission this is just its code; for example, CAMERA gives 6 +
            // 50 = 56.
            requestCode = _needPermissions.get(key).getRequestCode();
        }

        //여러개 이면 리퀘스트 코드 값 최상급으로 변경
        if(_needPermissions.size() > 1) {
            // With several needed permissions, the last one in map order is shifted by 149 + 50;
            // for example, if READ_SMS (69) iterates last, the result is 69 + 149 + 50 = 268.
            requestCode = requestCode + RuntimePermissions.Permission.OTHERS.getRequestCode() + RuntimePermissions.Permission.REQUEST_CODE_PERMISSION_BASE;
        }

        return requestCode;
    }

	public boolean isAllowed() {
		// True only when nothing was left to request at construction and at least one entry was
		// already granted; setRequestResult does not change this.
		if (_needPermissions.size() > 0) return false;
		return _someAllowed;
	}

	public boolean isExist() {
		// Any permission still to request counts as existing; otherwise the answer is false if any
		// entry had no activity or was undeclared.
		if (_needPermissions.size() > 0) return true;
		return _someExit;
	}

	public int getGrantResult() {
		return _grantResult;
	}

    public boolean getExistDesc() { return _existDesc; }

    /**
     * 권한중 다시 묻지 않음이 있는지 여부
     * @return
     */
    public boolean isDontShowPermission() {
        if(_dontShowCheckPermissions.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 다시 묻지 않음을 설정한 권한 리스트를 돌려준다.
     * @return
     */
    public String []getDontShowPermissionNames() {
        // A copy of the list is returned, so callers cannot change the stored list.
        return _dontShowCheckPermissions.toArray(new String[0]);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("( ");
        // Lists only the names still to be requested; for example, "( android.permission.CAMERA,
        // )", or "(  )" when nothing is needed.
        for (String key : _needPermissions.keySet()) {
            result.append(key);
            result.append(",");
        }
        result.append(" )");

        return result.toString();
    }
}
