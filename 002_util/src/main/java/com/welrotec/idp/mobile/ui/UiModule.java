/*
 * Stateless module object whose only construction path is the static create() factory.
 */
package com.welrotec.idp.mobile.ui;

public class UiModule {
    public static UiModule create() {
        return new UiModule();
    }

    private UiModule() {
    }

}
