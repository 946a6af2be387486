package tv.velvatra.lib.sharedPrefs;

import java.util.ArrayList;

import tv.velvatra.lib.databaseTypes.LocalWowzaConfig;
import tv.velvatra.lib.pojos.UploadVideoObject;

/**
 * The SDK's stored settings as the services, the camera screen and the map's interactors see them.
 */
public interface IPrefsProvider {

    String getAffiliateId();

    String getCurrentReporterName();

    String getCurrentUserPhotoUrl();

    double getLocationLat();

    double getLocationLng();

    LocalWowzaConfig getWowzaConfig();

    void setUploadingVideoObject(ArrayList<UploadVideoObject> uploadingVideoObjects);
}
