/*
 * Base for home-screen widgets whose subclasses supply a layout, image, text and description
 * resource plus an action string. onUpdate fills the same views for every widget id and makes a
 * tap open the app's launch activity, carrying that action under the "onevaluate_akcja" extra.
 */
package app.background;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    public abstract int getLayoutResId();

    public abstract int getImageResId();

    public abstract int getTextResId();

    public abstract int getDescriptionResId();

    public abstract String getActionExtra();

    /**
     * Final, so subclasses can change only the resources and the action. Each id gets its own
     * RemoteViews built from the same inputs.
     */
    @Override
    public final void onUpdate(
            Context context,
            AppWidgetManager manager,
            int[] widgetIds) {
        for (int id : widgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutResId());
            views.setImageViewResource(2131296714, getImageResId());
            views.setTextViewText(2131296716, context.getString(getTextResId()));
            views.setContentDescription(2131296715, context.getString(getDescriptionResId()));

            Intent intencja =
                    context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
            PendingIntent dotknocie = null;
            if (intencja != null) {
                intencja.putExtra("onevaluate_akcja", getActionExtra());
                // The request code comes from the action string's hash, so providers with
                // different actions get separate PendingIntents instead of overwriting one
                // another's extras.
                dotknocie =
                        PendingIntent.getActivity(
                                context,
                                getActionExtra().hashCode(),
                                intencja,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            // When the package has no launch intent, null is passed and the view gets no click
            // action.
            views.setOnClickPendingIntent(2131296715, dotknocie);
            manager.updateAppWidget(id, views);
        }
    }
}
