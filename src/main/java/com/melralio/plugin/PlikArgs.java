/*
 * Arguments of plikZapisz, filled by invoke.parseArgs from the call's JSON; nazwa, mime and dane
 * go to FileSaver.save in that order.
 */
package com.melralio.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class PlikArgs {
    public String nazwa;
    public String mime;
    public String dane;

    public final String getDane() {
        return this.dane;
    }

    public final String getMime() {
        return this.mime;
    }

    public final String getNazwa() {
        return this.nazwa;
    }

    public final void setDane(String str) {
        this.dane = str;
    }

    public final void setMime(String str) {
        this.mime = str;
    }

    public final void setNazwa(String str) {
        this.nazwa = str;
    }
}
