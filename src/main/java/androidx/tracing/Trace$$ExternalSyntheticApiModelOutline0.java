/*
 * Static helpers that each wrap one platform constructor, constant or call, so callers reach the
 * Android ad services measurement and topics request builders, job-scheduler content triggers,
 * java.time bounds and a foreground-service start through one class. The class holds no state, and
 * the methods are independent of each other, so no call order is required.
 */
package androidx.tracing;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;

import androidx.work.impl.foreground.SystemForegroundService;

import java.time.Instant;
import java.util.List;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Each call returns a new builder; nothing is cached or shared between calls.
     */
    public static /* synthetic */ DeletionRequest.Builder m() {
        return new DeletionRequest.Builder();
    }

    public static /* synthetic */ WebSourceParams.Builder m(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }

    /**
     * Both arguments pass straight to the builder constructor in the same order, the list first
     * and then the Uri.
     */
    public static /* synthetic */ WebSourceRegistrationRequest.Builder m(List list, Uri uri) {
        return new WebSourceRegistrationRequest.Builder(list, uri);
    }

    public static /* synthetic */ WebTriggerParams.Builder m_2(Uri uri) {
        return new WebTriggerParams.Builder(uri);
    }

    public static /* synthetic */ WebTriggerRegistrationRequest.Builder m_3(List list, Uri uri) {
        return new WebTriggerRegistrationRequest.Builder(list, uri);
    }

    public static /* synthetic */ GetTopicsRequest.Builder m_4() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * The int is handed unchanged to the TriggerContentUri constructor as its flags value.
     */
    public static /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    /**
     * Together with Instant.MAX returned by m$1, this gives the earliest and latest instants
     * java.time supports.
     */
    public static /* synthetic */ Instant m_5() {
        return Instant.MIN;
    }

    public static /* synthetic */ void m_6() {
    }

    /**
     * Forwards to the three-argument startForeground, passing the id, the notification and the int
     * foreground service type in that order.
     */
    public static /* synthetic */ void m(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        systemForegroundService.startForeground(i, notification, i2);
    }

    public static /* synthetic */ Instant m$1() {
        return Instant.MAX;
    }

    public static /* synthetic */ void m$1_2() {
    }

    public static /* synthetic */ void m$2() {
    }

    public static /* synthetic */ void m$3() {
    }

    public static /* synthetic */ void m$4() {
    }
}
