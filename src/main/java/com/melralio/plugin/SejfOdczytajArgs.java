/*
 * Arguments of sejfOdczytaj: only the prompt's title and subtitle, each replaced by a default
 * there when null; the secret itself comes from preferences.
 */
package com.melralio.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class SejfOdczytajArgs {
    private String podtytul;
    private String tytul;

    public final String getPodtytul() {
        return this.podtytul;
    }

    public final String getTytul() {
        return this.tytul;
    }

    public final void setPodtytul(String str) {
        this.podtytul = str;
    }

    public final void setTytul(String str) {
        this.tytul = str;
    }
}
