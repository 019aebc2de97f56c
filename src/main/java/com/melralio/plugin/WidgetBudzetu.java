/*
 * Redraws placed instances of the budget widget when the system asks: onUpdate sends each id in
 * appWidgetIds views built by WidgetRenderer.buildViews from the context alone, with no per-id
 * input.
 */
package com.melralio.plugin;

import app.background.WidgetRenderer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Widget budżetu na ekranie głównym.
 */
public final class WidgetBudzetu extends AppWidgetProvider {

    private static final String KLUCZ = "stan";
    private static final String PLIK = "onevaluate_widget";
    private static final int SWIEZOSC_H = 30;
    public static final WidgetRenderer Companion = new WidgetRenderer();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty id array updates nothing.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, WidgetRenderer.buildViews(context));
        }
    }
}
