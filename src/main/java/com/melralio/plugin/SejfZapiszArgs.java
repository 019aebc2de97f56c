/*
 * Arguments of sejfZapisz, read by invoke.parseArgs: token is the secret handed to
 * EncryptCallback, while tytul and podtytul only label the biometric prompt and fall back to
 * defaults when null.
 */
package com.melralio.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class SejfZapiszArgs {
    private String podtytul;
    private String tytul;
    public String token;

    public final String getPodtytul() {
        return this.podtytul;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getTytul() {
        return this.tytul;
    }

    public final void setPodtytul(String str) {
        this.podtytul = str;
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final void setTytul(String str) {
        this.tytul = str;
    }
}
