/*
 * Argument of widgetZapisz: the widget state string, rejected there when null or blank.
 */
package com.melralio.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class WidgetArgs {
    private String stan;

    public final String getStan() {
        return this.stan;
    }

    public final void setStan(String str) {
        this.stan = str;
    }
}
