/*
 * Reports permission failures either with a typed code from the nested enum or with a plain
 * message and an optional cause. Typed instances come from the code constructor or
 * getExceptionTemplate. The code and message getters read from the enum constant. Message-only
 * instances have no type, so those getters return null and toString falls back to the standard
 * Exception text.
 */
package com.galvano.platform.common.permission;

public class JoyplePermissionException extends Exception{
    /**
     * Set only by the typed constructor and null otherwise, which the getters and toString test
     * first.
     */
    private JoyplePermissionExceptionType exceptionType = null;

    /**
     * Exception gets no message here, so the inherited getMessage stays null and the text lives
     * only in the enum.
     */
    public JoyplePermissionException(JoyplePermissionExceptionType code) {
        exceptionType = code;
    }

    public JoyplePermissionException(String msg) {
        super(msg);
    }

    public JoyplePermissionException(String msg, Exception ex) {
        super(msg, ex);
    }

    public enum JoyplePermissionExceptionType {

        PERMISSION_ERROR(-600,"permission defulat error"),
        ACTIVITY_NULL(-601,"activity is null"),
        NOT_BULID_VERSION(-602,"Request Dangerous Permission enabled Build version 23+"),
        PERMISSION_NOT_EXIST(-603,"Not android Dangerous Permission or not exist AndroidManifest.xml"),
        USER_DENIED (-604,"The user denied android permission"),
        NOT_DESC(-605,"Not description"),
        SNACKBAR_ALREADY_PERMISSION(-606,"Already permission. not show snack bar");

        private int errorCode;
        private String errorMessage;

        private JoyplePermissionExceptionType(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorcode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        };
    }


    public static JoyplePermissionException getExceptionTemplate(JoyplePermissionExceptionType errorCode){
        return new JoyplePermissionException(errorCode);
    }

    /**
     * Returns a boxed Integer so that a message-only exception can give null instead of a code.
     */
    public Integer getErrorCode(){
        if(exceptionType != null){
            return exceptionType.getErrorcode();
        }
        return null;
    }

    public String getErrorMessage(){

        if(exceptionType != null){
            return exceptionType.getErrorMessage();
        }
        return null;
    }

    public String toString(){
        // Message-only exceptions carry no type
        if(exceptionType == null){
            return super.toString();
        }
        // USER_DENIED, for example, yields " ErrorCode : -604  ,  ErrorMessage : The user denied
        // android permission".
        return " ErrorCode : " + exceptionType.getErrorcode() + "  ,  ErrorMessage : " + exceptionType.getErrorMessage();
    }

}
