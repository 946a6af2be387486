package tv.velvatra.lib.mapApp.presentation.settings.view;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.PresenterBinder;
import moxy.presenter.PresenterField;

import tv.velvatra.lib.mapApp.presentation.settings.presenter.SettingsPresenter;

/**
 * Moxy's binder for the @InjectPresenter field of SettingsActivity, found by name through
 * PresenterBinderLocator. The field is written directly, so it must stay non-private.
 */
public class SettingsActivity$$PresentersBinder extends PresenterBinder<SettingsActivity> {

    @Override
    public List<PresenterField<? super SettingsActivity>> getPresenterFields() {
        List<PresenterField<? super SettingsActivity>> presenters = new ArrayList<>(1);

        presenters.add(new PresenterBinder());

        return presenters;
    }

    public class PresenterBinder extends PresenterField<SettingsActivity> {
        public PresenterBinder() {
            // The tag is the field name and no presenter id is given, so each activity instance
            // gets its own presenter, kept across configuration changes.
            super("presenter", null, SettingsPresenter.class);
        }

        @Override
        public void bind(SettingsActivity target, MvpPresenter presenter) {
            target.presenter = (SettingsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(SettingsActivity delegated) {
            return new SettingsPresenter();
        }
    }
}
