/*
 * Empty View interface; LoginPresenter implements it so it can create GooglePlusPresenter.
 */
package com.ixlerel.action.mobile;

public class GooglePlusContract {
    public interface View {
    }
}
