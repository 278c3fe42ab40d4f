/*
 * Builds request objects made of a method name and a parameter set holding an app ID, an optional
 * action and a list of product IDs. Instances come only from the static factories, since both
 * classes have private constructors.
 */
package com.galvano.platform.billing.tstoreutil.pdu;

import java.util.ArrayList;
import java.util.List;

/*
  Command Request
*/
public class CommandRequest {
    public final String method;
    public final Parameter param;

    public static CommandRequest makeRequest(String method, Parameter param){
        return new CommandRequest(method, param);
    }

    private CommandRequest(String method, Parameter param) {
        this.method = method;
        this.param = param;
    }

    public static class Parameter {
        public final String appid;
        public final String action;
        public final List<String> product_id = new ArrayList<String>();

        /**
         * Takes the IDs as an array, not varargs, so three plain strings select the other
         * overload: makeParam("app", "x", "y") gives appid app, a null action and products [x, y].
         */
        public static Parameter makeParam(String appid, String actoin, String[] product_id) {
            return new Parameter(appid, actoin, product_id);
        }

        public static Parameter makeParam(String appid, String... product_id) {
            return new Parameter(appid, product_id);
        }

        private Parameter(String appid, String action, String... product_id) {
            this.appid  = appid;
            this.action = action;
            // A null array leaves the product list empty instead of failing.
            if (product_id != null) {
                for (String id : product_id) this.product_id.add(id);
            }
        }

        private Parameter(String appid, String... product_id) {
            this.appid  = appid;
            this.action = null;
            if (product_id != null) {
                for (String id : product_id) this.product_id.add(id);
            }
        }

    }

}
