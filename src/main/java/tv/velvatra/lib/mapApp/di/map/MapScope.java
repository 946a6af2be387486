package tv.velvatra.lib.mapApp.di.map;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One instance per MapComponent: the map's interactor lives as long as the subcomponent that
 * made it.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface MapScope {
}
