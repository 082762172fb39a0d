/*
 * Callbacks a view implements to show error, empty and loading states.
 */
package com.syvaren.help.contract;

public interface BaseView {

    void showError();

    void showEmpty();

    void showLoading();

}
