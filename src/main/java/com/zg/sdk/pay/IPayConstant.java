/*
 * Groups integer codes for payment limits: an under-age limit that is off or on, and show modes
 * for the amount-limit and real-name prompts.
 */
package com.zg.sdk.pay;

public interface IPayConstant {
    interface CHARGE_UNDER_AGE_LIMIT_TYPE {
        int NO_LIMIT = 0;
        int LIMIT = 1;
    }

    interface CHARGE_AMOUNT_LIMIT_MODE {
        int NOT_SHOW = 0;
        int FORCE_SHOW = 1;
        int NOT_FORCE = 2;
    }

    interface CHARGE_REAL_NAME_CONFIG_TYPE {
        int NOT_SHOW = 0;
        int FORCE_SHOW = 1;
        int NOT_FORCE = 2;
    }
}
