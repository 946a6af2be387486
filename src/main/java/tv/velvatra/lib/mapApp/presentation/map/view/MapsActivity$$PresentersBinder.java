package tv.velvatra.lib.mapApp.presentation.map.view;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.PresenterBinder;
import moxy.presenter.PresenterField;

import tv.velvatra.lib.mapApp.presentation.map.presenter.MapsPresenter;

/**
 * Moxy's binder for the @InjectPresenter field of MapsActivity, found by name through
 * PresenterBinderLocator. The field is written directly, so it must stay non-private.
 */
public class MapsActivity$$PresentersBinder extends PresenterBinder<MapsActivity> {

    @Override
    public List<PresenterField<? super MapsActivity>> getPresenterFields() {
        List<PresenterField<? super MapsActivity>> presenters = new ArrayList<>(1);

        presenters.add(new PresenterBinder());

        return presenters;
    }

    public class PresenterBinder extends PresenterField<MapsActivity> {
        public PresenterBinder() {
            // The tag is the field name and no presenter id is given, so each activity instance
            // gets its own presenter, kept across configuration changes.
            super("presenter", null, MapsPresenter.class);
        }

        @Override
        public void bind(MapsActivity target, MvpPresenter presenter) {
            target.presenter = (MapsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(MapsActivity delegated) {
            return new MapsPresenter();
        }
    }
}
