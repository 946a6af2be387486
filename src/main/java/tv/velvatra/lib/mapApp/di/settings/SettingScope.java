package tv.velvatra.lib.mapApp.di.settings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One instance per SettingComponent: the settings interactor lives as long as the subcomponent that
 * made it.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingScope {
}
