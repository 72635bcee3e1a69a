/*
 * The agreement dialog: shows the agreement and answers accept or refuse.
 */
package com.zg.fusion.agreement.proxy;

public interface IAgreementDialog {

    void show(IOnAgree onAgree, IOnDenied onDenied);

    interface IOnAgree {
        void onAgree();
    }

    interface IOnDenied {
        /**
         * @return true to keep the dialog showing, false to close it
         */
        boolean onDenied();
    }
}
