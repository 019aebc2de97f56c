/*
 * Arguments of tloWlacz; baza and token go unchanged, in that order, to
 * TaskScheduler.scheduleChecks together with the activity.
 */
package com.melralio.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class TloArgs {
    public String baza;
    public String token;

    public final String getBaza() {
        return this.baza;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setBaza(String str) {
        this.baza = str;
    }

    public final void setToken(String str) {
        this.token = str;
    }
}
