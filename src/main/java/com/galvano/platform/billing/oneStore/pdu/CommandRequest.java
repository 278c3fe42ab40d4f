/*
 * Immutable request body made of a method name and a Parameter holding an app id, an optional
 * action and a list of product ids. Constructors are private, so instances come only from the
 * static factory methods, and all fields are public and final.
 */
package com.galvano.platform.billing.oneStore.pdu;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {

    public final String method;
    public final Parameter param;

    private CommandRequest(String method, Parameter param) {
        this.method = method;
        this.param = param;
    }

    public static CommandRequest makeRequest(String method, Parameter param) {
        return new CommandRequest(method, param);
    }

    public static class Parameter {

        public final String appid;
        public final String action;
        /**
         * Never null; stays empty when no product ids are given.
         */
        public final List<String> product_id = new ArrayList<String>();

        private Parameter(String appid, String... productId) {
            this.appid = appid;
            // This form always leaves action null.
            this.action = null;
            // A null array, as from makeParam(id, (String[]) null), leaves the list empty instead
            // of failing.
            if (productId != null) {
                for (String id : productId) {
                    this.product_id.add(id);
                }
            }
        }

        private Parameter(String appid, String action, String... productId) {
            this.appid = appid;
            this.action = action;
            if (productId != null) {
                for (String id : productId) {
                    this.product_id.add(id);
                }
            }
        }

        public static Parameter makeParam(String appid, String... productId) {
            return new Parameter(appid, productId);
        }

        /**
         * Overload resolution sends makeParam("a", "b") to the varargs form, so "b" becomes a
         * product id; an action needs this explicit-array form.
         */
        public static Parameter makeParam(String appid, String action, String[] productId) {
            return new Parameter(appid, action, productId);
        }

    }

}
