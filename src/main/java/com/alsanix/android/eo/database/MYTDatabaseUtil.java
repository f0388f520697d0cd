/*
 * Wraps the geofence and tour database jobs in ready-made background runners, so callers pass
 * domain objects instead of building bundles themselves. Each class pairs one job with either an
 * async task, which carries a typed result, or an intent service that is started through a static
 * helper. Where a job needs input, the constructor or helper builds the bundle with that job's own
 * buildBundle. The intent services share one base class that sets their thread count and a third
 * argument that depends on whether the application reports debugging.
 */
package com.alsanix.android.eo.database;

import android.content.Context;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.local.job.MYTDeleteToursJob;
import com.alsanix.android.local.job.MYTGetGeofenceDbJob;
import com.alsanix.android.local.job.MYTGetGeofencesDbJob;
import com.alsanix.android.local.job.MYTInsertOrUpdateGeofenceDbJob;
import com.alsanix.android.local.job.MYTInsertOrUpdateGeofencesDbJob;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.background.JSABackgroundJobAsyncTask;
import nz.co.meldavia.android.background.JSABackgroundJobIntentService;

public final class MYTDatabaseUtil {

  /**
   * Common base for the intent services here. Its third super argument is 30000 when
   * MYTApplication.isDebugging() is true and 0 otherwise, so every service gets the same setting.
   */
  private static class LoggedBackgroundJobIntentService extends JSABackgroundJobIntentService {

    /**
     * Passes 1 as the thread count. Both service subclasses below use this constructor.
     */
    LoggedBackgroundJobIntentService(JSABackgroundJob<?> job) {
      super(job, 1, MYTApplication.isDebugging() ? 30000L : 0L);
    }

    LoggedBackgroundJobIntentService(JSABackgroundJob<?> job, int maxThreadCount) {
      super(job, maxThreadCount, MYTApplication.isDebugging() ? 30000L : 0L);
    }
  }

  public static class GetGeofenceAsyncTask extends JSABackgroundJobAsyncTask<MYTDbGeoFence> {

    /**
     * Uses the application context rather than a caller's context. The id reaches the job only
     * through the bundle built by MYTGetGeofenceDbJob.buildBundle.
     */
    public GetGeofenceAsyncTask(Integer geofenceId) {
      super(new MYTGetGeofenceDbJob(), MYTApplication.getContext(), MYTGetGeofenceDbJob.buildBundle(geofenceId));
    }
  }

  public static class GetGeofencesAsyncTask extends JSABackgroundJobAsyncTask<List<MYTDbGeoFence>> {

    public GetGeofencesAsyncTask() {
      // No bundle is passed, so the job gets no arguments and the result is a list of geofences.
      super(new MYTGetGeofencesDbJob(), MYTApplication.getContext());
    }
  }

  public static class DeleteToursIntentService extends LoggedBackgroundJobIntentService {

    /**
     * Builds the bundle from the whole tour list and starts this service class with it. The public
     * no-argument constructor below supplies the job instance.
     */
    public static void startService(Context context, ArrayList<MYTTour> dbTours) {
      startService(context, DeleteToursIntentService.class, MYTDeleteToursJob.buildBundle(dbTours));
    }

    public DeleteToursIntentService() {
      super(new MYTDeleteToursJob());
    }
  }

  public static class DeleteTourFileAsyncTask extends JSABackgroundJobAsyncTask<Boolean> {

    public DeleteTourFileAsyncTask(Context context, MYTTour dbTour, Boolean wasForUpdate) {
      // Reuses the tour-deletion job, but with a single-tour bundle that also carries the
      // wasForUpdate flag. The result is reported as a Boolean.
      super(new MYTDeleteToursJob(), context, MYTDeleteToursJob.buildBundle(dbTour, wasForUpdate));
    }
  }

  public static class InsertOrUpdateGeofenceAsyncTask extends JSABackgroundJobAsyncTask<Boolean> {

    public InsertOrUpdateGeofenceAsyncTask(MYTDbGeoFence geoFence) {
      super(new MYTInsertOrUpdateGeofenceDbJob(), MYTApplication.getContext(), MYTInsertOrUpdateGeofenceDbJob.buildBundle(geoFence));
    }
  }

  public static class InsertOrUpdateGeofencesAsyncTask extends JSABackgroundJobAsyncTask<Boolean> {

    public InsertOrUpdateGeofencesAsyncTask(ArrayList<MYTDbGeoFence> geoFences) {
      super(new MYTInsertOrUpdateGeofencesDbJob(), MYTApplication.getContext(), MYTInsertOrUpdateGeofencesDbJob.buildBundle(geoFences));
    }
  }

  public static class InsertOrUpdateGeofenceIntentService extends LoggedBackgroundJobIntentService {

    public static void startService(MYTDbGeoFence geoFence) {
      // Unlike DeleteToursIntentService.startService, this helper takes no Context and always uses
      // the application context.
      startService(MYTApplication.getContext(), InsertOrUpdateGeofenceIntentService.class, MYTInsertOrUpdateGeofenceDbJob.buildBundle(geoFence));
    }

    public InsertOrUpdateGeofenceIntentService() {
      super(new MYTInsertOrUpdateGeofenceDbJob());
    }
  }
}
