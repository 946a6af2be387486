/*
 * Keeps one AppComponent in a static field so that code without a reference can reach it once
 * built.
 */
package tv.velvatra.lib.mapApp.di.application;

import android.content.Context;

public class AppInjector {

    private static AppComponent component;

    private AppInjector() {
    }

    public static AppComponent buildComponent(Context context) {
        component = DaggerAppComponent.builder()
                .appModule(new AppModule(context))
                .build();
        return component;
    }

    /**
     * Returns null until buildComponent has run; each rebuild replaces the stored component.
     */
    public static AppComponent getComponent() {
        return component;
    }
}
