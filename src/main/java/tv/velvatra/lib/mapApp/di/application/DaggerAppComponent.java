/*
 * Implements AppComponent by wiring AppModule's database and prefs providers into the map and
 * settings child components. The builder must receive an AppModule. Construction then wraps both
 * providers in DoubleCheck, so each dependency is created lazily on first use and then shared by
 * this component and every child made from it. Each child component wraps its own interactor
 * factory the same way and injects that interactor into its presenter.
 */
package tv.velvatra.lib.mapApp.di.application;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.velvatra.lib.mapApp.di.map.MapComponent;
import tv.velvatra.lib.mapApp.di.map.MapModule;
import tv.velvatra.lib.mapApp.di.map.MapModule_ProvideInteractorFactory;
import tv.velvatra.lib.mapApp.di.settings.SettingComponent;
import tv.velvatra.lib.mapApp.di.settings.SettingModule;
import tv.velvatra.lib.mapApp.di.settings.SettingModule_ProvideInteractorFactory;
import tv.velvatra.lib.mapApp.interactors.map.IMapsInteractor;
import tv.velvatra.lib.mapApp.interactors.settings.ISettingsInteractor;
import tv.velvatra.lib.mapApp.presentation.map.presenter.MapsPresenter;
import tv.velvatra.lib.mapApp.presentation.map.presenter.MapsPresenter_MembersInjector;
import tv.velvatra.lib.mapApp.presentation.settings.presenter.SettingsPresenter;
import tv.velvatra.lib.mapApp.presentation.settings.presenter.SettingsPresenter_MembersInjector;
import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;
import tv.velvatra.lib.sharedPrefs.IPrefsProvider;

public final class DaggerAppComponent implements AppComponent {
  private final DaggerAppComponent appComponent = this;

  private Provider<IDatabaseProvider> provideDatabaseProvider;

  private Provider<IPrefsProvider> providePrefsProvider;

  private DaggerAppComponent(AppModule appModuleParam) {

    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {
    // DoubleCheck makes each provider call the module at most once per DaggerAppComponent, with
    // thread-safe lazy creation. A second AppInjector.buildComponent creates a new component with
    // fresh instances.
    this.provideDatabaseProvider = DoubleCheck.provider(AppModule_ProvideDatabaseFactory.create(appModuleParam));
    this.providePrefsProvider = DoubleCheck.provider(AppModule_ProvidePrefsFactory.create(appModuleParam));
  }

  @Override
  public MapComponent addMapComponent(MapModule module) {
    Preconditions.checkNotNull(module);
    // Every call returns a new child, so two MapComponents from one parent get separate
    // interactors while sharing one database instance and one prefs instance.
    return new MapComponentImpl(appComponent, module);
  }

  @Override
  public SettingComponent addSettingComponent(SettingModule module) {
    Preconditions.checkNotNull(module);
    return new SettingComponentImpl(appComponent, module);
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException when appModule was never set; the appModule setter already
      // rejects null.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }

  private static final class MapComponentImpl implements MapComponent {
    private final MapComponentImpl mapComponentImpl = this;

    private final DaggerAppComponent appComponent;

    private Provider<IMapsInteractor> provideInteractorProvider;

    private MapComponentImpl(DaggerAppComponent appComponent, MapModule mapModuleParam) {
      this.appComponent = appComponent;
      initialize(mapModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MapModule mapModuleParam) {
      // The interactor factory receives the parent's wrapped database and prefs providers, so the
      // interactor is built from the shared instances. It is itself created only once per
      // MapComponentImpl.
      this.provideInteractorProvider = DoubleCheck.provider(MapModule_ProvideInteractorFactory.create(mapModuleParam, appComponent.provideDatabaseProvider, appComponent.providePrefsProvider));
    }

    @Override
    public void inject(MapsPresenter mapPresenter) {
      injectMapsPresenter(mapPresenter);
    }

    private MapsPresenter injectMapsPresenter(MapsPresenter instance) {
      // Every presenter injected through the same MapComponentImpl receives the same interactor.
      // The first inject creates it, along with the database and prefs if they do not exist yet.
      MapsPresenter_MembersInjector.injectInteractor(instance, provideInteractorProvider.get());
      return instance;
    }
  }

  private static final class SettingComponentImpl implements SettingComponent {
    private final SettingComponentImpl settingComponentImpl = this;

    private final DaggerAppComponent appComponent;

    private Provider<ISettingsInteractor> provideInteractorProvider;

    private SettingComponentImpl(DaggerAppComponent appComponent, SettingModule settingModuleParam) {
      this.appComponent = appComponent;
      initialize(settingModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SettingModule settingModuleParam) {
      // As with the map child, there is one settings interactor per SettingComponentImpl, built on
      // the parent's shared database and prefs.
      this.provideInteractorProvider = DoubleCheck.provider(SettingModule_ProvideInteractorFactory.create(settingModuleParam, appComponent.provideDatabaseProvider, appComponent.providePrefsProvider));
    }

    @Override
    public void inject(SettingsPresenter inject) {
      injectSettingsPresenter(inject);
    }

    private SettingsPresenter injectSettingsPresenter(SettingsPresenter instance) {
      SettingsPresenter_MembersInjector.injectInteractor(instance, provideInteractorProvider.get());
      return instance;
    }
  }
}
