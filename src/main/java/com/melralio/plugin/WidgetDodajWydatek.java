/*
 * Supplies BaseWidgetProvider with the fixed data of one home-screen widget: getActionExtra
 * returns the action string "dodaj-wydatek", and the other overrides return the integer resource
 * ids kept in the fields, so this widget's look is changed by editing these fields.
 */
package com.melralio.plugin;

import app.background.BaseWidgetProvider;

public final class WidgetDodajWydatek extends BaseWidgetProvider {
    // identyfikatory zasobów: ikona, tytuł, opis, układ
    public final String slug = "dodaj-wydatek";
    public final int iconRes = 2131230958;
    public final int titleRes = 2131755192;
    public final int descriptionRes = 2131755195;
    public final int layoutRes = 2131492976;

    @Override
    public final String getActionExtra() {
        return this.slug;
    }

    @Override
    public final int getDescriptionResId() {
        return this.titleRes;
    }

    @Override
    public final int getImageResId() {
        return this.iconRes;
    }

    @Override
    public final int getTextResId() {
        return this.descriptionRes;
    }

    @Override
    public final int getLayoutResId() {
        return this.layoutRes;
    }
}
